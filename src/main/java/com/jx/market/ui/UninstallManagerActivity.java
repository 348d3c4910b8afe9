/*
 * Lists the user's installed apps and lets each one be uninstalled from its row. onCreate
 * registers a package broadcast receiver, builds the title bar and the list, then fills the
 * adapter from the package manager. Later install and removal broadcasts add or drop single rows,
 * so the list follows the system without a full reload. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.UninstallManagerAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;

import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;

import java.util.List;

public class UninstallManagerActivity extends BaseActivity {
    private Session session6;
    private View backButton;
    private TextView titleView;

    private RecyclerView recyclerView;
    private UninstallManagerAdapter adapter;
    private TextView emptyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_manager_activity_layout);

        // Package-change broadcasts carry the package as a "package:" URI, so the filter must name
        // that data scheme or none would match. ACTION_PACKAGE_CHANGED is included, but onReceive
        // acts only on added and removed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Registered before the adapter exists; the receiver's handlers check the adapter for
        // null.
        registerReceiver(packageReceiver, filter);
        session6 = Session.getInstance(this);
        session6.refresh();
        initTitleBar();
        initRecyclerView();
        loadInstalledApps();

        // The empty state is decided once here from the initial load; later broadcasts change rows
        // but do not switch the hint or list visibility.
        if (adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyHint.setVisibility(View.VISIBLE);
        }

        MyApplication.getInstance().addActivity(this);

        AnalyticsEvents.reportPageName(this,"卸载页面");
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created with null data; rows are added afterwards through putItem.
        adapter = new UninstallManagerAdapter(this, null);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem appItem = adapter.getItem(position);
            }
        });

        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The row's action control starts uninstalling that package; the list changes only when
        // the removal broadcast arrives.
        adapter.setActionListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem item = adapter.getItem(position);
                AppUtils.uninstallPackage(UninstallManagerActivity.this, item.mPackageName);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initTitleBar() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_text);
        titleView.setText(R.string.uninstall_manager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UninstallManagerActivity.this.finish();
            }
        });

        // The hint view is looked up here so it exists before onCreate decides the empty state.
        emptyHint = findViewById(R.id.hint_no_app);
        emptyHint.setText(R.string.v_nothing_to_uninstall);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(packageReceiver);
    }

    /**
     * Builds one AppItem for each package from AppUtils.getUserAppsFiltered and refreshes the
     * adapter once after all rows are added.
     */
    private void loadInstalledApps() {
        List<PackageInfo> apps = AppUtils.getUserAppsFiltered(this);
        PackageManager pm = getPackageManager();

        for (PackageInfo v : apps) {
            AppItem item = new AppItem();
            Drawable icon = null;

            try {
                icon = v.applicationInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
            }

            item.mIcon = icon;
            item.mAppName = v.applicationInfo.loadLabel(pm).toString();
            // For example, a package with no versionName shows the v_na string as its version,
            // prefixed by v_current_version_string in the display text.
            String version = TextUtils.isEmpty(v.versionName) ? getString(R.string.v_na) : v.versionName;
            item.mCurrentVersion = version;
            item.mCurrentVersionString = getString(R.string.v_current_version_string) + version;
            // The key is the package name, which removeItemByKey later matches against the removed
            // package.
            item.mKey = v.packageName;
            item.mPackageName = v.packageName;
            if (adapter != null) {
                adapter.putItem(item);
            }
        }

        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void onPackageAdded(String packageName) {
        if (adapter != null) {
            // Builds the row from the newly installed package; a null result adds nothing.
            AppItem installedApp = AppItem.getApkInfo(this, packageName);

            if (installedApp != null) {
                adapter.putItem(installedApp);
                adapter.refresh();
            }
        }
    }

    public void onPackageRemoved(String packageName) {
        if (adapter != null) {
            adapter.removeItemByKey(packageName);
            adapter.refresh();
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String action = intent.getAction();
            // For the data "package:com.example.app", the scheme-specific part is
            // "com.example.app", the name used as the row key.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            }
        }
    };
}

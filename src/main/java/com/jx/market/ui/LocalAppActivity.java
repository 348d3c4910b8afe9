/*
 * Shows the user's installed apps in a two-column grid and keeps it in step with install and
 * uninstall broadcasts. onCreate builds the adapter, fills it once from
 * AppUtils.getUserAppsFiltered and shows the empty text if nothing was added. Tapping an app
 * launches it and then calls exitDelayed on the application. The package receiver, registered last
 * in onCreate and unregistered in onDestroy, adds or removes single entries.
 */
package com.jx.market.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.LocalAppAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;

import app.device.AnalyticsEvents;
import app.device.AppUtils;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;

import java.util.List;

public class LocalAppActivity extends BaseActivity {
	public RecyclerView recyclerView;
	public LocalAppAdapter appAdapter;
	public TextView emptyText;
	public Session session2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_app);
		session2 = Session.getInstance(this);
		// These two calls are made for effect; their results are not kept.
		session2.getPendingInstalls();
		session2.getUpgradeList();
		initEmptyView();
		initRecyclerView();

		loadInstalledApps();
		// The empty state is decided only here, so apps installed later do not bring the grid back
		// into view.
		if (appAdapter != null && appAdapter.getItemCount() <= 0){
			recyclerView.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
		registerPackageReceiver();
		MyApplication.getInstance().addActivity(LocalAppActivity.this);
		AnalyticsEvents.reportPageName(this, "本地应用页面");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	public final void initRecyclerView() {
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		// The adapter starts with null and is filled through addApp followed by refresh.
		appAdapter = new LocalAppAdapter(this, null);
		appAdapter.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				AppItem item = appAdapter.getApp(position);
				if (item != null) {
					AppUtils.launchApp(LocalAppActivity.this, item.mPackageName);
					MyApplication.getInstance().exitDelayed();
				}

			}
		});
		appAdapter.setItemLongClickListener(new ItemLongClickListener() {
			@Override
			public void onItemLongClick(View v, int position) {
			}
		});

		recyclerView.setAdapter(appAdapter);
	}

	public final void initEmptyView() {
		emptyText = findViewById(R.id.empty_text);
		emptyText.setText(R.string.no_local_app);
	}

	public final void loadInstalledApps() {
		List<PackageInfo> packageInfos = AppUtils.getUserAppsFiltered(this);
		PackageManager pm = getPackageManager();

		for (PackageInfo packageInfo : packageInfos) {

			AppItem item = new AppItem();
			Drawable drawable = null;

			// An OutOfMemoryError while loading an icon is logged, and the app is still listed
			// with a null icon.
			try { drawable = packageInfo.applicationInfo.loadIcon(pm); } catch (java.lang.OutOfMemoryError err) {
				AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
			}

			item.mIcon = drawable;
			item.mAppName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
			// A null or empty versionName is shown as the unknown_version string.
			String versionStr = TextUtils.isEmpty(packageInfo.versionName) ? getString(R.string.unknown_version): packageInfo.versionName;
			item.mCurrentVersion = versionStr;
			item.mCurrentVersionString = getString(R.string.app_version) + versionStr;
			// The key and the package name are both set to packageInfo.packageName.
			item.mKey = item.mPackageName = packageInfo.packageName;
			if (appAdapter != null) {
				appAdapter.addApp(item);
			}
		}
		if (appAdapter != null) {
			appAdapter.refresh();
		}
	}

	public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(LocalAppActivity.this.isFinishing() || LocalAppActivity.this.isDestroyed()) {
				return ;
			}
			String action = intent.getAction();
			Uri uri = intent.getData();
			String pkgName = uri.getSchemeSpecificPart();

			// PACKAGE_CHANGED is ignored. REMOVED is handled even during a replacement, and the
			// platform sends it before the matching ADDED, so an upgrade removes the entry and
			// then adds it again.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				onPackageAdded(pkgName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				onPackageRemoved(pkgName);
			}
		}
	};

	public void onPackageAdded(String pkgName) {
		if (appAdapter == null) {
			return;
		}
		AppItem item = AppItem.getApkInfo(this, pkgName);
		// Packages that AppItem.getApkInfo cannot resolve are left out.
		if (item == null) {
			return;
		}
		appAdapter.addApp(item);
		appAdapter.refresh();
	}

	public void onPackageRemoved(String pkgName){
		if (appAdapter == null) {
			return;
		}

		appAdapter.removeApp(pkgName);
		appAdapter.refresh();
	}

	public final void registerPackageReceiver() {
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}
}

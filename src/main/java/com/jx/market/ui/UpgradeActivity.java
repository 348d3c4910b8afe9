/*
 * Shows pending app upgrades built from the stored upgrade records, with download, pause, resume
 * and install controls on each row. The activity observes the Session, and update copies status,
 * description, progress and file path from the session's download map into the matching rows. Only
 * rows whose values changed are notified. A package receiver removes a row and deletes its
 * downloaded APK when that package is added or removed, and handler message 0 shows the empty
 * view. onCreate registers the observer and the receiver, and onDestroy removes both before
 * calling super.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.UpdateAdapter;
import com.jx.market.common.download.DownloadManager;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.ui.view.DownloadProgressButton;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppInstallRecords;
import app.device.FileSizeFormatter;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class UpgradeActivity extends BaseActivity implements Observer {
    public RecyclerView recyclerView;
    public View backView;
    public UpdateAdapter adapter = null;
    /**
     * Filled by loadUpgradeItems, then handed to the adapter in initAdapter.
     */
    public ArrayList<AppItem> appItems = new ArrayList<>();
    public Context context;
    public TextView titleView;
    public DownloadProgressButton downloadButton;
    public TextView emptyView;
    /**
     * Latest upgrade list from the session, refreshed on each syncDownloadInfo call and used there
     * to skip downloads that are not upgrades.
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;
    public DownloadManager downloadManager;
    /**
     * Ignores broadcasts once the activity is finishing or destroyed. ACTION_PACKAGE_CHANGED is in
     * the filter but matches neither branch below.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String action = intent.getAction();
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            }
        }
    };
    /**
     * Static bridge that lets the adapter's update listener reach handleButtonClick.
     */
    public static void clickItem(UpgradeActivity activity,View v,int position){
        activity.handleButtonClick(v, position);
    }
    /**
     * Handles only message 0, which makes the empty view visible. The Handler is bound to the
     * looper of the thread that constructs the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (getEmptyView(UpgradeActivity.this) != null) {
                    getEmptyView(UpgradeActivity.this).setVisibility(View.VISIBLE);
                }
            }

        }
    };
    public static TextView getEmptyView(UpgradeActivity activity){
        return activity.emptyView;
    }

    public final void unregisterPackageReceiver() {
        UpgradeActivity.this.unregisterReceiver(packageReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // context is set before initAdapter, because loadUpgradeItems reads the upgrade records
        // through it.
        context = this;
        Session session = Session.getInstance(this);
        // The observer is registered before session.refresh(), so any notification that refresh
        // sends reaches update.
        session.addObserver(this);
        downloadManager = session.getDownloadManager();
        initViews();
        initAdapter();
        session.refresh();
        registerPackageReceiver();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "应用更新页面");
    }

    @Override
    public void onDestroy() {
        session.deleteObserver(UpgradeActivity.this);
        unregisterPackageReceiver();
        super.onDestroy();
    }

    /**
     * Items are loaded before the adapter is built, so the adapter starts with the full list.
     * Plain clicks and long clicks do nothing; the update button goes to handleButtonClick and the
     * confirm action goes to uninstallItem.
     */
    public final void initAdapter() {
        loadUpgradeItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UpdateAdapter(this, appItems, 2);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapter.setUpdateListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                clickItem(UpgradeActivity.this,view, position);
            }
        });
        adapter.setConfirmListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                uninstallItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    /**
     * Builds one AppItem per upgrade record with mKey equal to the package name, so
     * getItemByKey(packageName) in the receivers can find it. When the session already holds a
     * download for that package, its id, status, progress and description replace the defaults,
     * and the file path is copied only when the status is 200.
     */
    public final void loadUpgradeItems() {
        HashMap<String, UpgradeInfo> upgradeInfos = AppInstallRecords.getUpgradeInfos(context);
        HashMap<String, DownloadInfo> downloadInfos = session.getDownloads();
        for (String key : upgradeInfos.keySet()) {
            UpgradeInfo info = upgradeInfos.get(key);
            AppItem item = new AppItem();
            item.mPackageName = item.mKey = info.pkgName;
            item.mAppName = info.name;
            item.mIcon = info.icon_url;
            item.mDownloadUrl = info.download_url;
            item.mInfo = getString(R.string.device_version) + info.versionName;
            item.mInfo2 = FileSizeFormatter.formatSize(info.size);
            item.mProductId = info.pid;
            item.mIsUpdate = true;
            item.mfileMD5 = info.filemd5;

            if (downloadInfos.containsKey(item.mPackageName)) {
                item.mId = downloadInfos.get(item.mPackageName).id;
                item.mStatus = downloadInfos.get(item.mPackageName).mStatus;
                item.mProgress = downloadInfos.get(item.mPackageName).mProgressNumber;
                item.mInfo = downloadInfos.get(item.mPackageName).mDescrible;
                if (downloadInfos.get(item.mPackageName).mStatus == 200) {
                    item.mFilePath = downloadInfos.get(item.mPackageName).mFilePath;
                }
            }
            appItems.add(item);
        }
    }


    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_res_list);
        backView = findViewById(R.id.title_icon);
        titleView = findViewById(R.id.title_menu);
        titleView.setText(getResources().getText(R.string.menu_update));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_update);
    }

    public void onPackageAdded(String packageName) {
        if (adapter != null&&handler!=null) {
            AppItem info = adapter.getItemByKey(packageName);
            if (info != null) {
                // The APK for this item is deleted once the package is installed. The empty view
                // is then shown only if no items remain.
                adapter.removeApp(info);
                if (!TextUtils.isEmpty(info.mFilePath)) {
                    File file = new File(info.mFilePath);
                    file.delete();
                }
                if (adapter.getItemCount() <= 0) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Assumes initAdapter has run, because the adapter is used here without a null check.
     */
    public void onPackageRemoved(String packageName) {
        AppItem info = adapter.getItemByKey(packageName);
        if (info != null) {
            adapter.removeApp(info);
            if (!TextUtils.isEmpty(info.mFilePath)) {
                File file = new File(info.mFilePath);
                file.delete();
            }
            if (adapter.getItemCount() <= 0) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Status 0 runs syncDownloadInfo and status 1 runs syncDownloadStatus. Any other value only
     * leads to the empty check below.
     */
    public final void handleStatusEvent(int status) {
        if (status == 0) {
            syncDownloadInfo();
        } else if (status == 1) {
            syncDownloadStatus();
        }
        if (adapter.getItemCount() <= 0){
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Removes the row's download by id, deletes its upgrade record and drops the row, showing the
     * empty view directly when no rows remain. Nothing here uninstalls the package.
     */
    public void uninstallItem(int position) {
        AppItem info = adapter.getItem(position);
        if (info == null) {
            return;
        }
        downloadManager.removeDownload(info.mId);
        AppInstallRecords.removeUpgradeRecord(this, info.mPackageName);
        adapter.removeItem(position);
        adapter.notifyItemRemoved(position);
        if (adapter.getItemCount() <= 0){
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        int status;
        if (arg instanceof Integer) {
            status = (int) arg;
        } else if (arg instanceof HashMap) {
            status = 1;
        } else {
            return;
        }
        handleStatusEvent(status);
    }

    /**
     * The button state picks the action. 0 enqueues a new download, 1 pauses and 2 resumes the
     * download with the item's id, and 3 passes the file at mFilePath with its stored MD5 to
     * AppUtils.installVerifiedApk. When no path is known, an error toast is shown instead.
     */
    public final void handleButtonClick(View view, int position) {
        // The clicked view must be a DownloadProgressButton, and it is kept in a field.
        downloadButton = (DownloadProgressButton) view;
        AppItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        if (downloadButton.getState() == 0) {
            startDownload(item);
        } else if (downloadButton.getState() == 2) {
            downloadManager.resumeDownload(item.mId);
        } else if (downloadButton.getState() == 1) {
            downloadManager.pauseDownload(item.mId);
        } else if (downloadButton.getState() == 3) {
            String packageName = item.mPackageName;
            String filepath = item.mFilePath;
            Logger.logDebugMessage("marketapp","filePath:"+filepath);
            if (!TextUtils.isEmpty(filepath)) {
                AppUtils.installVerifiedApk(context, new File(filepath), item.mfileMD5, item.mAppName);
            } else {
                AppUtils.showToast(context,getString(R.string.errno_status_name_change_fail),false);
            }
        }

    }
    /**
     * Goes through each session download whose package is in the upgrade list, or through every
     * download when that list is null. It finds rows with the same package name and updates them
     * only when status, description or progress differs. It then notifies that single position
     * with the package name as payload, so unchanged rows are not rebound.
     */
    public final void syncDownloadInfo() {
        upgradeInfos = session.getUpgradeList();
        HashMap<String, DownloadInfo> downloadInfos = session.getDownloads();
        adapter.getAppList();
        for (String key : downloadInfos.keySet()) {
            DownloadInfo downloadInfo = downloadInfos.get(key);
            if (upgradeInfos != null) {
                if (!upgradeInfos.containsKey(key)) {
                    continue;
                }
            }
            String packageName = downloadInfo.mPackageName;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AppItem appItem = adapter.getItem(i);
                if (appItem.mPackageName.equals(packageName)) {
                    if (appItem.mStatus != downloadInfo.mStatus
                            || !appItem.mInfo.equals(downloadInfo.mDescrible)
                            || appItem.mProgress != downloadInfo.mProgressNumber){
                        appItem.mStatus = downloadInfo.mStatus;
                        appItem.mInfo = downloadInfo.mDescrible;
                        // The size shown is mTotalSize divided by 1048576, the number of bytes in
                        // one MiB, followed by M. For an integral size, 3145728 gives 3M.
                        appItem.mInfo2 = downloadInfo.mTotalSize / 1048576 + "M";
                        appItem.mProgress = downloadInfo.mProgressNumber;
                        if (downloadInfo.mStatus == 200) {
                            appItem.mFilePath = downloadInfo.mFilePath;
                        }
                        adapter.setItem(i, appItem);
                        adapter.notifyItemChanged(i, appItem.mPackageName);
                    }

                }
            }

        }
    }

    /**
     * Performs the same row update as syncDownloadInfo, but it does not filter by the upgrade
     * list, and it formats the size with FileSizeFormatter from mTotalSize cast to int.
     */
    public final void syncDownloadStatus() {
        HashMap<String, DownloadInfo> downloadInfos = session.getDownloads();
        adapter.getAppList();
        for (String key : downloadInfos.keySet()) {
            DownloadInfo downloadInfo = downloadInfos.get(key);
            String packageName = downloadInfo.mPackageName;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AppItem appItem = adapter.getItem(i);
                if (appItem.mPackageName.equals(packageName)) {
                    if (appItem.mStatus != downloadInfo.mStatus
                            || !appItem.mInfo.equals(downloadInfo.mDescrible)
                            || appItem.mProgress != downloadInfo.mProgressNumber){
                        appItem.mStatus = downloadInfo.mStatus;
                        appItem.mInfo = downloadInfo.mDescrible;
                        appItem.mInfo2 = FileSizeFormatter.formatSize((int) downloadInfo.mTotalSize);
                        appItem.mProgress = downloadInfo.mProgressNumber;
                        if (downloadInfo.mStatus == 200) {
                            appItem.mFilePath = downloadInfo.mFilePath;
                        }
                        adapter.setItem(i, appItem);
                        adapter.notifyItemChanged(i, appItem.mPackageName);
                    }

                }
            }

        }
    }

    /**
     * All three actions need the package data scheme, so the receiver gets package: URIs whose
     * scheme-specific part is the package name.
     */
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        UpgradeActivity.this.registerReceiver(packageReceiver, filter);
    }
    /**
     * Ignores a null item. The id returned by enqueue is narrowed to int and kept in mId, which
     * pause, resume and removal later pass back to the download manager.
     */
    public final void startDownload(AppItem appItem) {
        if (appItem != null) {
            String url = appItem.mDownloadUrl;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(appItem.mAppName);
            request.setPackageName(appItem.mPackageName);
            appItem.mId = (int) (downloadManager.enqueue(request));
            AppUtils.showToast(context,context.getString(R.string.device_already_joined_download), false);
        }
    }
}

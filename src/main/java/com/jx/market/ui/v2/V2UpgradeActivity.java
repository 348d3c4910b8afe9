/*
 * Lists apps with pending upgrades and lets each be downloaded, paused, resumed, installed or
 * dropped, keeping each row in step with its download and with package broadcasts. Rows are built
 * once in loadUpgradeList from the stored upgrade records, merged with the session's current
 * downloads by package name. The activity observes Session: each notification passes through
 * update to onDownloadEvent, which rewrites only the rows whose download changed and then posts
 * message 0 to show the empty view once no rows remain. Install or removal broadcasts drop the
 * matching row and delete its downloaded file. onCreate sets up the views and adapter before
 * refreshing the session, since the notification handlers use the adapter without a null check.
 */
package com.jx.market.ui.v2;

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

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.UpdateAdapter;
import com.jx.market.common.download.DownloadManager;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.session.Session;
import com.jx.market.ui.view.DownloadProgressButton;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.device.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class V2UpgradeActivity extends com.jx.market.common.widget.BaseActivity implements Observer {

    public DownloadProgressButton downloadButton;
    public Context context;
    public RecyclerView recyclerView;
    public UpdateAdapter adapter = null;
    public ArrayList<AppItem> appItems = new ArrayList<>();
    public DownloadManager downloadManager;
    /**
     * Filled by updateDownloadStatus from the session's upgrade list and used to limit which
     * downloads may change rows.
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;
    public TextView emptyView;
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ensure the Activity is still active before handling UI updates
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // A package was added (installed)
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A package was removed (uninstalled)
                onPackageRemoved(packageName);
            }
        }
    };
    /**
     * Only message 0 is handled, and it shows the empty view; sending it through the handler runs
     * that change on the handler's looper rather than in the caller.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (V2UpgradeActivity.this.emptyView != null)
                        V2UpgradeActivity.this.emptyView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
//设置标题栏
    public View backButton;

    public TextView titleText;

    public V2UpgradeActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Choose the layout variant
        int layoutResId = R.layout.v2_uninstall_manager_page;
        if (MyApplication.getInstance().isCircleUser()) {
            layoutResId = R.layout.v1_uninstall_manager_page;
        }

        // Set the content view to the determined layout
        setContentView(layoutResId);
        this.context = this;
        Session session = Session.getInstance(this);
        // Registered before the session is refreshed, and removed again in onDestroy.
        session.addObserver(this);
        this.downloadManager = session.getDownloadManager();
        initViews();
        initAdapter();
        // Called only once the adapter exists, because update reaches onDownloadEvent, which reads
        // the adapter directly.
        session.refresh();
        registerPackageReceiver();
        //加进栈并上传页面名称
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this,"应用更新页面");
    }

    @Override
    public void onDestroy() {
        // The observer is removed before super.onDestroy, so no download notification reaches a
        // destroyed activity.
        this.session.deleteObserver(this);
        unregisterPackageReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on observer event 1: for every download, each row with the same package name is
     * rewritten only when its status, description or progress differs, and only that row is
     * rebound. The payload passed with notifyItemChanged lets the adapter do a partial bind.
     */
    public final void refreshDownloadStates() {
        HashMap<String, DownloadInfo> hashMap = this.session.getDownloads();
        this.adapter.getAppList();
        for (String key : hashMap.keySet()) {
            DownloadInfo downloadInfo = hashMap.get(key);
            String packageName = downloadInfo.mPackageName;
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                AppItem item = this.adapter.getItem(i);
                // Rows that are already up to date are skipped, so repeated notifications with no
                // changes cause no rebinds.
                if (item.mPackageName.equals(packageName) && (item.mStatus != downloadInfo.mStatus || !item.mInfo.equals(downloadInfo.mDescrible) || item.mProgress != downloadInfo.mProgressNumber)) {
                    item.mStatus = downloadInfo.mStatus;
                    item.mInfo = downloadInfo.mDescrible;
                    // The int cast keeps only the low 32 bits of the long total size before it is
                    // formatted.
                    item.mInfo2 = FileSizeFormatter.formatSize((int) downloadInfo.mTotalSize);
                    item.mProgress = downloadInfo.mProgressNumber;
                    // Only at status 200 is the downloaded file path copied to the row; at any
                    // other status the row keeps its old path.
                    if (downloadInfo.mStatus == 200) {
                        item.mFilePath = downloadInfo.mFilePath;
                    }
                    this.adapter.setItem(i, item);
                    this.adapter.notifyItemChanged(i, item.mPackageName);
                }
            }
        }
    }

    public final void initAdapter() {
        loadUpgradeList();

        //创建Recyclerview
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Shares the appItems list that loadUpgradeList has just filled.
        this.adapter = new UpdateAdapter(this, this.appItems, 2);
        this.adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
            }
        });
        this.adapter.setLongClickListener(new ItemLongClickListener(){
                @Override
                public void onItemLongClick(View view, int i){

                }
        });

        //添加adapter的一个子控件的监听器处理
        this.adapter.setUpdateListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View view, int i) {
                V2UpgradeActivity.this.onButtonClick(view, i);
            }
        });

        // The confirm action removes the row and its upgrade record through uninstallItem.
        this.adapter.setConfirmListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                V2UpgradeActivity.this.uninstallItem(i);
            }
        });

        //RecyclerView设置adapter
        this.recyclerView.setAdapter(this.adapter);

        this.adapter.refresh();
        ArrayList<AppItem> arrayList = this.appItems;
        // The empty view is shown here only at startup; later emptiness is handled by message 0 or
        // by uninstallItem.
        if (arrayList == null || arrayList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row for each stored upgrade record. If the session already has a download for
     * that package, the row takes the download's id, status, progress and description, so an
     * unfinished or finished download keeps showing its state when the page is reopened.
     */
    public final void loadUpgradeList() {
        HashMap<String, UpgradeInfo> upgradeMap = AppInstallRecords.getUpgradeInfos(this.context);

        //获得下载表单
        HashMap<String,DownloadInfo> downloadStates = this.session.getDownloads();

        for (String key : upgradeMap.keySet()) {
            UpgradeInfo upgradeInfo = upgradeMap.get(key);
            AppItem listItem = new AppItem();
            listItem.mPackageName = upgradeInfo.pkgName;
            listItem.mKey = listItem.mPackageName;
            listItem.mAppName = upgradeInfo.name;
            listItem.mIcon = upgradeInfo.icon_url;
            listItem.mDownloadUrl = upgradeInfo.download_url;
            listItem.mInfo = getString(R.string.lable_version) + upgradeInfo.versionName;
            listItem.mInfo2 = FileSizeFormatter.formatSize(upgradeInfo.size);
            listItem.mProductId = upgradeInfo.pid;
            listItem.mIsUpdate = true;
            listItem.mfileMD5 = upgradeInfo.filemd5;


            // The download map is looked up by the row's package name, so both maps must be keyed
            // the same way for the merge to find a match.
            if(downloadStates.containsKey(listItem.mPackageName)){
                listItem.mId = downloadStates.get(listItem.mPackageName).id;
                listItem.mStatus = downloadStates.get(listItem.mPackageName).mStatus;
                listItem.mProgress = downloadStates.get(listItem.mPackageName).mProgressNumber;
                // The download description replaces the version text set above.
                listItem.mInfo = downloadStates.get(listItem.mPackageName).mDescrible;
                if(downloadStates.get(listItem.mPackageName).mStatus == 200)
                {
                    listItem.mFilePath = downloadStates.get(listItem.mPackageName).mFilePath;
                }
            }
            this.appItems.add(listItem);
        }
    }
    /**
     * 初始化控件和处理逻辑
     */
    public final void initViews() {
        this.recyclerView = findViewById(R.id.uninstall_recycler_view);
        this.backButton = findViewById(R.id.iv_back);
        this.titleText = findViewById(R.id.tv_title);
        this.titleText.setText(getResources().getText(R.string.label_upgrade));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V2UpgradeActivity.this.finish();
            }
        });
        this.emptyView = findViewById(R.id.empty_view);
        this.emptyView.setText(R.string.msg_empty_upgrade_list);


    }

    public void onPackageAdded(String packageName) {
        // The item is dropped once its package is added, whether it was installed or upgraded. Any
        // downloaded file is deleted, then message 0 is sent once no rows remain.
        if (this.adapter == null || this.handler == null) {
            return;
        }
        // Rows are keyed by package name in loadUpgradeList, so the name from the broadcast finds
        // the matching row directly.
        AppItem item = this.adapter.getItemByKey(packageName);
        if (item != null) {
            this.adapter.removeApp(item);
            if (!TextUtils.isEmpty(item.mFilePath)) {
                new File(item.mFilePath).delete();
            }
            if (this.adapter.getItemCount() <= 0) {
                this.handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Event 0 runs updateDownloadStatus, which is filtered by the upgrade list, and event 1 runs
     * refreshDownloadStates, which is not filtered; any other value only rechecks whether the list
     * is empty.
     */
    public final void onDownloadEvent(int i) {
        if (i == 0) {
            updateDownloadStatus();
        } else if (i == 1) {
            refreshDownloadStates();
        }
        if (this.adapter.getItemCount() <= 0) {
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Drops a row without installing anything: the row's download is removed by its id, the stored
     * upgrade record is deleted so loadUpgradeList no longer finds it, and the row is removed with
     * an animated notify.
     */
    public void uninstallItem(int i) {
        AppItem item = this.adapter.getItem(i);
        if (item == null) {
            return;
        }
        this.downloadManager.remove(item.mId);
        AppInstallRecords.removeUpgradeRecord(this, item.mPackageName);
        this.adapter.removeItem(i);
        this.adapter.notifyItemRemoved(i);
        if (this.adapter.getItemCount() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void update(Observable observable, Object obj) {
        // An Integer is taken as an event code, and a HashMap is treated as event 1; any other
        // argument is ignored.
        if (obj instanceof Integer) {
            onDownloadEvent(((Integer) obj).intValue());
        } else if (obj instanceof HashMap) {
            onDownloadEvent(1);
        }
    }

    /**
     * The button state decides the action: 0 enqueues a new download, 2 resumes it, 1 pauses it,
     * and 3 installs the downloaded file after checking it against the row's MD5. Any other state
     * does nothing.
     */
    public final void onButtonClick(View view, int i) {
        this.downloadButton = (DownloadProgressButton) view;
        AppItem item = this.adapter.getItem(i);
        if (item == null) {
            return;
        }
        if (this.downloadButton.getState() == 0) {
            startDownload(item);
        } else if (this.downloadButton.getState() == 2) {
            this.downloadManager.resumeDownload(item.mId);
        } else if (this.downloadButton.getState() == 1) {
            this.downloadManager.pauseDownload(item.mId);
        } else if (this.downloadButton.getState() == 3) {


            String packageName = item.mPackageName;
            String filePath = item.mFilePath;
            String fileMd5 = item.mfileMD5;
            Logger.logDebugMessage("marketapp", "filePath:" + filePath);
            // The file path is set only once the download has reached status 200, so an empty path
            // here shows the missing-file message instead of trying to install.
            if (!TextUtils.isEmpty(filePath)) {
                AppUtils.installVerifiedApk(this.context, new File(filePath), fileMd5, item.mAppName);
            } else {
                AppUtils.showToast(this.context, getString(R.string.msg_error_file_not_exist), false);
            }
        }
    }

    public final void startDownload(AppItem listItem) {
        if (listItem == null) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(listItem.mDownloadUrl));
        request.setTitle(listItem.mAppName);
        request.setPackageName(listItem.mPackageName);
        // The id from enqueue is cast to int and stored on the row, where pause, resume and remove
        // later find it; the row's state changes only when later session notifications arrive.
        listItem.mId = (int) this.downloadManager.enqueue(request);
        Context context = this.context;
        AppUtils.showToast(context, context.getString(R.string.msg_prepare_download), false);
    }

    /**
     * If the session has no upgrade list, every download is applied; otherwise only downloads
     * whose key is in that list are applied. Rows are matched by the download's package name.
     */
    public final void updateDownloadStatus() {
        this.upgradeInfos = this.session.getUpgradeList();
        //获得本地下载信息
        HashMap<String,DownloadInfo> downloadStates = this.session.getDownloads();
        this.adapter.getAppList();
        for(String key : downloadStates.keySet()){
            DownloadInfo downloadInfo = downloadStates.get(key);
            if(this.upgradeInfos == null ||(this.upgradeInfos != null && this.upgradeInfos.containsKey(key))){
                //修改下载的状态信息
                String packageName = downloadInfo.mPackageName;
                for(int i = 0;i < this.adapter.getItemCount(); i++){
                    AppItem update_list = this.adapter.getItem(i);
                    if(update_list.mPackageName.equals(packageName)){
                        if(update_list.mStatus != downloadInfo.mStatus || !update_list.mInfo.equals(downloadInfo.mDescrible) || update_list.mProgress != downloadInfo.mProgressNumber){
                            update_list.mStatus = downloadInfo.mStatus;
                            update_list.mInfo = downloadInfo.mDescrible;
                            // The size is shown in whole megabytes truncated by long division, so
                            // 1,572,864 bytes shows 1M and 5,242,880 bytes shows 5M;
                            // refreshDownloadStates formats the same field through
                            // FileSizeFormatter instead.
                            update_list.mInfo2 = (downloadInfo.mTotalSize / 1048576L) +"M";
                            update_list.mProgress = downloadInfo.mProgressNumber;
                            if(downloadInfo.mStatus == 200)
                                update_list.mFilePath = downloadInfo.mFilePath;

                            this.adapter.setItem(i,update_list);
                            //局部刷新该项
                            this.adapter.notifyItemChanged(i, update_list.mPackageName);
                        }
                    }
                }
            }
        }
    }

    //广播机制获得安装和移除
    public final void registerPackageReceiver() {
        // Same filter as the uninstall page: package added, removed and changed actions on the
        // package data scheme, so the package name can be read from the intent's data.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(this.packageReceiver, filter);
    }

    public final void unregisterPackageReceiver() {
        unregisterReceiver(this.packageReceiver);
    }

    /**
     * Handles removal the same way as an add: the row is dropped, any downloaded file is deleted,
     * and message 0 is sent once no rows remain.
     */
    public void onPackageRemoved(String packageName) {
        if (this.adapter == null || this.handler == null) {
            return;
        }
        AppItem item = this.adapter.getItemByKey(packageName);
        if (item != null) {
            this.adapter.removeApp(item);
            if (!TextUtils.isEmpty(item.mFilePath)) {
                new File(item.mFilePath).delete();
            }
            if (this.adapter.getItemCount() <= 0) {
                this.handler.sendEmptyMessage(0);
            }
        }
    }
}

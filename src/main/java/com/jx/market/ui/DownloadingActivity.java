/*
 * Shows the session's download records as a list, leaving out any package that has an entry in the
 * upgrade map. Each row's progress button can start, resume, pause or install its APK. The
 * activity observes the session: an Integer payload of 0 reloads the upgrade map, while 1 or a
 * HashMap payload patches the existing rows in place by package name. A package-added broadcast
 * drops the row of the package just installed. Setup order matters: initViews must find the
 * RecyclerView, and buildItemList must fill appItems before initRecyclerView hands that list to
 * the adapter; whenever the adapter ends up empty, the hint text is shown.
 */
package com.jx.market.ui;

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
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.ui.view.DownloadProgressButton;

import com.yaoxiaowen.download.DownloadController;
import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 下载中页面
 *
 */

public class DownloadingActivity extends BaseActivity implements Observer {
    public Context context;
    public TextView emptyTextView;
    /**
     * Rows built by buildItemList and passed to UpdateAdapter in initRecyclerView; later changes
     * go through adapter.getItem and setItem rather than this list.
     */
    public ArrayList<AppItem> appItems = new ArrayList<>();
    public UpdateAdapter adapter;
    public DownloadController downloadController;
    /**
     * Holds the button from the most recent click; onDownloadButtonClick reads its state to choose
     * the action.
     */
    public DownloadProgressButton progressButton;
    /**
     * Packages with a pending upgrade, keyed by package name; it may be null, so each lookup
     * checks for null first, and any package found here is kept out of this list.
     */
    public HashMap<String, UpgradeInfo> upgradeMap;
    public RecyclerView recyclerView;
    public View backButton;
    public TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download_list);
        context = this;
        // Observer registration routes session notifications into update(); onDestroy removes it
        // so the closed activity gets no more callbacks.
        Session.getInstance(this).addObserver(this);
        downloadController = DownloadController.getInstance();
        session.refresh();
        upgradeMap = session.getUpgradeList();
        initViews();
        initRecyclerView();
        Session.getInstance(this).refresh();
        session.refresh();
        // This registration is paired with the unregister in onDestroy; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        registerPackageReceiver();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "下载列表页面");
    }

    @Override
    public void onDestroy() {
        session.deleteObserver(this);
        unregisterPackageReceiver();
        super.onDestroy();
    }

    /**
     * 构建下载列表
     */
    public final void buildItemList() {
        // Each download record becomes one AppItem whose key and package are both the record's
        // package name; rows are appended without clearing appItems, so a second call would add
        // every record again.
        HashMap<String, DownloadInfo> items = session.getDownloads();
        for (String packageName : items.keySet()) {
            DownloadInfo downloadInfo = items.get(packageName);
            if (upgradeMap != null && upgradeMap.containsKey(packageName)) {
                continue;
            }
            String name = downloadInfo.mPackageName;
            AppItem currentItem = new AppItem();
            currentItem.mAppName = downloadInfo.mAppName;
            currentItem.mPackageName = name;
            currentItem.mKey = name;
            currentItem.mIcon = downloadInfo.mIconUrl;
            currentItem.mId = downloadInfo.id;
            currentItem.mStatus = downloadInfo.mStatus;
            currentItem.mInfo = downloadInfo.mDescrible;
            currentItem.mInfo2 = FileSizeFormatter.formatSize((int) downloadInfo.mTotalSize);
            currentItem.mFilePath = downloadInfo.mFilePath;
            currentItem.mDownloadUrl = downloadInfo.mDownloadUrl;
            currentItem.mProgress = downloadInfo.mProgressNumber;
            currentItem.mfileMD5 = downloadInfo.mfileMD5;
            appItems.add(currentItem);
        }
    }

    /**
     * 下载按钮点击
     */
    public final void onDownloadButtonClick(View view, int position) {
        // The state of the clicked button picks the branch: 0 starts a new download, 2 re-adds the
        // task, 1 pauses it and 3 installs the file; any other state does nothing.
        progressButton = (DownloadProgressButton) view;
        AppItem item = adapter.getItem(position);
        // A null item ends the click with no action.
        if (item == null) {
            return;
        }
        int state = progressButton.getState();
        if (state == 0) {
            startDownload(item);
        } else if (state == 2) {
            DownloadController downloadController =
                    this.downloadController;
            long id = item.mId;
            String downloadUrl = item.mDownloadUrl;
            File file = new File(item.mFilePath);
            String packageName = item.mPackageName;
            String version = item.mCurrentVersion;
            String md5 = item.mfileMD5;
            String appName = item.mAppName;
            String size = item.mSize;
            // A null size stays 0 and a value such as "2048" parses to 2048L; a non-numeric string
            // makes parseLong throw NumberFormatException.
            long longSize = 0;
            if (size != null) {
                longSize = Long.parseLong(size);
            }
            // The task is described to the controller first and submit is called after it with
            // this activity; the pause branch below uses the same two-step order.
            downloadController.addTask(id,
                    downloadUrl,
                    file,
                    DownloadManager.ACTION,
                    packageName,
                    version,
                    md5,
                    appName,
                    longSize);
            this.downloadController.submit(this);
        } else if (state == 1) {
            // Pausing passes 0 as the size, unlike the resume branch, which passes the parsed
            // size.
            downloadController.pauseTask(item.mId,
                    item.mDownloadUrl,
                    new File(item.mFilePath),
                    DownloadManager.ACTION,
                    item.mPackageName,
                    item.mCurrentVersion,
                    item.mfileMD5,
                    item.mAppName,
                    0);
            this.downloadController.submit(this);
        } else if (state == 3) {
            // Installing needs a stored file path; the file, its MD5 and the app name go to
            // installVerifiedApk, and with no path a toast built from the storage-permission
            // string is shown instead.
            if (!TextUtils.isEmpty(item.mFilePath)) {
                AppUtils.installVerifiedApk(context,
                        new File(item.mFilePath),
                        item.mfileMD5,
                        item.mAppName);
            } else {
                AppUtils.showToast(context, getString(R.string.permission_storage), false);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // An Integer is taken as a signal code; any HashMap is treated as signal 1; other
        // payloads, including null, are ignored.
        if (data instanceof Integer) {
            AppUtils.logInfo("DownloadingActivity:update:11111");
            int signal = (Integer) data;
            onDownloadSignal(signal);
        } else if (data instanceof HashMap) {
            onDownloadSignal(1);
            AppUtils.logInfo("DownloadingActivity:update:2222");
        }
    }

    /**
     * Signal 0 only replaces upgradeMap without touching rows, 1 patches rows, and other values do
     * neither; in every case the empty hint is posted through handler2 when the adapter holds no
     * items.
     */
    public final void onDownloadSignal(int signal) {
        if (signal == 0) {
            this.reloadUpgradeInfo();
            AppUtils.logInfo("DownloadingActivity:onChanged:signal == Constants.INFO_UPDATE");
        } else if (signal == 1) {
            AppUtils.logInfo("DownloadingActivity:onChanged:signal == Constants.INFO_REFRESH");
            this.refreshItems();
        }
        if (adapter.getItemCount() <= 0) {
            handler2.sendEmptyMessage(0);
        }
    }

    /**
     * 重新获取升级列表
     */
    public final void reloadUpgradeInfo() {
        // Only the map is replaced; rows already shown are not filtered again, so the new map only
        // affects later refreshItems calls.
        upgradeMap = session.getUpgradeList();
    }

    /**
     * 监听安装包
     */
    public final void registerPackageReceiver() {
        // Package broadcasts carry URIs such as "package:com.example.app", so the filter needs the
        // package data scheme to match them at all.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * 移除监听
     */
    public final void unregisterPackageReceiver() {
        unregisterReceiver(packageReceiver);
    }


    /**
     * installed event
     *
     * @param packageName The package name of application.
     */
    public void onPackageAdded(String packageName) {
        adapter.removeItemByPackage(packageName);
    }

    /**
     * uninstalled event
     *
     * @param packageName The package name of application.
     */
    public void onPackageRemoved(String packageName) {
    }

    /**
     * 下载
     */
    public final void startDownload(AppItem item) {
        // A null item does nothing; otherwise a request is built from the item's download URL, app
        // name and package name, and the start-download tip is shown.
        if (item != null) {
            DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(item.mDownloadUrl));
            request.setAppName(item.mAppName);
            request.setPackageName(item.mPackageName);
            AppUtils.showToast(context, context.getString(R.string.start_download_tip), false);
        }
    }

    public final void initRecyclerView() {
        // buildItemList runs before the adapter is created so the adapter starts with the filled
        // appItems list.
        buildItemList();
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this)
        );
        adapter = new UpdateAdapter(this, appItems, 1);
        session.getDownloads();
        // Plain item clicks and long clicks do nothing; only the row's button and its confirm
        // action have handlers.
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
        // Child clicks on the row's button reach onDownloadButtonClick with the row position.
        adapter.setUpdateListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                onDownloadButtonClick(view, position);
            }
        });
        // The confirm action deletes the row at that position through removeItem.
        adapter.setConfirmListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                removeItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    /**
     * 已经下载过了刷新对应item
     */
    public final void refreshItems() {
        // Only rows already in the adapter are updated; a record with no matching row is not
        // added. A row changes only if status, description or progress differ. For example, a row
        // at progress 40 against a record at 55 gets the fields copied and row i rebound.
        HashMap<String, DownloadInfo> items = session.getDownloads();
        adapter.getAppList();

        Set<String> packageSet = items.keySet();
        for (String strPackage : packageSet) {
            DownloadInfo downloadInfo = items.get(strPackage);
            if (upgradeMap != null && upgradeMap.containsKey(strPackage)) {
                continue;
            }

            String packageName = downloadInfo.mPackageName;
            int size = adapter.getItemCount();
            for (int i = 0; i < size; ++i) {
                AppItem currentItem = adapter.getItem(i);
                if (currentItem.mPackageName.equals(packageName)) {
                    if (currentItem.mStatus != downloadInfo.mStatus
                            || !currentItem.mInfo.equals(downloadInfo.mDescrible)
                            || currentItem.mProgress != downloadInfo.mProgressNumber) {
                        currentItem.mStatus = downloadInfo.mStatus;
                        currentItem.mInfo = downloadInfo.mDescrible;
                        currentItem.mInfo2 =
                                FileSizeFormatter.formatSize((int) downloadInfo.mTotalSize);
                        currentItem.mProgress = downloadInfo.mProgressNumber;
                        // The file path is copied only when the record's status is 200; other
                        // statuses keep the row's previous path.
                        if (downloadInfo.mStatus == 200) {
                            currentItem.mFilePath = downloadInfo.mFilePath;
                        }
                        currentItem.mfileMD5 = downloadInfo.mfileMD5;
                        adapter.setItem(i, currentItem);
                        // Passing the package name as payload hands it to the adapter's
                        // onBindViewHolder payload list, allowing a partial rebind of the row.
                        adapter.notifyItemChanged(i, currentItem.mPackageName);
                    }
                }
            }
        }
    }

    /**
     * 定义广播接收器
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the activity is finishing or destroyed are dropped, so the
            // adapter is not touched after teardown.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            Uri uri = intent.getData();
            // getSchemeSpecificPart strips the scheme, so "package:com.example.app" yields
            // "com.example.app"; PACKAGE_CHANGED matches neither branch below and is ignored.
            String packageName = uri.getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            }
        }
    };

    /**
     * A position whose item is null is ignored; otherwise the row is removed from the adapter's
     * data, the removal is animated, and the hint appears once the last row is gone.
     */
    public void removeItem(final int position) {
        if (adapter.getItem(position) == null) {
            return;
        }
        adapter.removeItem(position);
        adapter.notifyItemRemoved(position);
        if (adapter.getItemCount() <= 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message code 0 makes the empty hint visible; other codes are ignored.
     */
    public Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Must run before initRecyclerView, which uses recyclerView, and before any empty-state
     * update, which needs emptyTextView.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.mRecyclerView);
        backButton = findViewById(R.id.backButton);
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getText(R.string.downloading));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyTextView = findViewById(R.id.emptyTextView);
        emptyTextView.setText(R.string.empty_list_hint);
    }
}

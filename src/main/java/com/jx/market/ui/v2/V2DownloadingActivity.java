/*
 * Shows the current downloads as a list and keeps it in step with the session. On create, the
 * session's download map becomes AppItem rows, leaving out packages in the upgrade list, and these
 * rows back an UpdateAdapter. The activity observes the session, and each notification either
 * reloads the upgrade list or copies changed status, description and progress into matching rows.
 * Row buttons start, pause, resume or install through the download manager, a confirm action
 * removes a download, and a package receiver drops a row once its package is installed.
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

import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.update.util.MainHandler;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class V2DownloadingActivity extends com.jx.market.common.widget.BaseActivity implements Observer {
    public RecyclerView recyclerView;
    public View backButton;
    public TextView titleView;
    public TextView emptyView;
    public UpdateAdapter adapter;
    public DownloadProgressButton actionButton;
    public HashMap<String, UpgradeInfo> upgradeInfos;
    public DownloadManager downloadManager;
    public ArrayList<AppItem> items = new ArrayList<AppItem>();
    public Context context;

    /**
     * Registered in onCreate and unregistered in onDestroy. The package name is the
     * scheme-specific part of the package: data URI. Only the added and removed actions are
     * dispatched, and nothing runs once the activity is finishing or destroyed.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                V2DownloadingActivity.this.onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                V2DownloadingActivity.this.onPackageRemoved(packageName);
            }
        }
    };

    public final void unregisterPackageReceiver()
    {
        unregisterReceiver(this.packageReceiver);
    }

    /**
     * Updates existing rows in place. For each download not in the upgrade list, every row with
     * the same package name is compared, and only a differing status, description or progress
     * rewrites it and rebinds that position with the package name as payload. Downloads with no
     * row are not added here. Example: a row at progress 40 whose download reports 55 is rewritten
     * and rebound.
     */
    public final void refreshDownloadItems() {
        HashMap<String, DownloadInfo> downloadMap = session.getDownloads();
        adapter.getAppList();
        Set<String> packageNames = downloadMap.keySet();
        for (String packageName : packageNames) {
            DownloadInfo info = downloadMap.get(packageName);
            if (upgradeInfos != null && upgradeInfos.containsKey(packageName)) {
                continue;
            }
            String packageName2 = info.mPackageName;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AppItem item = adapter.getItem(i);
                if (item.mPackageName.equals(packageName2)) {
                    if (item.mStatus != info.mStatus ||
                            !item.mInfo.equals(info.mDescrible) ||
                            item.mProgress != info.mProgressNumber) {
                        item.mStatus = info.mStatus;
                        item.mInfo = info.mDescrible;
                        item.mInfo2 = FileSizeFormatter.formatSize((int) info.mTotalSize);
                        item.mProgress = info.mProgressNumber;
                        // The file path is copied only for status 200, so in other states the row
                        // keeps its previous path.
                        if (info.mStatus == 200) {
                            item.mFilePath = info.mFilePath;
                        }
                        adapter.setItem(i, item);
                        adapter.notifyItemChanged(i, item.mPackageName);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyApplication.getInstance().isCircleUser() ? R.layout.activity_v2_downloading_list_user : R.layout.activity_v2_downloading_list);
        context = this;
        Session session = Session.getInstance(this);
        session.addObserver(this);
        downloadManager = session.getDownloadManager();
        // The upgrade list must be loaded before setupList, because loadDownloadItems uses it to
        // leave out packages being upgraded.
        this.session.refresh();
        upgradeInfos = this.session.getUpgradeList();
        bindViews();
        setupList();
        session.refresh();
        this.session.refresh();
        registerPackageReceiver();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "下载列表页面");
    }

    /**
     * Picks the action from the button's state: 0 enqueues a new download, 1 pauses and 2 resumes
     * by the stored id, and 3 installs the file with the item's MD5 or shows a toast when no path
     * was recorded. Other states do nothing.
     */
    public final void onItemButtonClick(View view, int position) {
        actionButton = (DownloadProgressButton) view;
        AppItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        if (actionButton.getState() == 0) {
            startDownload(item);
        } else if (actionButton.getState() == 2) {
            downloadManager.resume(item.mId);
        } else if (actionButton.getState() == 1) {
            downloadManager.pause(item.mId);
        } else if (actionButton.getState() == 3) {
            if (!TextUtils.isEmpty(item.mFilePath))
                AppUtils.installVerifiedApk(context, new File(item.mFilePath), item.mfileMD5, item.mAppName);
            else
                AppUtils.showToast(context, getString(R.string.file_not_exist), false);
        }
    }

    /**
     * Removes the download from the manager and the row at the same position from the adapter. If
     * no rows remain, the empty view appears 100 ms later via the main handler. A null item leaves
     * everything unchanged.
     */
    public void removeDownloadItem(final int position) {
        // Remove item from download manager
        final AppItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        downloadManager.remove(item.mId);
        adapter.removeItem(position);
        adapter.notifyItemRemoved(position);

        if (adapter.getItemCount() <= 0) {
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    public static void dispatchActionClick(V2DownloadingActivity activity, View view, int position) {
        activity.onItemButtonClick(view, position);
    }

    /**
     * Rows must be in items before the adapter is built over that list. The update listener drives
     * the row button, the confirm listener removes a download, and plain and long clicks do
     * nothing.
     */
    public final void setupList() {
        loadDownloadItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UpdateAdapter(this, items,1);
        session.getDownloads();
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
                V2DownloadingActivity.dispatchActionClick(V2DownloadingActivity.this, view, position);
            }
        });
        adapter.setConfirmListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                V2DownloadingActivity.this.removeDownloadItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.refresh();
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.updating_list);
        backButton = findViewById(R.id.header_back);
        titleView = findViewById(R.id.title);
        titleView.setText(getResources().getText(R.string.update_header_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                V2DownloadingActivity.this.finish();
            }
        });

        emptyView = findViewById(R.id.empty);
        emptyView.setText(R.string.download_empty_tips);
    }

    /**
     * Appends one AppItem per download without clearing items first. The upgrade filter checks the
     * map key, while the row takes its package name from the DownloadInfo; mId keeps the download
     * id that pause, resume and remove use.
     */
    public final void loadDownloadItems() {
        HashMap<String, DownloadInfo> downloadMap = session.getDownloads();
        Set<String> packageNames = downloadMap.keySet();
        for (String packageName : packageNames) {
            DownloadInfo info = downloadMap.get(packageName);
            if (upgradeInfos != null && upgradeInfos.containsKey(packageName)) {
                continue;
            }
            String packageName2 = info.mPackageName;
            AppItem item = new AppItem();
            item.mAppName = info.mAppName;
            item.mPackageName = packageName2;
            item.mKey = item.mPackageName;
            item.mIcon = info.mIconUrl;
            item.mId = info.id;
            item.mStatus = info.mStatus;
            item.mInfo = info.mDescrible;
            item.mInfo2 = FileSizeFormatter.formatSize((int) info.mTotalSize);
            if (info.mStatus == 200) {
                item.mFilePath = info.mFilePath;
            }
            item.mProgress = info.mProgressNumber;
            item.mfileMD5 = info.mfileMD5;

            items.add(item);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the setup in onCreate so the session and the system stop calling back into
        // this activity.
        session.deleteObserver(this);
        unregisterPackageReceiver();
        super.onDestroy();
    }

    /**
     * An installed package's row is removed from the adapter by package name.
     */
    public void onPackageAdded(String packageName) {
        adapter.removeItemByPackage(packageName);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the activity. Message 0 shows the empty view; other messages are ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    public void onPackageRemoved(String packageName) {
    }

    // 0: upgrade info changed, 1: download state changed
    public final void onSignal(int signal) {
        switch (signal) {
            case 0:
                reloadUpgradeInfos();
                AppUtils.logInfo("DownloadingActivity:onChanged:signal == Constants.INFO_UPDATE");
                break;
            case 1:
                AppUtils.logInfo("DownloadingActivity:onChanged:signal == Constants.INFO_REFRESH");
                refreshDownloadItems();
                break;
        }

        // This check runs for every signal value, so an empty adapter always leads to the empty
        // view.
        if (adapter.getItemCount() <= 0) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            AppUtils.logInfo("DownloadingActivity:update:11111");
            onSignal((Integer) data);
        } else if (data instanceof HashMap) {
            onSignal(1);
            AppUtils.logInfo("DownloadingActivity:update:2222");
        }
    }

    /**
     * Only replaces the filter map; rows already in the adapter are not filtered again.
     */
    public final void reloadUpgradeInfos() {
        upgradeInfos = session.getUpgradeList();
    }

    /**
     * The package data scheme is needed for these broadcasts to match; the receiver acts only on
     * added and removed.
     */
    public final void registerPackageReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Builds a request from the item's URL, name and package, then stores the enqueue id, narrowed
     * to int, in the item so later pause and resume calls find it.
     */
    public final void startDownload(AppItem item) {
        if (item != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.mDownloadUrl));
            request.setTitle(item.mAppName);
            request.setPackageName(item.mPackageName);
            item.mId = (int) downloadManager.enqueue(request);
            AppUtils.showToast(context, context.getString(R.string.start_download_tips), false);
        }
    }
}

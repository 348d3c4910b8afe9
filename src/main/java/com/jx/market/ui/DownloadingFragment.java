/*
 * Shows the saved download records as a list and lets the user start, pause, resume, install or
 * cancel each one. loadItems reads records from DownloadInfoDao and drops any whose exact version
 * is already installed. It then sends one asynchronous MarketApi.getAppDetail request per record
 * and merges each reply with its record into an AppItem row for DownloadAdapter. Two broadcast
 * receivers keep rows current: download broadcasts update a row's status and percent, and package
 * broadcasts remove rows for installed apps. Button taps go through handleItemClick to
 * DownloadController, and a ConfirmEvent deletes the row whose cancel button was pressed. onCreate
 * must run before initView, because the receivers, DAO and adapter all use the context it stores.
 */
package com.jx.market.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.apapter.DownloadAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.dialog.ConfirmOperationDialog;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.view.DownloadProgressButton;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.market.api.MarketApi;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.device.Logger;
import app.update.util.MainHandler;
import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import app.jx.market.ui.event.ConfirmEvent;
import app.jx.market.ui.event.ItemRemovedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class DownloadingFragment extends BaseFragment {
    /**
     * Database of download records; loadItems reads it, and onPackageAdded and removeItem delete
     * from it by record id.
     */
    public DownloadInfoDao fileDao;
    /**
     * Records kept by loadItems after installed versions are filtered out; the detail callbacks
     * index into whatever list loadItems stored last.
     */
    public ArrayList<FileInfo> fileInfos;
    public RecyclerView recyclerView;
    public DownloadAdapter downloadAdapter;
    /**
     * Rows built from detail replies; the adapter gets this list when it is created and again
     * through setItems whenever rows change.
     */
    public ArrayList<AppItem> items = new ArrayList<>();
    public TextView titleText, tipText;
    public Context context;

    public BarView barView;
    public DownloadProgressButton progressButton;

    public NestedScrollView scrollView;

    public SmartRefreshLayout refreshLayout;
    /**
     * Static count of getAppDetail callbacks received, reset to -1 by loadItems; when it reaches
     * fileInfos.size() - 1, every request has answered and the rows are handed to the adapter.
     */
    public static int fetchIndex = -1;

    public DownloadController downloadManager;   // 下载管理器
    /**
     * Every package action first clears the upgrade record for the package named in the intent
     * data; only ADDED goes on to remove a row, and CHANGED gets no further handling.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            AppInstallRecords.removeUpgradeRecord(DownloadingFragment.this.context, packageName);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                AppInstallRecords.removeUpgradeRecord(DownloadingFragment.this.context, packageName);
            }
        }
    };

    /**
     * Last FileInfo taken from a download broadcast.
     */
    public FileInfo fileInfo;
    /**
     * Adapter position of the row whose cancel button was last pressed, read by onEvent when the
     * confirmation arrives.
     */
    public int selectedPosition;
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            String action = intent.getAction();
            if ("download_helper_download_action".equals(action)) {
                // The extra is looked up under each row's id as a string; the first record whose
                // id equals that row's id updates the row and ends the loop.
                ArrayList<AppItem> item = downloadAdapter.getItems();
                for (int i = 0; i < item.size(); i++) {
                    try {
                        fileInfo = (FileInfo) intent.getSerializableExtra(String.valueOf(items.get(i).mId));
                        if (fileInfo != null) {
                            Logger.logInfo("任务列表", "mFileInfo=" + fileInfo);
                            if (item.get(i).mId == Long.parseLong(fileInfo.getId())) {
                                item.get(i).mStatus = fileInfo.getDownloadStatus();
                                // Percent done is location over size in double, times 100,
                                // truncated; for example 512 of 2048 bytes gives 0.25 and so 25.
                                // The payload 1 passed to notifyItemChanged lets the adapter do a
                                // partial bind.
                                int progress = (int) ((float) (fileInfo.getDownloadLocation() * 1.0 / fileInfo.getSize()) * 100.0F);
                                item.get(i).mProgress = progress;
                                downloadAdapter.notifyItemChanged(i, 1);
                                return;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else if ("install_fail_action".equals(action)) {
                Logger.logInfo("换断网下载", "安装包异常的广播回调");
                // A failed install rebuilds all rows: the list is cleared and refilled by
                // loadItems, whose detail replies arrive later and are handed to the adapter again
                // by the last callback.
                items.clear();
                loadItems();
                downloadAdapter.setItems(items);
                downloadAdapter.refresh();
            }
        }
    };

    /**
     * Wired to the activity's about icon in onShown.
     */
    private void scrollToTop(View mView) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    public static DownloadingFragment newInstance() {
        return new DownloadingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Receivers are registered first, using the context stored in onCreate.
        registerReceivers();
        recyclerView = findView(R.id.rv_app);
        findView(R.id.back_ground);
        titleText = findView(R.id.txt_title);
        titleText.setText(getResources().getText(R.string.menu_task));
        titleText.setSelected(true);
        tipText = findView(R.id.txt_tip);
        Logger.logInfo("任务列表", "mTxtTip.getVisibility()=" + tipText.getVisibility());
        tipText.setText(R.string.txt_braceletNotFound);
        refreshLayout = findView(R.id.smartRefreshLayout);
        scrollView = findView(R.id.nestedScrollView);
        barView = findView(R.id.barView);
        // Pull refresh and load more are off, but over-scroll drag stays on, so the list still
        // bounces back over the 2000 ms rebound.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(context);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.smart_refresh_header_view_text_size));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(context);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.smart_refresh_header_view_text_size));
        refreshLayout.setRefreshFooter(footer);
        // barView is given both scroll containers and starts fully transparent.
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        barView.setAlpha(0f);

        // On every scroll, each row on screen is scaled and faded by how far it passes the top or
        // bottom edge, allowing 3/5 of a row height first. For a 100 px row the allowance is 300 /
        // 5 = 60 px.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nsv, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            barView.invalidate();
            // 获取可见区域的高度
            int visibleHeight = scrollView.getHeight();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {    // 遍历屏幕中显示的所有子view
                View child = recyclerView.getChildAt(i);
                int[] location = new int[2];
                child.getLocationInWindow(location);
                // Row top y is in window coordinates and is compared with the scroll view's own
                // height.
                final int viewVisibleHeight = location[1];
                int viewVisibleBottom = location[1] + child.getHeight();
                float scaleAlpha;
                float maxDisVisibleCenterScale = 1f;

                // Top case, 100 px row: the threshold is -60; a row at -80 gets -80 + 60 = -20, so
                // scaleAlpha = 1 - 0.2 = 0.8.
                if (viewVisibleHeight < -child.getHeight() * 3 / 5) {
                    // 超出顶部：按超出的比例缩小并淡出
                    int disToVisibleCenter = viewVisibleHeight + child.getHeight() * 3 / 5;
                    scaleAlpha = 1 + (float) disToVisibleCenter / (float) child.getHeight();
                    // Pivot at top center, so shrinking pulls the row toward its top edge.
                    child.setPivotX(child.getWidth() / 2);
                    child.setPivotY(0f);
                    child.setAlpha(scaleAlpha);
                    child.setScaleX(scaleAlpha);
                    child.setScaleY(scaleAlpha);
                } else if (viewVisibleBottom <= visibleHeight + child.getHeight() * 3 / 5) {
                    // 在可见范围内：恢复原状
                    child.setPivotX(child.getWidth() / 2);
                    // Rows inside both limits get full size and full opacity back, undoing earlier
                    // shrinking.
                    child.setPivotY(0f);
                    child.setScaleX(maxDisVisibleCenterScale);
                    child.setScaleY(maxDisVisibleCenterScale);
                    child.setAlpha(1f);
                } else {
                    // 超出底部：按超出的比例缩小并淡出
                    int disVisibleCenter = visibleHeight - viewVisibleHeight + child.getHeight() * 3 / 5;
                    // Bottom case, 100 px row in a 600 px view: rows pass this branch once the
                    // bottom exceeds 660. A row whose top is at 600 gets 600 - 600 + 60 = 60, so
                    // scaleAlpha is 0.6.
                    scaleAlpha = (float) disVisibleCenter / (float) child.getHeight();
                    child.setPivotX(child.getWidth() / 2);
                    child.setPivotY(0f);
                    child.setAlpha(scaleAlpha);
                    child.setScaleX(scaleAlpha);
                    child.setScaleY(scaleAlpha);
                }
            }
        });
        // Runs last, because loadItems writes to tipText, which must already be found.
        setupAdapter();
    }

    /**
     * Paired with unregisterReceivers in onDestroy.
     */
    public final void registerReceivers() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package-scheme URI, so the filter needs this scheme to match
        // them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
        IntentFilter downloadFilter = new IntentFilter();
        // The same action string is passed to addTask in this class, so tasks started here report
        // progress to downloadReceiver.
        downloadFilter.addAction("download_helper_download_action");
        downloadFilter.addAction("install_fail_action");
        context.registerReceiver(downloadReceiver, downloadFilter);
    }

    @Override
    public void onShown(boolean resumed) {
        super.onShown(resumed);
        bindKnobEncoder();
        MainActivity main = (MainActivity) getActivity();
        // 回到顶
        View scrollToTopButton = main.getAboutIcon();
        scrollToTopButton.setOnClickListener(viewv -> scrollToTop(viewv));
    }

    @Override
    public void onHiddenChanged(boolean hiding) {
        super.onHiddenChanged(hiding);
        if (!hiding) {
            bindKnobEncoder();
        }
    }

    /**
     * Points the activity's knob encoder at this scroll view; overscroll and scroll callbacks do
     * nothing, and any dispatched event turns the bar green.
     */
    public final void bindKnobEncoder() {
        MainActivity main = (MainActivity) getActivity();
        KnobEventEncoder encoder = main.getKnobEncoder();
        encoder.setScrollView(scrollView);
        encoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void overScrollEvent(int event, float velocity) {

            }

            @Override
            public void onScrollEvent(int direction) {
            }

            @Override
            public void dispatchEvent(int eventType, long elapsedTime, float[] gyroValue) {
                barView.setGreenColor(true);
            }
        });
    }

    /**
     * Deletes the first record with the installed package's name, removes the matching row, and
     * shows the empty tip 100 ms later if no rows are left.
     */
    public void onPackageAdded(String packageName) {
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).getPackageName().equals(packageName)) {
                fileDao.delete(fileInfos.get(i).getId());
                break;
            }
        }
        downloadAdapter.removeItemByPackage(packageName);
        if (downloadAdapter.getItemCount() <= 0) {
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipText.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Removed packages leave the list unchanged.
     */
    public void onPackageRemoved(String packageName) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        downloadManager = DownloadController.getInstance();
        fileDao = new DownloadInfoDao(context);
        fileInfos = new ArrayList<>();
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    /**
     * Resets the callback counter before any new requests, so the count starts fresh for this
     * load.
     */
    public final void loadItems() {
        fetchIndex = -1;
        fileInfos = fileDao.queryAll();
        if (fileInfos != null) {
            for (int i = 0; i < fileInfos.size(); i++) {
                PackageInfo packageInfo = null;
                try {
                    // A package that is not installed throws, leaving packageInfo null, so its
                    // record is kept.
                    packageInfo = context.getPackageManager().getPackageInfo(fileInfos.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    // An installed versionCode equal to the record's version means the download is
                    // already installed; i-- keeps the next record from being skipped after the
                    // removal.
                    if (packageInfo.versionCode == Integer.parseInt(fileInfos.get(i).getVersion())) {
                        // 已安装的应用不在更新列表里面
                        fileInfos.remove(i);
                        i--;
                    }
                }
            }
        }
        // The tip follows the filtered record count, before any detail has arrived.
        if (fileInfos == null || fileInfos.size() == 0) {
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
        if (fileInfos != null) {
            for (int m = 0; m < fileInfos.size(); m++) {
                // One detail request per record id; each reply is matched to its record by appid,
                // not by request order.
                MarketApi.getAppDetail(context, new ApiAsyncTask.ApiCallback() {
                    @Override
                    public void onSuccess(int errorCode, Object data) {
                        fetchIndex++;
                        HashMap<String, String> map = (HashMap<String, String>) data;
                        int pos = 0;
                        // 查找与返回的appid对应的下载记录
                        try {
                            // Linear search stops at the first record whose numeric id equals the
                            // reply's appid; a NumberFormatException ends the search at the
                            // current pos.
                            for (; pos < fileInfos.size()
                                    && Integer.parseInt(fileInfos.get(pos).getId()) != Integer.parseInt(map.get("appid")); pos++) {
                            }
                        } catch (NumberFormatException e) {
                        }

                        AppItem item = new AppItem();
                        item.mAppName = map.get("name");
                        item.mPackageName = map.get("packagename");
                        item.mKey = map.get("packagename");
                        item.mIcon = map.get("icon_url");
                        item.mId = Long.parseLong(map.get("appid"));
                        item.mStatus = fileInfos.get(pos).getDownloadStatus();
                        item.mInfo = map.get("desc");
                        item.mInfo2 = FileSizeFormatter.formatSize(fileInfos.get(pos).getSize());
                        item.mFilePath = fileInfos.get(pos).getFilePath();
                        item.mDownloadUrl = fileInfos.get(pos).getDownloadUrl();
                        item.mCurrentVersion = fileInfos.get(pos).getVersion();
                        item.mSize = String.valueOf(fileInfos.get(pos).getSize());
                        // Same percent formula as the download broadcast, taken from the stored
                        // location and size.
                        int progress = (int) ((float) (fileInfos.get(pos).getDownloadLocation() * 1.0 / fileInfos.get(pos).getSize()) * 100.0F);
                        item.mProgress = progress;
                        item.mfileMD5 = map.get("filemd5");
                        // Rows with an empty file path are left out but still counted toward
                        // fetchIndex.
                        if (!TextUtils.isEmpty(item.mFilePath)) {
                            items.add(item);
                        }
                        // For example, with 3 records the third callback raises fetchIndex from 1
                        // to 2, which equals 3 - 1, so the collected rows go to the adapter.
                        if (fetchIndex == fileInfos.size() - 1) {
                            if (downloadAdapter != null) {
                                Logger.logInfo("任务列表", "更新下载状态");
                                downloadAdapter.setItems(items);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, int errorMsg) {
                        // Failed requests also advance the counter, so the list is still handed
                        // over when some replies fail.
                        fetchIndex++;
                        if (fetchIndex == fileInfos.size() - 1 && downloadAdapter != null) {
                            downloadAdapter.setItems(items);
                        }
                    }
                }, fileInfos.get(m).getId());
            }
        }
        Logger.logInfo("任务列表", "listItem=" + items.toString());
    }

    /**
     * Records are loaded before the adapter exists; until the detail replies arrive the adapter
     * starts with whatever rows items holds. Item clicks and long clicks do nothing.
     */
    public final void setupAdapter() {
        loadItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        downloadAdapter = new DownloadAdapter(context, items, 1);
        downloadAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        downloadAdapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Taps on a row's progress button are routed to handleItemClick.
        downloadAdapter.setTouchListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View v, int position) {
                handleItemClick(v, position);
            }
        });
        // The cancel button records its position and opens the confirm dialog; removal happens
        // later in onEvent.
        downloadAdapter.setButtonClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                ConfirmOperationDialog cDialog = new ConfirmOperationDialog(context, getString(R.string.cancel_download));
                cDialog.show();
            }
        });
        recyclerView.setAdapter(downloadAdapter);
        downloadAdapter.refresh();
    }

    /**
     * The button's state picks the action: 0 starts a download, 1 pauses, 2 resumes, 3 installs,
     * and any other state does nothing. The tapped view must be a DownloadProgressButton.
     */
    public final void handleItemClick(View view, int position) {
        progressButton = (DownloadProgressButton) view;
        AppItem item = downloadAdapter.getItem(position);
        if (item == null) {
            return;
        }
        Logger.logInfo("任务列表", "item=" + item);
        Logger.logInfo("任务列表", "item.mId=" + item.mId);
        Logger.logInfo("任务列表", "item.mDownloadUrl=" + item.mDownloadUrl);
        Logger.logInfo("任务列表", "item.mFilePath=" + item.mFilePath);
        Logger.logInfo("任务列表", "mMyProgressView.getState()=" + progressButton.getState());
        if (progressButton.getState() == 0) {
            startDownload(item);
            return;
        } else if (progressButton.getState() == 2) {
            Logger.logInfo("任务列表", "进入恢复下载");
            // On a non-WiFi network, resuming first asks the user; the positive button queues and
            // submits on its own, and the return skips the shared submit below.
            if (!NetworkType.isWifi(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.datanetwork)
                        .setMessage("当前为非WIFI网络，是否继续下载？")
                        .setPositiveButton(R.string.downloadDialog_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.logInfo("换断网下载", "用户选择继续下载");
                                // A null size is passed as 0; otherwise the stored size string is
                                // parsed.
                                downloadManager.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_download_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                                        item.mAppName, item.mSize == null ? 0 : Long.parseLong(item.mSize));
                                downloadManager.submit(context);
                            }
                        });
                builder.setNegativeButton(R.string.button_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logInfo("换断网下载", "用户选择取消下载");
                    }
                });
                builder.show();
                return;
            }
            downloadManager.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_download_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                    item.mAppName, item.mSize == null ? 0 : Long.parseLong(item.mSize));
        } else if (progressButton.getState() == 1) {
            Logger.logInfo("任务列表", "进入暂停下载");
            // Pausing sends the same task fields with size 0.
            downloadManager.pauseTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_download_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                    item.mAppName, 0);
        } else {
            // Installing checks that a file path exists, then verifies the APK against the row's
            // MD5 before installing.
            if (progressButton.getState() == 3) {
                if (!TextUtils.isEmpty(item.mFilePath)) {
                    AppUtils.installVerifiedApk(context, new File(item.mFilePath), item.mfileMD5, item.mAppName);
                } else {
                    AppUtils.showToast(context, getString(R.string.file_not_exist), false);
                }
            }
            return;
        }
        // Shared submit for a WiFi resume and for a pause.
        downloadManager.submit(context);
    }

    /**
     * On WiFi the task is queued, submitted and confirmed by toast right away; otherwise a dialog
     * asks first, and ignoring it queues nothing.
     */
    public final void startDownload(AppItem item) {
        if (item == null) {
            return;
        }
        if (NetworkType.isWifi(context)) {
            // 执行下载
            downloadManager.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_download_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                    item.mAppName, item.mSize == null ? 0 : Long.parseLong(item.mSize));
            downloadManager.submit(context);
            AppUtils.showToast(context, context.getString(R.string.task_added), false);
            return;
        }
        // 弹窗询问继续下载
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.datanetwork)
                .setMessage("当前为非WIFI网络，是否继续下载？")
                .setPositiveButton(R.string.downloadDialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logInfo("换断网下载", "用户选择继续下载");
                        downloadManager.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_download_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                                item.mAppName, item.mSize == null ? 0 : Long.parseLong(item.mSize));
                        downloadManager.submit(context);
                        AppUtils.showToast(context, context.getString(R.string.task_added), false);
                    }
                });
        builder.setNegativeButton(R.string.button_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logInfo("换断网下载", "用户选择取消下载");
            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfirmEvent event) {
        removeItem(selectedPosition);
    }

    /**
     * Cancelling deletes the partial file, stops the task, drops the database record and row, and
     * notifies other EventBus subscribers.
     */
    public void removeItem(int position) {
        AppItem item = downloadAdapter.getItem(position);
        if (item == null) {
            return;
        }
        Logger.logInfo("任务列表", "item.mFilePath=" + item.mFilePath);
        File file = new File(item.mFilePath);
        if (file.exists()) {
            file.delete();
        }
        Logger.logInfo("任务列表", "item=" + item.toString());

        final DownloadController downloadManager = DownloadController.getInstance();
        // Stops the task with the delete action string, not the progress action that
        // downloadReceiver listens for.
        downloadManager.pauseTask(item.mId, item.mDownloadUrl, new File(item.mFilePath), "download_helper_delete_action", item.mPackageName, item.mCurrentVersion, item.mfileMD5,
                item.mAppName, 0);
        downloadManager.submit(context);

        // The long id is cast to int and turned into a string to match the string ids the DAO
        // stores.
        fileDao.delete(Integer.toString((int) item.mId));
        if (items != null && items.size() > 0) {
            items.remove(item);
        }
        downloadAdapter.setItems(items);
        // Clears any scale and fade left by the scroll effect on rows still on screen.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final View child = recyclerView.getChildAt(i);
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
        Logger.logInfo("任务列表", "mAdapter.getItemCount()=" + downloadAdapter.getItemCount());
        // Same 100 ms delayed empty tip as onPackageAdded.
        if (downloadAdapter.getItemCount() <= 0) {
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipText.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
        // Lets other subscribers react to the removal.
        EventBus.getDefault().post(new ItemRemovedEvent());
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in initView and onCreate.
        super.onDestroy();
        unregisterReceivers();
        EventBus.getDefault().unregister(this);
    }

    public final void unregisterReceivers() {
        // Both receivers must still be registered here, or unregisterReceiver throws.
        context.unregisterReceiver(packageReceiver);
        context.unregisterReceiver(downloadReceiver);
    }
}

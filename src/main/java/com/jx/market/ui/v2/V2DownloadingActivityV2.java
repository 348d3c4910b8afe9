/*
 * Lists the stored download tasks, lets the user start, pause, resume, install or delete each one,
 * and keeps the rows in step with download and package broadcasts. onCreate binds the views, then
 * setupRecyclerView calls loadItems, which reads tasks from the DAO, drops those whose installed
 * version code equals the stored version, and requests details for each remaining task. The detail
 * callbacks build AppItem rows into appItems and hand that list to the adapter once a static
 * counter shows that every response has arrived. A row button's state picks the DownloadController
 * call, and each addTask or pauseTask here is followed by submit. Deletion goes through a confirm
 * screen whose ConfirmEvent reaches onEvent, and the two receivers registered in onCreate are
 * removed in onDestroy.
 */
package com.jx.market.ui.v2;

import com.yaoxiaowen.download.db.DownloadInfoDao;

import com.yaoxiaowen.download.DownloadController;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.DownloadAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.ConfirmOperationActivity;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.view.DownloadProgressButton;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.market.api.MarketApi;
import app.device.AppInstallRecords;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.device.Logger;
import app.jx.market.ui.event.ConfirmEvent;
import app.ui.confirm.ViewSnapshot;
import app.update.util.MainHandler;
import graphics.blur.BlurHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载列表界面
 */
public class V2DownloadingActivityV2 extends BaseActivity implements Observer {
    public RecyclerView recyclerView;
    public View closeButton;
    public TextView titleText;
    public TextView tipText;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public TitleBar titleBar;
    public ImageView backIcon;
    public BarView barView;
    /**
     * Backing list of rows. Detail callbacks fill it, deleteItem removes from it, and the
     * install-failure broadcast clears it before reloading; the adapter is built over this same
     * list instance.
     */
    public ArrayList<AppItem> appItems = new ArrayList<>();
    /**
     * The button of the row last pressed, set on each call to onDownloadButtonClick.
     */
    public DownloadProgressButton progressButton;
    // 广播接收器，监听包操作
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early once the activity is finishing or destroyed, because the handlers
            // below touch the adapter and views.
            if (isFinishing() || isDestroyed()) return;

            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            AppInstallRecords.removeUpgradeRecord(V2DownloadingActivityV2.this, packageName);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                AppInstallRecords.removeUpgradeRecord(V2DownloadingActivityV2.this, packageName);
            }
        }
    };

    /**
     * Deletes from the DAO only the first stored task with this package name, because the loop
     * stops at the first match. It then drops matching rows from the adapter. fileInfos holds the
     * list left after the version filtering in loadItems, so a task pruned there is not deleted
     * here.
     */
    public void onPackageAdded(String packageName) {
        for (int i=0;i<fileInfos.size();i++){
            if(fileInfos.get(i).getPackageName().equals(packageName)){
                fileInfoStore.delete(fileInfos.get(i).getId());
                break;
            }
        }
        mAdapter.removeItemByPackage(packageName);
        // When the list becomes empty, the empty-list tip is shown after a 100 ms delay on the
        // main handler.
        if (mAdapter.getItemCount() <= 0) {
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTipTextOf(V2DownloadingActivityV2.this).setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Called from onEvent with clickedPosition; returns if the adapter has no item there. Steps:
     * delete the downloaded file; pause the task under the delete action string with size 0 and
     * submit it; remove the DAO record; drop the row from appItems; re-apply the list to the
     * adapter.
     */
    public void deleteItem(int position){
        AppItem item = mAdapter.getItem(position);
        if (item == null) return;
        Logger.logInfo("任务列表","item.mFilePath="+item.mFilePath);
        File file=new File(item.mFilePath);
        if(file.exists()){
            file.delete();
        }

        Logger.logInfo("任务列表","item="+item.toString());
        DownloadController controller = DownloadController.getInstance();
        controller.pauseTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                "download_helper_delete_action",item.mPackageName,item.mCurrentVersion,item.mfileMD5, item.mAppName, 0);
        controller.submit(this);
        // The DAO key is the id narrowed to int and rendered as a string, so mId 1234 deletes
        // record "1234".
        fileInfoStore.delete(Integer.toString((int)(item.mId)));

        //应用数据刷新
        if(appItems != null && appItems.size()>0){
            // remove relies on AppItem.equals, so the row disappears only if appItems holds an
            // equal entry.
            appItems.remove(item);
        }
        mAdapter.setItems(appItems);
        // Clears any shrink and fade that applyScrollScale left on the visible rows, so views
        // rebound to other rows after the list changes start at full size and opacity.
        for(int i=0;i<recyclerView.getChildCount();i++){
            View view = recyclerView.getChildAt(i);
            view.setAlpha(1);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        Logger.logInfo("任务列表","mAdapter.getItemCount()="+mAdapter.getItemCount());
        if(mAdapter.getItemCount()<=0){
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTipTextOf(V2DownloadingActivityV2.this).setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }
    /**
     * Empty body. A removal broadcast therefore only clears the upgrade record in packageReceiver.
     */
    public void onPackageRemoved(String packageName) {
    }

    /**
     * Handles progress updates and install failures, registered as not exported in
     * registerReceivers.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            if (isFinishing() || isDestroyed()) return;
            String action = intent.getAction();
            // For each adapter row at index i, reads the FileInfo extra stored under the string
            // form of appItems' id at the same index. The first extra whose id equals the adapter
            // row's mId has its status and percentage copied into the row, that row is notified
            // with payload 1, and the loop stops.
            if ("download_helper_download_action".equals(action)) {
                ArrayList<AppItem> listItems = getAdapterOf(V2DownloadingActivityV2.this).getItems();
                int i=0;
                for(i=0;i<listItems.size();i++){
                    V2DownloadingActivityV2.setCurrentFileInfo(V2DownloadingActivityV2.this, (FileInfo) intent.getSerializableExtra(String.valueOf(getAppItemsOf(V2DownloadingActivityV2.this).get(i).mId)));
                    if(null != getCurrentFileInfoOf(V2DownloadingActivityV2.this)){
                        Logger.logInfo("任务列表", "mFileInfo=" + getCurrentFileInfoOf(V2DownloadingActivityV2.this));
                        if(listItems.get(i).mId ==Long.parseLong(getCurrentFileInfoOf(V2DownloadingActivityV2.this).getId())){
                            listItems.get(i).mStatus=getCurrentFileInfoOf(V2DownloadingActivityV2.this).getDownloadStatus();
                            // Percentage is the downloaded bytes over the total size. For example,
                            // 30 of 120 bytes gives 0.25, so 25.
                            float ff=(float)(getCurrentFileInfoOf(V2DownloadingActivityV2.this).getDownloadLocation()*1.0/getCurrentFileInfoOf(V2DownloadingActivityV2.this).getSize());
                            int progress=(int) (ff* 100);
                            listItems.get(i).mProgress=progress;
                            getAdapterOf(V2DownloadingActivityV2.this).notifyItemChanged(i,1);
                            break;
                        }

                    }
                }
            }else if("install_fail_action".equals(action)){
                Logger.logInfo("换断网下载","安装包异常的广播回调");
                getAppItemsOf(V2DownloadingActivityV2.this).clear();
                V2DownloadingActivityV2.reloadItems(V2DownloadingActivityV2.this);
                getAdapterOf(V2DownloadingActivityV2.this).setItems(getAppItemsOf(V2DownloadingActivityV2.this));
                getAdapterOf(V2DownloadingActivityV2.this).refresh();
            }

        }
    };

    /**
     * This and the static accessors below let the anonymous receivers and callbacks read and write
     * instance fields through an explicit activity reference.
     */
    public static DownloadAdapter getAdapterOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.mAdapter;
    }

    /**
     * Assigned in setupRecyclerView after loadItems has already started its requests, so the
     * detail callbacks check it for null.
     */
    public DownloadAdapter mAdapter;

    public static FileInfo getCurrentFileInfoOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.currentFileInfo;
    }

    public static ArrayList<FileInfo> getFileInfosOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.fileInfos;
    }

    public DownloadController downloader;
    /**
     * Scratch slot for the FileInfo read from the latest progress broadcast. It is overwritten for
     * each row checked, with null when that row's extra is absent.
     */
    public FileInfo currentFileInfo;

    /**
     * Stores the value and returns it, so the caller can set and test in one expression.
     */
    public static FileInfo setCurrentFileInfo(V2DownloadingActivityV2 v2DownloadingActivity, FileInfo fileInfo) {
        v2DownloadingActivity.currentFileInfo = fileInfo;
        return v2DownloadingActivity.currentFileInfo;
    }

    /**
     * Stored tasks left after the version filtering in loadItems; the detail callbacks look up
     * index j here. Each loadItems call replaces it.
     */
    public ArrayList<FileInfo> fileInfos;
    /**
     * DAO over stored download records, keyed by task id strings.
     */
    public DownloadInfoDao fileInfoStore;

    public static ArrayList<AppItem> getAppItemsOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.appItems;
    }

    public static void reloadItems(V2DownloadingActivityV2 v2DownloadingActivity) {
        v2DownloadingActivity.loadItems();
    }

    /**
     * Routes a row's child touch to onDownloadButtonClick.
     */
    public static void onItemActionClick(V2DownloadingActivityV2 v2DownloadingActivity, View view, int position) {
        v2DownloadingActivity.onDownloadButtonClick(view, position);
    }

    /**
     * Position of the row whose delete button was pressed last. It is read later, when the
     * ConfirmEvent arrives.
     */
    public int clickedPosition;

    public static int setClickedPosition(V2DownloadingActivityV2 v2DownloadingActivity, int position) {
        v2DownloadingActivity.clickedPosition = position;
        return v2DownloadingActivity.clickedPosition;
    }
    public static DownloadController getDownloaderOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.downloader;
    }

    public static TextView getTipTextOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.tipText;
    }

    public static Context getContextOf(V2DownloadingActivityV2 v2DownloadingActivity) {
        return v2DownloadingActivity.context;
    }

    /**
     * Static count of detail responses for the current loadItems run. It is shared by every
     * instance of this screen and reset by loadItems.
     */
    public static int pendingLoads = -1;
    public Context context;

    public static int getPendingLoads() {
        return pendingLoads;
    }

    /**
     * Post-increment, so this returns the value from before the increment. The callers ignore it
     * and read getPendingLoads afterwards.
     */
    public static int incrementPendingLoads() {
        return pendingLoads++;
    }

    /**
     * loadItems runs before the adapter exists so its requests start first; the adapter then wraps
     * the same appItems list. Item click and long-click handlers are empty. Child clicks drive
     * download actions, and the separate button listener starts the delete confirmation.
     */
    public final void setupRecyclerView() {
        loadItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DownloadAdapter(this, appItems, 1);
        mAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });
        mAdapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int pos) {

            }
        });
        mAdapter.setTouchListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View v, int position) {
                onItemActionClick(V2DownloadingActivityV2.this, v, position);
            }
        });

        mAdapter.setButtonClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The position is saved now because the delete itself happens later, in onEvent,
                // when the confirmation comes back.
                V2DownloadingActivityV2.setClickedPosition(V2DownloadingActivityV2.this, pos);

                // 截取当前界面并做模糊处理
                Bitmap bmp = ViewSnapshot.capture(getWindow().getDecorView().getRootView());
                BlurHelper.getInstance().blur(bmp, 25);
                EventBus.getDefault().postSticky(bmp);

                Intent intent = new Intent(V2DownloadingActivityV2.this, ConfirmOperationActivity.class);
                // The "option" extra carries the delete prompt text shown by the confirm screen.
                intent.putExtra("option", getString(R.string.delete_downloaded_down));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.refresh();
    }

    /**
     * Binds views from whichever layout onCreate chose. The refresh layout has refresh and
     * load-more disabled but over-scroll drag enabled, so the list still bounces with a 2000 ms
     * rebound. Circle users get a MyV indicator driven by scroll position and content height.
     * Other users get a BarView tied to the scroll view and per-row scaling on scroll.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.rv_item_list);
        closeButton = findViewById(R.id.iv_action_close);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.v2_title_download_already));
        titleText.setSelected(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipText = findViewById(R.id.tv_download_list_empty_tip);
        Logger.logInfo("任务列表", "mTxtTip.getVisibility()=" + tipText.getVisibility());
        tipText.setText(R.string.download_list_view_empty_text_tip);

        refreshLayout = findViewById(R.id.download_list_refreshLayout);
        scrollView = findViewById(R.id.nsv_frame);

        titleBar=findViewById(R.id.titleBar4);
        backIcon=findViewById(R.id.btn_back);
        barView = findViewById(R.id.ac_top_bar_view);


        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader classicsHeader=new ClassicsHeader(this);
        // Header and footer title sizes are given in pixels from the dp_50 dimension resource.
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_50));
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter=new ClassicsFooter(this);
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_50));
        refreshLayout.setRefreshFooter(classicsFooter);

        knobEncoder.setScrollView(scrollView);

        backIcon.setOnTouchListener(new ScaleTouechListener());
        // The back icon goes through onBackPressed, so any back handling in this activity or its
        // base class also applies.
        backIcon.setOnClickListener(v -> goBack(v));

        if (MyApplication.getInstance().isCircleUser()) {
            titleBar.setTitle(getString(R.string.v2_title_download_already));
            MyV scrollProgressView = findViewById(R.id.id_scroll_progress);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            LinearLayout ll_view = findViewById(R.id.linearBase);

            scrollProgressView.setIsEncoder(false);
            scrollProgressView.setActivity(this);
            scrollProgressView.setCount(1);

            // Runs before every draw; updateHeightOnPreDraw returns true each time, so no frame is
            // cancelled.
            ll_view.getViewTreeObserver().addOnPreDrawListener(() -> updateHeightOnPreDraw(ll_view, scrollProgressView));
            // Returning false leaves the touch to the scroll view, so scrolling still works while
            // the flag is reset.
            scrollView.setOnTouchListener((v, event) ->{
                if (null != scrollProgressView) {
                    scrollProgressView.setIsEncoder(false);
                }

                return false;
            });
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (null != scrollProgressView) {
                        scrollProgressView.setScrollViewMYscroll(scrollY);
                    }
                }
            });
        } else {
            titleBar.setLeftTitle(getString(R.string.v2_title_download_already));
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
            // Each scroll step rescales the visible rows and redraws the bar.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)(v,scrollX,scrollY,oldScrollX,oldScrollY) -> {
                applyScrollScale(v,scrollX,scrollY,oldScrollX,oldScrollY);
            });
        }
    }
    public int lastMeasuredHeight = 0;
    /**
     * Feeds the indicator the content height minus 80. The first call records the height; later
     * calls pass it on only when it differs from the last recorded value. For example, a measured
     * 1200 sends 1120, and a later 1200 sends nothing.
     */
    private boolean updateHeightOnPreDraw(LinearLayout ll_view, MyV scrollProgressView) {
        int measuredHeight = ll_view.getMeasuredHeight();
        if (lastMeasuredHeight == 0) {
            lastMeasuredHeight = measuredHeight;

            if (null != scrollProgressView) {
                measuredHeight -= 80;
                scrollProgressView.setTotalHeight(measuredHeight);
            }

            return true;
        }
        if (lastMeasuredHeight == measuredHeight) {
            return true;
        }
        lastMeasuredHeight = measuredHeight;

        if (null != scrollProgressView) {
            measuredHeight -= 80;
            scrollProgressView.setTotalHeight(measuredHeight);
        }

        return true;
    }

    private void goBack(View view) {
        this.onBackPressed();
    }

    /**
     * Button state selects the action: 0 starts through startDownload, 2 resumes, 1 pauses, 3
     * installs the downloaded file, and any other state does nothing. Resume and pause share the
     * submit at the end. A null mSize is sent as size 0; otherwise it is parsed, so "52428800"
     * becomes 52428800.
     */
    public final void onDownloadButtonClick(View view, int position) {
        progressButton = (DownloadProgressButton) view;
        final AppItem item = mAdapter.getItem(position);
        if (item == null) return;
        Logger.logInfo("任务列表", "item=" + item);
        Logger.logInfo("任务列表", "item.mId=" + item.mId);
        Logger.logInfo("任务列表", "item.mDownloadUrl=" + item.mDownloadUrl);
        Logger.logInfo("任务列表", "item.mFilePath=" + item.mFilePath);

        Logger.logInfo("任务列表", "mMyProgressView.getState()=" + progressButton.getState());
        if (progressButton.getState() == 0) {
            startDownload(item);
        } else {
            DownloadController controller = null;
            if (progressButton.getState() == 2) {
                Logger.logInfo("任务列表", "进入恢复下载");
                // Off Wi-Fi, resume waits for the user; the positive button queues and submits the
                // task itself.
                if(!NetworkType.isWifi(context)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.non_wifi_hint_title).setMessage("当前为非WIFI网络，是否继续下载？")
                            .setPositiveButton(R.string.btn_air_mode, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Logger.logInfo("换断网下载", "用户选择继续下载");
                                    DownloadController controller = getDownloaderOf(V2DownloadingActivityV2.this);
                                    controller.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                                            "download_helper_download_action", item.mPackageName,item.mCurrentVersion,item.mfileMD5, item.mAppName,item.mSize==null?0L: Long.parseLong(item.mSize));
                                    controller.submit(V2DownloadingActivityV2.this);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Logger.logInfo("换断网下载", "用户选择取消下载");
                                }
                            });
                    builder.show();
                    // Returns so the shared submit below does not run, since controller is still
                    // null on this path and the task is only queued if the user agrees.
                    return;
                }else {
                    controller = downloader;
                    controller.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                            "download_helper_download_action", item.mPackageName,item.mCurrentVersion,item.mfileMD5, item.mAppName,item.mSize==null?0L: Long.parseLong(item.mSize));
                }
            } else if (progressButton.getState() == 1) {
                Logger.logInfo("任务列表", "进入暂停下载");
                controller = downloader;
                controller.pauseTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                        "download_helper_download_action", item.mPackageName,item.mCurrentVersion,item.mfileMD5,item.mAppName,0);
            } else if (progressButton.getState() == 3) {
                // Installs only when a file path is stored, passing the expected MD5 and app name;
                // otherwise a not-found toast is shown. The return skips submit because no task
                // was queued.
                if (!TextUtils.isEmpty(item.mFilePath)) {
                    AppUtils.installVerifiedApk(context, new File(item.mFilePath), item.mfileMD5,item.mAppName);
                } else
                    AppUtils.showToast(context, getString(R.string.uninstall_file_not_found), false);
                return;
            } else {
                return;
            }
            controller.submit(V2DownloadingActivityV2.this);
        }
    }

    /**
     * The package filter needs the "package" data scheme, because package broadcasts carry a
     * package: URI and a filter without that scheme would not match them. The download receiver is
     * registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    public final void registerReceivers() {
        //apk安装状态广播接收
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        registerReceiver(packageReceiver, installFilter);

        //apk下载状态广播接收
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("download_helper_download_action");
        downloadFilter.addAction("install_fail_action");
        this.registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * On Wi-Fi the task is queued, submitted and announced with a toast at once. Otherwise the
     * same three steps run only from the dialog's positive button, and the negative button just
     * logs. A null item returns immediately.
     */
    public final void startDownload(AppItem item) {
        if (item == null) return;
        if(NetworkType.isWifi(context)){
            DownloadController controller = downloader;
            controller.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                    "download_helper_download_action", item.mPackageName,item.mCurrentVersion,item.mfileMD5, item.mAppName,item.mSize==null?0L: Long.parseLong(item.mSize));
            controller.submit(V2DownloadingActivityV2.this);
            AppUtils.showToast(context, context.getString(R.string.v2_toast_start_download), false);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.non_wifi_hint_title).setMessage("当前为非WIFI网络，是否继续下载？")
                    .setPositiveButton(R.string.btn_air_mode, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.logInfo("换断网下载", "用户选择继续下载");
                            DownloadController controller = getDownloaderOf(V2DownloadingActivityV2.this);
                            controller.addTask(item.mId, item.mDownloadUrl, new File(item.mFilePath),
                                    "download_helper_download_action", item.mPackageName,item.mCurrentVersion,item.mfileMD5, item.mAppName,item.mSize==null?0L: Long.parseLong(item.mSize));
                            controller.submit(V2DownloadingActivityV2.this);
                            AppUtils.showToast(getContextOf(V2DownloadingActivityV2.this), getContextOf(V2DownloadingActivityV2.this).getString(R.string.v2_toast_start_download), false);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.logInfo("换断网下载", "用户选择取消下载");
                        }
                    });
            builder.show();
        }
    }

    /**
     * Undoes both registrations from registerReceivers; it runs once, from onDestroy.
     */
    public final void unregisterReceivers() {
        unregisterReceiver(packageReceiver);
        unregisterReceiver(downloadReceiver);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The circle-user flag picks the layout, and initViews reads the same flag to decide which
        // of its views to wire.
        int layoutId = MyApplication.getInstance().isCircleUser() ? R.layout.v2_activity_download_list_circle : R.layout.v2_activity_download_list;
        setContentView(layoutId);

        EventBus.getDefault().register(this);

        // context, downloader, fileInfoStore and fileInfos must be set before setupRecyclerView,
        // because loadItems uses the DAO and context right away. initViews must run before it too,
        // since loadItems toggles tipText.
        context = this;
        downloader = DownloadController.getInstance();
        fileInfoStore = new DownloadInfoDao(context);
        fileInfos = new ArrayList<>();

        loadingDialog.show();
        // The loading dialog closes after a fixed 1500 ms, whether or not the detail responses
        // have arrived.
        MainHandler.getHandler().postDelayed(() -> dismissLoading(), 1500);

        initViews();
        setupRecyclerView();
        registerReceivers();

        MyApplication.getInstance().addActivity(V2DownloadingActivityV2.this);
        AnalyticsEvents.reportPageName(V2DownloadingActivityV2.this, "下载列表页面");


        Logger.logInfo("任务列表","mTxtTip.getVisibility()="+tipText.getVisibility());

        // The window slides in from the end edge and back out over 300 ms.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.END);//进入方向为右侧
        slide.setDuration(300);
        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Receivers and the EventBus subscription are removed before the base class finishes
        // destruction.
        unregisterReceivers();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Any ConfirmEvent posted while this activity is registered
     * deletes the row at clickedPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfirmEvent event) {
        deleteItem(clickedPosition);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Appends to appItems without clearing it first, so callers wanting a fresh list clear it
     * beforehand. Each remaining stored task gets one detail request keyed by its id, and rows are
     * built only in the callbacks. The tip visibility set here reflects the stored tasks, not the
     * rows built later.
     */
    public final void loadItems() {
        // Reset to -1 so that after the first detail response the counter reads 0. With
        // three stored tasks it reads 2 after the third response, which matches size() - 1 and
        // triggers the single adapter update below. The field is static, so every instance of this
        // screen shares it.
        pendingLoads = -1;
        // Replaces fileInfos; the null checks below cover a null result from the query.
        fileInfos = fileInfoStore.queryAll();
        PackageInfo packageInfo = null;
        if(fileInfos!=null){
            for(int i=0;i<fileInfos.size();i++){
                try {
                    // An uninstalled package throws NameNotFoundException, leaves packageInfo
                    // null, and keeps the task.
                    packageInfo = getPackageManager().getPackageInfo(fileInfos.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
                if(packageInfo!=null){
                    // The stored version string is parsed as an int and compared with the
                    // installed version code; a match means the download is already installed, so
                    // the task is dropped. i-- rechecks the same index after removal, so with [A,
                    // B] and A removed, B is checked next at index 0.
                    if(packageInfo.versionCode==Integer.parseInt(fileInfos.get(i).getVersion())){
                        fileInfos.remove(i);
                        i--;
                    }
                }
            }
        }

        if (fileInfos == null || fileInfos.size() == 0) {
            tipText.setVisibility(View.VISIBLE);
        } else
            tipText.setVisibility(View.GONE);

        if (fileInfos != null) {
            for (int i = 0; i < fileInfos.size(); i++) {
                // Responses may return in any order, so each callback finds its task by id instead
                // of by loop index.
                MarketApi.getAppDetail(context, new ApiAsyncTask.ApiCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int method, Object rets) {
                        // Every response, successful or not, advances the counter, so the adapter
                        // update at the end waits for as many responses as there are stored tasks.
                        V2DownloadingActivityV2.incrementPendingLoads();
                        HashMap<String, Object> map = (HashMap<String, Object>) rets;
                        int j = 0;
                        try {
                            // Advances j to the first task whose id equals the response's appid,
                            // both parsed as ints, so "007" and "7" match.
                            while (j < getFileInfosOf(V2DownloadingActivityV2.this).size() &&
                                    Integer.parseInt(getFileInfosOf(V2DownloadingActivityV2.this).get(j).getId()) != Integer.parseInt((String) map.get("appid")))
                                j++;
                        } catch (NumberFormatException e) {

                        }
                        AppItem item = new AppItem();
                        item.mAppName = (String) map.get("name");
                        item.mPackageName = (String) map.get("packagename");
                        // mKey is set to the package name as well.
                        item.mKey = (String) map.get("packagename");
                        item.mIcon = map.get("icon_url");
                        item.mId = Long.parseLong((String) map.get("appid"));
                        item.mStatus = getFileInfosOf(V2DownloadingActivityV2.this).get(j).getDownloadStatus();
                        item.mInfo = (String) map.get("desc");
                        item.mInfo2 = FileSizeFormatter.formatSize(getFileInfosOf(V2DownloadingActivityV2.this).get(j).getSize());
                        item.mFilePath = getFileInfosOf(V2DownloadingActivityV2.this).get(j).getFilePath();
                        item.mDownloadUrl = getFileInfosOf(V2DownloadingActivityV2.this).get(j).getDownloadUrl();
                        item.mCurrentVersion=getFileInfosOf(V2DownloadingActivityV2.this).get(j).getVersion();
                        item.mSize=String.valueOf(getFileInfosOf(V2DownloadingActivityV2.this).get(j).getSize());
                        // Same percentage rule as the broadcast handler: 60 of 240 bytes gives 25.
                        float ff=(float)(getFileInfosOf(V2DownloadingActivityV2.this).get(j).getDownloadLocation()*1.0/ getFileInfosOf(V2DownloadingActivityV2.this).get(j).getSize());
                        item.mProgress =(int)(ff* 100);
                        item.mfileMD5=(String)map.get("filemd5");
                        // Only tasks with a stored file path become rows.
                        if (!TextUtils.isEmpty(item.mFilePath))
                            getAppItemsOf(V2DownloadingActivityV2.this).add(item);

                        // Only the response that brings the counter to size() - 1 pushes appItems
                        // to the adapter; earlier responses add rows without an adapter update.
                        // The size is read when the response arrives.
                        if (getPendingLoads() == getFileInfosOf(V2DownloadingActivityV2.this).size() - 1) {
                            if (getAdapterOf(V2DownloadingActivityV2.this) != null) {
                                Logger.logInfo("任务列表", "更新下载状态");
                                getAdapterOf(V2DownloadingActivityV2.this).setItems(getAppItemsOf(V2DownloadingActivityV2.this));
                            }
                        }
                    }

                    @Override
                    public void onError(int method, int errcode) {
                        V2DownloadingActivityV2.incrementPendingLoads();
                        if (getPendingLoads() == getFileInfosOf(V2DownloadingActivityV2.this).size() - 1
                                && getAdapterOf(V2DownloadingActivityV2.this) != null) {
                            getAdapterOf(V2DownloadingActivityV2.this).setItems(getAppItemsOf(V2DownloadingActivityV2.this));
                        }
                    }
                }, fileInfos.get(i).getId());
            }
        }

        Logger.logInfo("任务列表", "listItem=" + appItems.toString());
    }
    /**
     * For each visible row, the row's window Y decides its size and opacity, with the pivot at the
     * top centre so the top edge stays fixed. Rows past three fifths of their height above the
     * top, or the mirror case at the bottom, shrink and fade; all others reset to 1. The height
     * used is the scroll view field, not the parameter of the same name.
     */
    private void applyScrollScale(NestedScrollView scrollView,int scrollX,int scrollY,int oldScrollX,int oldScrollY){
        //通知控件绘制
        barView.invalidate();

        //每个可见子项都有自己的缩放比例
        int sh= this.scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            //取出当前位置上的item
            View item = recyclerView.getChildAt(i);
            int[] pos = new int[2];
            item.getLocationInWindow(pos);
            int topY = pos[1]; //顶部
            float scale;
            // Top case, with height 200: 200*3/5 is 120 in int math, so the threshold is -120. At
            // topY -150 the ratio is (-150+120)/200 = -0.15, giving scale 0.85.
            if (topY < -item.getHeight() * 3 / 5) {
                //说明在屏幕外  top越小 缩放比例越小 直至为0
                float totalHeight = item.getHeight() * 3 / 5;
                float ratio = (topY + totalHeight ) / item.getHeight();
                scale =  1.0f + ratio;

            }else if(topY+item.getHeight()>sh+item.getHeight() * 3 / 5){
                float totalHeight = sh-topY+item.getHeight() * 3 / 5;
                float ratio = totalHeight /item.getHeight()  ;
                scale =  ratio;
            } else {
                //说明是中部可见的item
                item.setPivotX(item.getWidth()/2);
                item.setPivotY(0);
                float alpha=1.0f;
                item.setAlpha(alpha);
                item.setScaleX(alpha);
                item.setScaleY(alpha);
                continue;
            }
            //设置缩放比例
            item.setPivotX(item.getWidth()/2);
            item.setPivotY(0);
            // Opacity follows the scale value, so a row at 0.85 size is also 85 percent opaque.
            item.setAlpha(scale);
            item.setScaleX(scale);
            item.setScaleY(scale);

        }
    }

}

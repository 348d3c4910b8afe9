/*
 * Shows a paged list of apps for one category, fetched through MarketApi.getCustomApps with this
 * fragment as the ApiCallback, and lets the user open a sliding detail panel or download, pause,
 * resume, install or launch each entry. Before each list fetch, loadInstalledPackages takes a
 * snapshot of installed package names, upgrade records and stored download records. onSuccess for
 * request code 10 merges that snapshot into each product map as app_status, filePath,
 * downloadStatus and progress before the adapter shows it. Three broadcast receivers are
 * registered in initData and unregistered in onDestroy; they keep the maps and buttons current as
 * downloads progress, packages are installed or removed and connectivity returns. pageNum carries
 * the server's next_page between fetches, and isRefresh decides whether a fetched page replaces or
 * extends the list.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.tu.loadingdialog.LoadingDailog;
import com.jx.chargelib.Charge;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yaoxiaowen.download.FileInfo;

import androidx.fragment.app.FragmentTransaction;

import app.internal.charge.PurchaseCallback;
import app.market.api.HttpClientHolder;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.Logger;
import app.device.PackageUtils;
import app.jx.market.ui.event.DetailsEvent;
import app.jx.market.ui.event.GreenTintEvent;
import app.jx.market.ui.event.CategoryDetailsEvent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.apache.http.HttpHost;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import net.center.blurview.ShapeBlurView;

public class CustomAppsFragment extends BaseFragment implements ApiAsyncTask.ApiCallback {

    /**
     * Milliseconds shared by the opening animation in showProductDetail and the closing one in
     * onEvent(DetailsEvent), so the list's scale and the panel's slide finish together in both
     * directions.
     */
    public static final int ANIM_DURATION = 600;
    /**
     * 上下文
     */
    public Context context;
    /**
     * Made visible when initData or networkReceiver finds no usable network, and hidden again by
     * networkReceiver once a network is back.
     */
    public LinearLayout networkTipLayout;
    /**
     * 应用列表
     */
    public SwipeMenuRecyclerView recyclerView;
    public HomeRecyclerAdapter adapter;
    /**
     * 当前页码
     */
    public int pageNum = 1;
    public SmartRefreshLayout refreshLayout;
    /**
     * Made visible when a detail panel opens and hidden only at the end of the closing animation,
     * so it covers the list for the whole transition.
     */
    public ShapeBlurView blurView;
    /**
     * Hosts the ProductDetailFragment. It is parked one screen width to the right and slides to
     * translationX 0 to show; on close it slides back out.
     */
    public FrameLayout detailsContainer;

    // 遥控器协议
    public KnobEventEncoder knobEventEncoder;

    /**
     * 分类id
     */
    public int cateId = 0;

    public NestedScrollView scrollView;
    public BarView barView;
    /**
     * 应用分类名称
     */
    public String cateName = "";
    /**
     * Entry whose download button was pressed last. onSuccess for request codes 7 and 17 reads it,
     * so it must be set before those responses arrive; onDownload sets it on every button press.
     */
    public HashMap<String, Object> item;
    /**
     * Read from the arguments. Values 2 and 3 choose which MainActivity detail entry and title are
     * used; any other value still opens the panel but changes no title.
     */
    public int detailsType;
    /**
     * 下载控制中心
     */
    public DownloadController downloadHelper;
    /**
     * 下载项信息数据库操作类
     */
    public DownloadInfoDao mDownloadInfoDao;
    /**
     * Receives the package broadcasts registered in registerReceivers. Every broadcast first
     * clears the upgrade record for its package. After that, the first adapter entry with the same
     * packagename has its map and its visible download button updated.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // With the package data scheme, the intent data looks like package:<name>, so the
            // scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logInfo("换断网下载", "packageName=" + packageName);
            AppInstallRecords.removeUpgradeRecord(CustomAppsFragment.this.context, packageName);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // 安装完成
                List<HashMap<String, Object>> softwareList = adapter.getItems();
                for (int i = 0; i < softwareList.size(); i++) {
                    HashMap<String, Object> hashMap = softwareList.get(i);
                    String packageName1 = (String) hashMap.get("packagename");
                    if (packageName.equals(packageName1)) {
                        hashMap.put("downloadStatus", 3);
                        hashMap.put("app_status", "installed");
                        // The button is updated directly through the child view at the same index
                        // as the list entry, not through an adapter notify.
                        View itemView = recyclerView.getChildAt(i);
                        IosDownButton updateButton = itemView.findViewById(R.id.download_button);
                        updateButton.setState(3);
                        updateButton.setButtonText(getString(R.string.cs_ios_update));
                        // EXTRA_REPLACING is true when an already installed package was updated.
                        // In that case one upgrade is taken off the session's upgrade count and
                        // the upgrade record is cleared.
                        boolean isRePacking = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        session.addInstalledApp(packageName);
                        if (isRePacking) {
                            session.setUpgradeCount(session.getUpgradeCount() - 1);
                            AppInstallRecords.removeUpgradeRecord(getContext(), packageName);
                        } else {
                            session.addInstalledApp(packageName);
                        }
                        // 根据packageName，删除相对应的安装包
                        Logger.logInfo("换断网下载", "安装完成后进行删除安装包");
                        // cleanupInstalledApk deletes the fixed jx/market/<package>.apk path and a
                        // database record. removeDownloadedFile then deletes the matching record
                        // together with the file path stored in it.
                        session.getPendingInstalls().remove(packageName);
                        cleanupInstalledApk(packageName);
                        removeDownloadedFile(packageName);
                        return;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // 卸载App成功
                List<HashMap<String, Object>> softwareList = adapter.getItems();
                for (int i = 0; i < softwareList.size(); i++) {
                    HashMap<String, Object> hashMap = softwareList.get(i);
                    String packageName1 = (String) hashMap.get("packagename");
                    // For an uninstall, the row goes back to state 0 and "uninstalled", and
                    // setStart resets the button so it offers a download again.
                    if (packageName.equals(packageName1)) {
                        hashMap.put("downloadStatus", 0);
                        hashMap.put("app_status", "uninstalled");
                        View itemView = recyclerView.getChildAt(i);
                        IosDownButton updateButton = itemView.findViewById(R.id.download_button);
                        updateButton.setState(0);
                        updateButton.setStart();
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                AppInstallRecords.removeUpgradeRecord(CustomAppsFragment.this.context, packageName);
            }
        }
    };
    /**
     * Receives progress from the download controller on the action passed to addTask, and install
     * failures. Each FileInfo extra is keyed by the app's appid and must also carry the same
     * package name to match a row.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            String action = intent.getAction();
            if ("download_helper_download_action".equals(action)) {
                List<HashMap<String, Object>> softwareList = adapter.getItems();
                for (int i = 0; i < softwareList.size(); i++) {
                    HashMap<String, Object> hashMap = softwareList.get(i);
                    String packageId = (String) hashMap.get("appid");
                    String packageName = (String) hashMap.get("packagename");
                    FileInfo mFileInfo = (FileInfo) intent.getSerializableExtra(packageId);
                    if (mFileInfo != null && packageName.equals(mFileInfo.getPackageName())) {
                        Logger.logInfo("任务列表", "mFileInfo=" + mFileInfo);

                        // 说明是同一条任务
                        float base = (float) (mFileInfo.getDownloadLocation() * 1.0 / mFileInfo.getSize());
                        int progress = (int) (100 * base);
                        hashMap.put("downloadStatus", mFileInfo.getDownloadStatus());
                        hashMap.put("progress", progress);
                        adapter.notifyItemChanged(i, "1");
                        break;
                    }
                }
            } else if ("install_fail_action".equals(action)) {
                // 安装失败后，重新读取列表
                loadInstalledPackages();
            }
        }
    };
    /**
     * 已安装的包名列表
     */
    public List<String> installedPackageNames;
    /**
     * 已下载应用
     */
    public ArrayList<FileInfo> downloadFileInfos;
    /**
     * Keyed by strings from AppInstallRecords. onSuccess compares each value's pid with an item's
     * appid as integers, so both must be numeric strings.
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;

    /**
     * Decides whether the next list response replaces the adapter items (true) or is appended to
     * them (false).
     */
    public boolean isRefresh = true;        //是否是刷新
    /**
     * Only the very first fetch is deferred by 150 ms; loadFirstPage clears this flag after
     * issuing the request.
     */
    public boolean isFirstLoad = true;        //是否第一次加载
    /**
     * 网络改变的接收器
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connectivity change toggles the tip and reloads. The proxy update below runs
            // for any broadcast this receiver gets.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {// 网络发生改变
                ConnectivityManager connectivityManager = (ConnectivityManager) CustomAppsFragment.this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not available, counts as offline.
                if (networkInfo == null || !networkInfo.isAvailable()) {// 断网
                    networkTipLayout.setVisibility(View.VISIBLE);
                } else {// 网络恢复
                    networkTipLayout.setVisibility(View.GONE);
                    // A reconnect reloads from page 1 and replaces the list.
                    isRefresh = true;
                    pageNum = 1;
                    refreshLayout.setEnableLoadMore(true);
                    // Calls loadData directly, not loadInstalledPackages, so the installed and
                    // download snapshots from the last scan are reused for this reload.
                    loadData();// 加载数据
                }
                NetworkType.onNetworkChanged(context, intent);
            }
            // 更新代理
            HttpHost proxyHost = AppUtils.getProxyHost(CustomAppsFragment.this.context);
            if (proxyHost != null) {
                HttpClientHolder.getInstance().getHttpClient().setProxy(proxyHost);
            }
        }
    };

    /**
     * The three argument keys written here are read back in initData, so the two places must use
     * the same names.
     */
    public static CustomAppsFragment newInstance(int classfyId, String classfyName, int detailsType) {
        CustomAppsFragment fragment = new CustomAppsFragment();
        Bundle args = new Bundle();
        args.putInt("extra.cate.id", classfyId);
        args.putString("extra.cate.name", classfyName);
        args.putInt("detailsType", detailsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy. It must happen before any
        // DetailsEvent, GreenTintEvent or CategoryDetailsEvent is posted, or that event is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v2_fragment_similar_products;
    }

    @Override
    public void initView() {
        // The context captured here is later used by the receivers, the database helper and every
        // API call, so initView must run before initData.
        context = getContext();

        networkTipLayout = findView(R.id.lay_tip_netreset);
        recyclerView = findView(R.id.recycle_view);
        adapter = new HomeRecyclerAdapter(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.useDefaultLoadMore();
        blurView = findView(R.id.details_blur_view);
        detailsContainer = findView(R.id.fragment_details);
        refreshLayout = findView(R.id.home_refresh_layout);
        scrollView = findView(R.id.nested_scroll_view);
        barView = findView(R.id.bar_view);
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setFooterHeight(80);
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.classics_content_padding_top));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.classics_content_padding_top));
        refreshLayout.setRefreshFooter(footer);
        // The bar view is given both the scroll view and the refresh layout so it can follow
        // scrolling and pull gestures.
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Load-more keeps pageNum, which already holds the next_page value from the last
                // response, and appends the result.
                isRefresh = false;
                loadInstalledPackages();
            }

            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh turns load-more back on (onSuccess turns it off when the server reports
                // page 0), restarts at page 1 and rescans local packages before fetching.
                isRefresh = true;
                refreshLayout.setEnableLoadMore(true);
                pageNum = 1;
                loadInstalledPackages();
                // Posting waits until the scroll view has processed pending layout, then nudges it
                // down by 10 px.
                scrollView.post(this::smoothScrollTop);
            }

            // 添加一个平滑滚动方法
            private void smoothScrollTop() {
                int offset = 10; // 总滚动距离
                scrollView.smoothScrollBy(0, offset);
            }
        });
        // Every scroll change rescales and fades the visible rows through updateItemScale.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateItemScale(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Starts the details panel one screen width off to the right, so it is hidden until
        // showProductDetail slides it in.
        detailsContainer.animate().translationX(screenWidth).start();
        setupAdapterCallbacks();
    }

    @Override
    public void initData() {
        // 初始化下载工具类
        downloadHelper = DownloadController.getInstance();
        // 数据库操作类
        mDownloadInfoDao = new DownloadInfoDao(context);
        // Assumes the fragment was built by newInstance. cateName stays null if the name argument
        // is absent.
        Bundle arguments = getArguments();
        cateId = arguments.getInt("extra.cate.id", 0);
        cateName = arguments.getString("extra.cate.name");
        detailsType = arguments.getInt("detailsType");
        // 注册广播
        registerReceivers();
        // 判断网络
        if (!NetworkType.isConnected(context)) {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        // 扫描本地安装的包名
        loadInstalledPackages();
    }


    @Override
    public void onShown(boolean isInitialized) {
        super.onShown(isInitialized);
        // The knob encoder belongs to the activity and is shared, so each time this fragment is
        // shown it takes the encoder back and points it at its own scroll view.
        initKnobEncoder();
        // The cast requires the fragment to be hosted in MainActivity; the title view's click
        // scrolls the list back to the top.
        MainActivity main = (MainActivity) getActivity();
        View toolTextView = main.getTitleText();
        // 点击标题
        toolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleToolbarClick(v);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 反注册EventBus
        // Unregistering requires that registerReceivers ran in initData; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceivers();
    }


    @Override
    public void onError(int requestCode, int error) {
        // The loading dialog is dismissed for every failed request, but only the list request,
        // code 10, ends the refresh and load-more animations.
        loadingDialog.dismiss();
        if (requestCode == 10) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Codes 7 and 17 are handled as purchase checks. Status "0" starts the download of the
        // remembered item; any other status opens the account dialog for it and shows a toast.
        if (requestCode == 7 || requestCode == 17) {
            HashMap<String, Object> rsp = (HashMap<String, Object>) result;
            String status = (String) rsp.get("status");
            if ("0".equals(status)) {
                startDownload(item);
            } else {
                // 弹出输入框
                new V2AccountDialog(getContext(), (String) item.get("appid"), (String) item.get("name"), (String) item.get("price")).show();
                AppUtils.showCustomToast(context, getString(R.string.t_input_info_insufficient));
            }
        }
        // The list response, code 10, is only processed when the result is a map; other codes fall
        // through the switch with no effect.
        if (result instanceof HashMap<?, ?>) {
            HashMap<String, Object> rsp = (HashMap<String, Object>) result;
            switch (requestCode) {
                case 10:
                    // 结束刷新
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) rsp.get("product_list");
                    if (productList != null && productList.size() != 0) {
                        for (HashMap<String, Object> item : productList) {
                            String packageName = (String) item.get("packagename");
                            // Each product gets an app_status. If it is installed and an upgrade
                            // record's pid equals its appid, it is "update"; if it is installed
                            // with no such record, it is "installed"; otherwise it is
                            // "uninstalled". For example, appid "42" with an upgrade pid "42"
                            // gives "update".
                            if (installedPackageNames.contains(packageName)) {
                                // 可以更新的应用列表
                                for (String id : upgradeInfos.keySet()) {
                                    int upgradeId = Integer.parseInt(upgradeInfos.get(id).pid);
                                    int trueId = Integer.parseInt((String) item.get("appid"));
                                    if (upgradeId == trueId) {
                                        item.put("app_status", "update");
                                        break;
                                    }
                                }
                                // The containsKey check keeps a "update" value set by the loop
                                // above from being overwritten.
                                if (!item.containsKey("app_status")) {
                                    item.put("app_status", "installed");
                                }
                            } else {
                                item.put("app_status", "uninstalled");
                            }
                            // Default save path is <external storage>/jx/market/<packagename>.apk.
                            // The loop below replaces it with a stored download record's own path
                            // when one exists.
                            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market" + File.separator + item.get("packagename") + ".apk";
                            item.put("filePath", apkPath);
                        }
                        if (downloadFileInfos != null && !downloadFileInfos.isEmpty()) {
                            // 其他下载任务列表
                            for (int j = 0; j < downloadFileInfos.size(); j++) {
                                for (HashMap<String, Object> item : productList) {
                                    if (((String) item.get("appid")).equals(downloadFileInfos.get(j).getId())) {
                                        item.put("downloadStatus", downloadFileInfos.get(j).getDownloadStatus());
                                        String filePath = downloadFileInfos.get(j).getFilePath();
                                        if (filePath != null) {
                                            item.put("filePath", filePath);
                                        }
                                        item.put("download_url", downloadFileInfos.get(j).getDownloadUrl());
                                        // Same percentage rule as downloadReceiver: 3,000 of
                                        // 12,000 bytes gives 0.25, then 25.
                                        item.put("progress", (int) ((float) (downloadFileInfos.get(j).getDownloadLocation() * 1.0 / downloadFileInfos.get(j).getSize()) * 100.0F));
                                        item.put("filemd5", downloadFileInfos.get(j).getFileMD5());
                                        item.put("version_code", downloadFileInfos.get(j).getVersion());
                                        item.put("size", downloadFileInfos.get(j).getSize());
                                        break;
                                    }
                                }
                            }
                        }
                        // On refresh the page replaces the list, on load-more it is appended. An
                        // empty or missing product list leaves the adapter as it was and keeps the
                        // loading dialog open.
                        if (isRefresh) {
                            adapter.setItems(productList);
                        } else {
                            adapter.addItems(productList);
                        }
                        // 刷新完成
                        loadingDialog.dismiss();
                    }
                    // A next_page of 0 disables further load-more. When next_page is missing,
                    // pageNum keeps its old value, so the next load-more asks for the same page
                    // again. loadMoreFinish gets whether this page was empty and whether more
                    // pages remain.
                    boolean empty = productList == null || productList.isEmpty();
                    if (rsp.get("next_page") != null) {
                        pageNum = (Integer) rsp.get("next_page");
                    }
                    if (pageNum == 0) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    recyclerView.loadMoreFinish(empty, pageNum != 0);
                    break;
            }
        }
    }

    /**
     * 初始化遥控器协议
     */
    public final void initKnobEncoder() {
        // The listener is replaced on every call. Only dispatchEvent does anything: a key event
        // tints the bar green. Scroll and overscroll events are ignored here.
        MainActivity activity = (MainActivity) getActivity();
        knobEventEncoder = activity.getKnobEncoder();
        knobEventEncoder.setScrollView(scrollView);
        knobEventEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void onScrollEvent(int scrollType) {

            }

            @Override
            public void overScrollEvent(int overscroll, float a) {

            }

            @Override
            public void dispatchEvent(int keyCode, long time, float[] a) {
                barView.setGreenColor(true);
            }
        });
    }

    /**
     * 上报下载页面
     */
    public final void reportDownloadPage() {
        // Opens the dialog for case 2, then reports the download page view together with the
        // current user id.
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(context,"下载页", MyApplication.getInstance().getWatchUserId() + "");
    }

    /**
     * 展示详情
     */
    public final void showProductDetail(HashMap<String, Object> appItem) {
        // Titles are pushed only for detail types 2 and 3: type 2 enters the custom details with
        // the category name as title, type 3 uses the app name for both.
        MainActivity activity = (MainActivity) getActivity();
        if (appItem != null) {
            if (detailsType == 2) {
                activity.enterCustomDetails((String) appItem.get("name"));
                activity.pushTitle(cateName);
            } else if (detailsType == 3) {
                activity.enterCategoryDetails((String) appItem.get("name"));
                activity.pushTitle((String) appItem.get("name"));
            }
        }
        blurView.setVisibility(View.VISIBLE);
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(appItem, detailsType);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_details, fragment);
        transaction.commit();
        // setListener(null) clears the end listener left by the closing animation in
        // onEvent(DetailsEvent). Without it, that listener would hide the blur view again when
        // this opening animation ends.
        refreshLayout.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.5f).setDuration(ANIM_DURATION).setListener(null).start();
        detailsContainer.animate().translationX(0f).setDuration(ANIM_DURATION).start();
    }

    /**
     * 根据appItem，开启下载
     */
    public final void startDownload(HashMap<String, Object> appItem) {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
        // appid must be a numeric string; anything else throws NumberFormatException before the
        // task is queued.
        long appId = Long.parseLong(((String) appItem.get("appid")));
        // The same action string is registered in registerReceivers, which is how progress reaches
        // downloadReceiver. The size is read by parseSize, as in handleButtonClick.
        downloadHelper.addTask(appId, ((String) appItem.get("download_url"))  // 下载地址
                , new File(((String) appItem.get("filePath")))  // 保存路径
                , "download_helper_download_action"  // 广播的action
                , ((String) appItem.get("packagename"))   // 包名
                , ((String) appItem.get("version_code"))
                , ((String) appItem.get("filemd5"))
                , ((String) appItem.get("name"))
                , parseSize(appItem.get("size")));
        // addTask only queues the task; submit hands the queue to the download controller.
        downloadHelper.submit(context);
        AnalyticsEvents.reportDownloadStart(context, (String) appItem.get("name"));
        // The report uses this fragment as its callback, so its response also arrives in onSuccess
        // or onError under its own request code.
        MarketApi.reportDownload(context,(String) appItem.get("appid"),(String) appItem.get("packagename") , CustomAppsFragment.this);
        // 选择上报
        reportDownloadPage();
    }

    /**
     * The package filter needs the package data scheme, or package broadcasts, whose data is a
     * package: URI, would not match. The two download actions are the plain strings also used by
     * addTask and by the install failure path.
     */
    public final void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);

        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("download_helper_download_action"); // 添加广播action
        downloadFilter.addAction("install_fail_action"); // 添加广播action
        context.registerReceiver(downloadReceiver, downloadFilter);

        // 注册网络改变的广播
        IntentFilter filter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter1);
    }

    /**
     * Must run only after registerReceivers, with the same context, because each of the three
     * receivers is unregistered unconditionally.
     */
    public final void unregisterReceivers() {
        context.unregisterReceiver(packageReceiver);
        context.unregisterReceiver(downloadReceiver);
        context.unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean isWalletInstalled() {
        // Decides the purchase route in handleButtonClick: with the wallet package installed, the
        // purchase is checked through Charge; without it, buyAppV2 is used.
        return PackageUtils.isPackageInstalled(context, "com.jx.wallet");
    }

    // 检查是否可以购买
    public void checkPurchase(final String productId, final BaseActivity.BuyCheckCallback callback) {
        // The check runs on the UI thread. The callback is invoked only when checkBuy returns a
        // non-empty string: a "result" of 1 passes the "activate" value, while any other result or
        // a JSON parsing error passes 0.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + productId + ",userid=" + MyApplication.getInstance().getWatchUserId() + "," + context.getPackageName());
                String str = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), productId, context.getPackageName());
                if (!TextUtils.isEmpty(str)) {
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + str);
                        JSONObject payObject = new JSONObject(str);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + payObject.toString());
                        if (payObject.getInt("result") == 1) { //result:1成功 0失败
                            if (callback != null)
                                callback.onBuyChecked(payObject.getInt("activate"), productId);
                        } else {
                            if (callback != null)
                                callback.onBuyChecked(0, productId);
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if (callback != null)
                            callback.onBuyChecked(0, productId);
                    }
                }
            }
        });
    }

    /**
     * Acts on the button's state. 0 starts a free download or a purchase, 1 pauses, 2 resumes with
     * addTask, and 3 verifies and installs the downloaded file. Other states do nothing.
     */
    public final void handleButtonClick(IosDownButton downbutton, HashMap<String, Object> item) {
        long appId = Long.parseLong(((String) item.get("appid")));
        String downloadUrl = (String) item.get("download_url");
        String localFilePath = (String) item.get("filePath");
        String packageName = (String) item.get("packagename");
        String fileMD5 = (String) item.get("filemd5");
        String version = (String) item.get("version_code");
        long size = parseSize(item.get("size"));
        String name = (String) item.get("name");

        if (downbutton.getState() == 0) {
            // Price must be a numeric string. A free app downloads at once. A paid app with no
            // user id above 0 goes to buyApp. Otherwise it goes through the wallet check when the
            // wallet is installed, or through buyAppV2 when it is not.
            int price = Integer.parseInt((String) item.get("price"));
            if (price == 0) {
                startDownload(item);
                AnalyticsEvents.reportCustomDownload(context, (String) item.get("packagename"), (String) item.get("name"), "start", "download_start");
                return;
            }
            if (MyApplication.getInstance().getWatchUserId() <= 0) {
                MarketApi.buyApp(context, this, (String) item.get("appid"));
                return;
            }
            if (isWalletInstalled()) {
                checkPurchase((String) item.get("appid"), (callbackType, productId) -> handlePurchase(item, callbackType, productId));
            } else {
                MarketApi.buyAppV2(context, this, (String) item.get("price"), (String) item.get("name"), (String) item.get("appid"), context.getPackageName());
            }
        } else if (downbutton.getState() == 1) {
            // Pausing passes 0 as the size. Resuming passes the parsed size.
            downloadHelper.pauseTask(appId, downloadUrl, new File(localFilePath), "download_helper_download_action", packageName, version, fileMD5, name, 0);
            downloadHelper.submit(context);
            AnalyticsEvents.reportDownload(context, packageName, name, "pause");
        } else if (downbutton.getState() == 2) {
            downloadHelper.addTask(appId, downloadUrl, new File(localFilePath), "download_helper_download_action", packageName, version, fileMD5, name, size);
            downloadHelper.submit(context);
            AnalyticsEvents.reportDownload(context, packageName, name, "resume");
        } else if (downbutton.getState() == 3) {
            // 如果已经下载完成,获取相应的 md5,文件,然后比较，一致执行安装
            if (localFilePath != null) {
                // 根据参数计算MD5
                LoadingDailog.Builder builder = new LoadingDailog.Builder(context);
                builder.setMessage("Loading...");
                builder.setCancelable(true);
                builder.setCancelOutside(true);
                Dialog workingDialog = builder.create();
                File apkFile = null;
                workingDialog.show();
                apkFile = new File(localFilePath);
                // The file's MD5 is computed on the calling thread while the loading dialog is
                // shown. The install runs on a one-off single-thread executor, and shutdown still
                // lets that single queued task finish.
                if (isFileReadable(apkFile)) {
                    String md5 = FileDigest.md5Hex(apkFile);
                    workingDialog.dismiss();
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    File finalApkFile = apkFile;
                    executorService.execute(() -> verifyAndInstall(finalApkFile, md5, fileMD5,name));
                    executorService.shutdown();    //close a single thread pool
                    Log.d("TAG", "onDownLoadClick: " + apkFile.getAbsolutePath());
                } else {
                    workingDialog.dismiss();
                    AppUtils.showToast(context, context.getString(R.string.download_fail_tip), false);
                }
            }
            // The end event is reported for state 3 whether or not a file path was present.
            AnalyticsEvents.reportCustomDownload(context, packageName, name, "end", "download_end");
        }

    }

    /**
     * 处理购买结果的方法
     *
     * @param item         应用信息
     * @param callbackType 回调类型
     * @param productId    检查购买的应用id
     */
    private void handlePurchase(HashMap<String, Object> item, int callbackType, Object productId) {
        // A check result of 1 for the same appid means the app is already owned, so it downloads.
        // Otherwise a Charge purchase starts; on result code 1 the purchase is recorded with
        // buyWithDiamond and the download begins, and any other code shows the message in a toast.
        if (callbackType == 1 && productId.equals(item.get("appid"))) {
            startDownload(item);
        } else {
            Charge.getDefault().startPurchase(context, Integer.parseInt(item.get("price").toString()), (String) item.get("name"), (String) item.get("appid"), context.getPackageName(), new PurchaseCallback() {
                @Override
                public void onResult(int resultCode, String message) {
                    if (resultCode == 1) {
                        MarketApi.buyWithDiamond(context, (String) item.get("appid"), (String) item.get("price"),
                                CustomAppsFragment.this);
                        startDownload(item);
                    } else {
                        Toast.makeText(context, "buy error:" + message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Converts the stored size to bytes. For example, "1048576" gives 1048576 and a Long is
     * returned unchanged. An Integer, null or any other type gives 0, and a non-numeric string
     * throws NumberFormatException.
     */
    private long parseSize(Object sizeObj) {
        if (sizeObj instanceof String) {
            // 如果是 String，转换为 long 类型
            return Long.parseLong((String) sizeObj);
        } else if (sizeObj instanceof Long) {
            // 如果已经是 long 类型，直接赋值
            return (Long) sizeObj;
        }
        return 0;
    }

    private void verifyAndInstall(File apkFile, String md5, String fileMD5,String title) {
        // Passes both the computed MD5 and the expected one to AppUtils, which performs the
        // checked install with the given title.
        AppUtils.installVerifiedApkChecked(context, apkFile, md5, fileMD5,title);
    }


    /**
     * False for a null path, a missing file or one the app cannot read; the install paths show a
     * failure toast in that case.
     */
    public final boolean isFileReadable(File filePath) {
        if (filePath == null || !filePath.exists() || !filePath.canRead()) {
            return false;
        }
        return true;
    }


    /**
     * 删除安装包
     */
    public final void cleanupInstalledApk(String packageName) {
        // Acts only if the package is in the session's installed list. For each matching entry,
        // the first download record with that package is deleted from the database, along with the
        // file at the fixed jx/market/<package>.apk path if it exists.
        Logger.logInfo("安装回调", "APKName=" + packageName);
        ArrayList<String> listallApp = session.getInstalledApps();
        Logger.logInfo("安装回调", "安装完成后获取安装的所有应用" + session.getInstalledApps());
        String downLoadUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx" + File.separator + "market";
        String filePath = downLoadUrl + File.separator + packageName + ".apk";
        Logger.logInfo("安装回调", "APKPath=" + filePath);
        if (listallApp != null) {
            for (String s : listallApp) {
                if (packageName.equals(s)) {
                    DownloadInfoDao downloadInfoDao = new DownloadInfoDao(context);
                    ArrayList<FileInfo> readInfoList = new ArrayList<>();
                    readInfoList = downloadInfoDao.queryAll();
                    Logger.logInfo("安装回调", "readInfoList=" + readInfoList);
                    if (readInfoList != null) {
                        for (FileInfo e : readInfoList) {
                            if (packageName.equals(e.getPackageName())) {
                                Logger.logInfo("安装回调", "删除数据库中记录");
                                downloadInfoDao.delete(e.getId());
                                break;
                            }
                        }
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        Logger.logInfo("安装回调", "file=" + file);
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 删除数据库中该包名的下载记录及安装包
     */
    public final void removeDownloadedFile(String packageName) {
        // Does nothing until initData has created the database helper. Deletes only the first
        // record for the package, plus the file at the path stored in that record.
        if (mDownloadInfoDao != null) {
            ArrayList<FileInfo> listInfo = mDownloadInfoDao.queryAll();
            for (FileInfo e : listInfo) {
                if (packageName.equals(e.getPackageName())) {
                    Logger.logInfo("zt", "removeAddApk fileInfo=" + e.toString());
                    mDownloadInfoDao.delete(e.getId());
                    String packname = e.getFilePath();
                    File file = new File(packname);
                    if (file.exists()) {
                        Logger.logInfo("zt", "removeAddApk filePath=" + packname);
                        file.delete();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 加载安装包
     */
    public final void loadInstalledPackages() {
        List<PackageInfo> installedPackages;
        PackageManager packageManager = context.getPackageManager();
        // From API level 30 the installed package list is requested with the GET_META_DATA flag,
        // below it with no flags; only package names are used either way.
        if (Build.VERSION.SDK_INT >= 30) {   // Android 11(R)
            installedPackages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        } else {
            installedPackages = packageManager.getInstalledPackages(0);
        }
        installedPackageNames = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pName = installedPackages.get(i).packageName;
                installedPackageNames.add(pName);
            }
        }
        upgradeInfos = AppInstallRecords.getUpgradeInfos(context);
        // 其他下载任务有哪些
        downloadFileInfos = mDownloadInfoDao.queryAll();
        // Drops download records whose installed versionCode equals the record's version, so those
        // rows don't take on download state in onSuccess. The i-- re-checks the index after a
        // removal: with records [A, B] and A removed at i = 0, i goes to -1, then 0, and B is
        // checked.
        if (downloadFileInfos != null) {
            for (int i = 0; i < downloadFileInfos.size(); i++) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(downloadFileInfos.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
                if (packageInfo != null) {
                    // A record's version must be an integer string, or Integer.parseInt throws
                    // here.
                    if (packageInfo.versionCode == Integer.parseInt(downloadFileInfos.get(i).getVersion())) {
                        downloadFileInfos.remove(i);
                        i--;
                    }
                }
            }
        }
        // The fetch is issued last, so the response is merged with the snapshot just taken.
        loadData();
    }

    public final void loadData() {
        final int delay = 150;
        if (isFirstLoad) {
            // 第一次加载时延迟请求
            new Handler(Looper.getMainLooper()).postDelayed(this::loadFirstPage, delay);
        } else {
            MarketApi.getCustomApps(context, this, pageNum, cateId);
        }
    }

    private void loadFirstPage() {
        MarketApi.getCustomApps(context, this, pageNum, cateId);
        isFirstLoad = false;
    }


    /**
     * 点击回调
     */
    public final void setupAdapterCallbacks() {
        // Row taps open details only when ClickGuard accepts the click. Button taps first remember
        // the item for the purchase responses in onSuccess.
        adapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> appItem) {
                if (appItem != null) {
                    if (ClickGuard.isValidClick()) {
                        showProductDetail(appItem);
                    }
                }
            }

            @Override
            public void onDownload(IosDownButton downbutton, HashMap<String, Object> item) {
                CustomAppsFragment.this.item = item;
                if ("installed".equals(item.get("app_status"))) {
                    String pack = ((String) item.get("packagename"));
                    // 禁止启动
                    boolean available = MyApplication.getInstance().isPackageForbidden(pack);
                    // When isPackageForbidden returns true, a dialog with a single OK button that
                    // does nothing is shown, and the app is not launched.
                    if (available) {
                        IosAlertDialog dialog = new IosAlertDialog(context);
                        dialog.builder();
                        dialog.setCancelable(false);
                        dialog.setTitle(getString(R.string.open_app_container_title));
                        dialog.setMessage(getString(R.string.updates_dialog_cancel));
                        dialog.setPositiveButton(getString(R.string.dialog_occupy_ok), v -> {
                        });
                        dialog.show();
                        return;
                    }
                    PackageManager manager = context.getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage(pack);
                    // With no launch intent nothing starts, but the start event is still reported.
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                    AnalyticsEvents.reportStartApp(context, (String) item.get("packagename"), (String) item.get("name"));
                } else {
                    // A downloaded but not installed app is verified and installed here with an
                    // empty title. Every other button state goes through handleButtonClick.
                    if (downbutton.getState() == 3) {
                        if (item.containsKey("filePath") && item.get("filePath") != null) {
                            LoadingDailog.Builder builder = new LoadingDailog.Builder(context);
                            builder.setMessage("Loading...");
                            builder.setCancelable(true);
                            builder.setCancelOutside(true);
                            Dialog workingDialog = builder.create();
                            workingDialog.show();
                            File apkFile = new File(((String) item.get("filePath")));
                            if (isFileReadable(apkFile)) {
                                String md5 = FileDigest.md5Hex(apkFile);
                                workingDialog.dismiss();
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.execute(() -> AppUtils.installVerifiedApkChecked(context, apkFile, md5, String.valueOf(item.get("filemd5")), ""));
                                executorService.shutdown();    //close a single thread pool
                                Log.d("TAG", "onDownLoadClick: " + apkFile.getAbsolutePath());
                            } else {
                                workingDialog.dismiss();
                                AppUtils.showToast(context, getString(R.string.download_fail_tip), false);
                            }
                        }
                    } else {
                        handleButtonClick(downbutton, item);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CategoryDetailsEvent event) {
        // Points the shared knob encoder back at this fragment's scroll view after a category
        // detail event.
        knobEventEncoder.setScrollView(scrollView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GreenTintEvent event) {
        if (barView != null) {
            barView.setGreenColor(true);
        }
    }

    // 点击标题
    private void handleToolbarClick(View view) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    // 关闭详情事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailsEvent event) {
        // Reverses the opening animation. The list scales back to full size and opacity, the blur
        // view hides when that animation ends, and the panel slides one screen width off to the
        // right.
        refreshLayout.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).start();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        detailsContainer.animate().translationX(screenWidth).setDuration(ANIM_DURATION).start();
    }

    /**
     * Shrinks and fades rows that pass beyond the edges, using the top centre as pivot; rows in
     * between are reset to full size. For a 300 px row, 2/3 of the height is 200 in integer maths.
     * A window top of -260 gives 1 + (-60)/300 = 0.8. With a 1000 px scroll view, a top of 950
     * gives (1000 - 950 + 200)/300 ≈ 0.83.
     */
    private void updateItemScale(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        int barOffset = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View itemView = recyclerView.getChildAt(i);
            float scale;
            // 计算itemView的位置
            int[] location = new int[2];
            itemView.getLocationInWindow(location);
            int itemTop = location[1];
            int itemHeight = itemView.getHeight();
            // 计算缩放比例
            if (itemTop < -(itemHeight * 2 / 3)) {
                scale = 1f + (float) (itemTop + (itemHeight * 2 / 3)) / itemHeight;
            } else if (itemTop + itemHeight > ((itemHeight * 2 / 3) + barOffset)) {
                scale = (float) ((barOffset - itemTop) + (itemHeight * 2 / 3)) / itemHeight;
            } else {
                itemView.setPivotX(itemView.getWidth() / 2);
                itemView.setPivotY(0); // 顶部进行缩放
                // 重置缩放为 1
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
                itemView.setAlpha(1f);
                continue;
            }
            itemView.setPivotX(itemView.getWidth() / 2);
            itemView.setPivotY(0); // 顶部进行缩放
            // 设置缩放
            itemView.setAlpha(scale);
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }
    }

    @Override
    public void onHiddenChanged(boolean menuVisible) {
        super.onHiddenChanged(menuVisible);
        if (!menuVisible) {
            initKnobEncoder();
        }
    }
}

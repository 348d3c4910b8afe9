/*
 * Drives the store's home screen. It requests home data through MarketApi and builds one card per
 * category after the first entry. It keeps each app row's status in step with package, download
 * and network broadcasts. Category, settings, search, custom-group and detail screens open as
 * fragments in a content frame that slides over a blurred, faded home list, while title-bar back
 * icons animate in and out for each level. In* flags and a title stack record depth, onBackPressed
 * unwinds them deepest first, and a shared transitioning flag blocks most enter and exit calls
 * while an animation runs.
 */
package com.jx.market.ui.v2;

import com.jx.market.R;
import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import androidx.fragment.app.FragmentTransaction;

import com.yaoxiaowen.download.db.DownloadInfoDao;

import com.yaoxiaowen.download.DownloadController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.view.ShapeButton;
import com.jx.chargelib.Charge;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.IosHomeData;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.notification.NotificationUtil;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BlurBGImageViewNew;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.AppCategoryFragment;
import com.jx.market.ui.AppSettingFragment;
import com.jx.market.ui.CustomAppsFragment;
import com.jx.market.ui.ProductDetailActivityV3;
import com.jx.market.ui.ProductDetailFragment;
import com.jx.market.ui.SearchAppsFragment;
import com.jx.market.ui.dialog.MessageInputDialog;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.jx.market.ui.v2.adapter.HomeTopAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.view.MyV;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionRequester;
import app.device.ResourceManager;
import app.market.api.HttpClientHolder;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.market.api.MemoryCache;
import app.device.FileDigest;
import app.device.Logger;
import app.device.PackageUtils;
import app.jx.market.ui.event.AboutEvent;
import app.jx.market.ui.event.CategoryCustomEvent;
import app.jx.market.ui.event.CategoryDetailsEvent;
import app.jx.market.ui.event.DetailsEvent;
import app.jx.market.ui.event.DownloadStateEvent;
import app.jx.market.ui.event.RefreshEvent;
import app.jx.market.ui.event.ScrollEvent;
import app.jx.market.ui.event.SearchEvent;
import app.jx.market.ui.event.SettingEvent;
import app.jx.market.ui.event.UpDataDetailsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.center.blurview.ShapeBlurView;

import org.apache.http.HttpHost;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallback, so the MarketApi calls made here (getIndex, checkUpgrade, buyApp,
 * buyAppV2, reportDownload) answer through onSuccess or onError with a numeric type code. Most
 * fields are public and are filled by initViews, onCreate or the loaders below, not at
 * construction.
 */
public class MainActivity extends BaseActivity implements ApiAsyncTask.ApiCallback {
    //关于按钮
    public View aboutIconView;
    /**
     * Set in onCreate and nulled by releaseResources. onDestroy unregisters the receivers before
     * that, so no broadcast handler reaches a null session.
     */
    public Session session;
    public AppCategoryFragment categoryFragment;
    public View guideView;
    //顶部标题
    public TextView titleView;
    public Context context;
    public DownloadInfoDao downloadInfoDao;
    /**
     * Set by the SearchEvent handler and cleared by exitSearch. onBackPressed checks it before
     * every other level.
     */
    public boolean inSearch;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public BarView barView;
    public RecyclerView topRecyclerView;
    public HomeRecyclerAdapter topAdapter;
    /**
     * Started by initIntentData. Its handler receives the type 4 list replies from onSuccess, and
     * onDestroy quits its looper.
     */
    public SyncThread syncThread;//刷新列表的线程
    /**
     * Rebuilt from PackageManager by loadInstalledPackages. buildHomeCards and messageHandler test
     * membership here to tag rows installed or uninstalled, so it must be filled before either
     * runs.
     */
    public List<String> installedPackageNames;
    /**
     * Upgrade records from AppInstallRecords. Each value's pid is compared numerically with an
     * item's appid to mark that item as an update.
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;
    /*类别返回按钮图标*/
    public ImageView backIconView;
    public RecyclerView homeRecyclerView;
    public HomeRecyclerAdapter homeAdapter;
    /*4个大按钮*/
    public ShapeButton firstButton;
    public ShapeButton secondButton;
    /**
     * Unfinished download records from the DAO, minus those whose exact version is already
     * installed. buildHomeCards merges them into the rows with the same appid.
     */
    public ArrayList<FileInfo> downloadFileInfos;
    public ShapeButton thirdButton;
    public ShapeButton fourthButton;
    public DownloadController downloadController;
    /**
     * Row map of the last download tap from topAdapter or a card list. The purchase reply in
     * onSuccess (types 7 and 17) reads its appid, name and price to start the download or open the
     * account dialog.
     */
    public HashMap<String, Object> detailMap;
    public LinearLayout cardContainer;
    public MyV progressView;
    public LinearLayout networkTipLayout;
    public FrameLayout contentFrame;
    public HomeTopAdapter.ViewHolder topViewHolder;
    public HomeRecyclerAdapter.Holder detailHolder;
    //顶部模糊背景
    public ShapeBlurView blurView;
    public ImageView mainIconView;
    public ImageView aboutBackIconView;
    public ImageView searchIconView;
    public ImageView searchDetailIconView;
    public ImageView searchAboutIconView;
    public ImageView customAppsIconView;
    public ImageView customDetailsIconView;
    public ImageView customAboutIconView;
    public ImageView categoryIconView;
    public ImageView categoryDetailIcon;
    public ImageView categoryAboutIcon;
    public ImageView categoryAboutDetailIcon;
    public ImageView settingIcon;
    public ImageView settingChildIcon;
    public ImageView upDataIcon;
    public ImageView upDataAboutIcon;
    public LinearLayout settingChildLayout;
    public List<IosHomeData.ListBean> homeList;
    public AppSettingFragment settingFragment;
    public CustomAppsFragment customAppsFragment;
    /**
     * Page sent by requestHomeData. messageHandler replaces it with the next_page value of each
     * list reply, and while it is 0 a reply first clears topAdapter.
     */
    public int pageIndex = 0;
    /**
     * Titles of the open levels. onCreate pushes the home title as the bottom entry, enter methods
     * push and popTitle removes the top and shows the new top.
     */
    public List<String> titleStack = new ArrayList<>();
    /**
     * Lets requestHomeData show the loading dialog only on the first call that finds the activity
     * alive; later refreshes load without it.
     */
    public Boolean firstShow = Boolean.TRUE;
    /**
     * Depth flags, one per screen level. Each enter method sets its own flag and each exit clears
     * it, and onBackPressed reads them to pick exactly one exit method per press.
     */
    public boolean inSettingChild = false;
    public boolean inSetting = false;
    public boolean inCustomDetails = false;
    public boolean inUpDataDetails = false;
    public boolean inCategoryDetails = false;
    public boolean inSearchDetails = false;
    public boolean inSearchDetailsAbout = false;
    public boolean inCustomDetailsAbout = false;
    public boolean inCategoryDetailsAbout = false;
    public boolean inUpDataDetailsAbout = false;
    /**
     * Duration in ms passed to most back-icon and content-frame animations. At 0 they complete on
     * the next frame, but their end listeners still fire, and those listeners are what clear
     * transitioning and hide views.
     */
    public int animDuration = 0;
    /*已进入打开功能页*/
    public boolean inDetails = false;
    public boolean inAbout = false;
    // 切换动画进行中
    public boolean transitioning = false;
    //上次列表高
    public int lastListHeight = 0;
    /**
     * Shows the offline tip when there is no available active network and hides it otherwise, then
     * passes the broadcast to NetworkType. The isFinishing/isDestroyed guard skips all of this
     * once the activity is closing.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkTipLayout.setVisibility(View.GONE);
                } else {
                    networkTipLayout.setVisibility(View.VISIBLE);
                }
                NetworkType.onNetworkChanged(context, intent);
            }
            // Runs for any action reaching this receiver. When AppUtils reports a proxy host, the
            // shared HTTP client is switched to it. A null proxy leaves the client's current
            // setting as it is.
            HttpHost proxy = AppUtils.getProxyHost(getApplicationContext());
            if (proxy != null) {
                HttpClientHolder.getInstance().getHttpClient().setProxy(proxy);
            }
        }
    };
    /**
     * Patches the rows of every home card list when a package is added or removed, so buttons
     * change without a reload. REPLACED only clears the upgrade record, and other registered
     * actions such as ACTION_PACKAGE_CHANGED match no branch and change nothing.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Package broadcasts carry the package name as the scheme-specific part of a package:
            // URI. Without data there is nothing to match, so the broadcast is logged and ignored.
            if (intent.getData() == null) {
                Logger.logWarning("InstallReceiver", "Received intent with null data");
                return;
            }
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logDebugMessage("换断网下载", "packageName=" + packageName);
            // For an added package, each card page's list is scanned. The first item with the same
            // packagename is marked installed and has its downloadStatus cleared, so a later
            // rebind shows Open rather than progress.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                //刷新类别首页列表
                for (int page = 0; page < cardContainer.getChildCount(); page++) {
                    RecyclerView home_list = (RecyclerView) cardContainer.getChildAt(page).findViewById(R.id.home_list);
                    List<HashMap<String, Object>> data = ((HomeRecyclerAdapter) home_list.getAdapter()).getItems();
                    for (int i = 0; i < data.size(); i++) {
                        HashMap<String, Object> item = data.get(i);
                        String packagename_temp = (String) item.get("packagename");
                        String appid = (String) item.get("appid");
                        if (packageName != null && packageName.equals(packagename_temp)) {
                            try {
                                item.put("downloadStatus", null);
                                item.put("app_status", "installed");
                                // The row is taken as child i of the RecyclerView. The button
                                // update and all cleanup below run only when that view and its
                                // download button are found.
                                final View view = home_list.getChildAt(i);
                                if (view != null) {
                                    IosDownButton down_button = view.findViewById(R.id.download_button);
                                    if (down_button != null) {
                                        down_button.setState(3);
                                        down_button.setButtonText(getString(R.string.button_open));
                                        downloadInfoDao.delete(appid);
                                        // EXTRA_REPLACING is true when the add is part of an
                                        // update. In that case the upgrade count drops by one and
                                        // the upgrade record is removed. A fresh install instead
                                        // adds the package to the session's installed list, which
                                        // deleteInstalledApk checks next.
                                        boolean isUpgrade = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                                        session.getPendingInstalls().remove(packageName);
                                        if (isUpgrade) {//更新流程走上报逻辑
                                            session.setUpgradeCount(session.getUpgradeCount() - 1);
                                            AppInstallRecords.removeUpgradeRecord(MainActivity.this, packageName);
                                        } else { //安装完成后置标记
                                            session.addInstalledApp(packageName);
                                        }
                                        Logger.logDebugMessage("换断网下载", "安装完成后进行删除安装包");
                                        session.getPendingInstalls().remove(packageName);
                                        // deleteInstalledApk removes the APK at the default market
                                        // path only for packages in the session's installed list.
                                        // removeAddedFileInfo removes the first DAO record for the
                                        // package and the file at that record's own path.
                                        deleteInstalledApk(packageName);
                                        removeAddedFileInfo(packageName);
                                        // Stops scanning this page after the first handled match;
                                        // the remaining pages are still scanned.
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A failure is logged and ends the scan of this page, so one bad
                                // row does not throw out of onReceive.
                                Logger.logErrorWithThrowable("InstallReceiver", "Error updating UI for installed app", e);
                                break;
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                //得到类别首页当前的列表,并进行刷新
                for (int page = 0; page < cardContainer.getChildCount(); page++) {
                    RecyclerView home_list = (RecyclerView) cardContainer.getChildAt(page).findViewById(R.id.home_list);
                    List<HashMap<String, Object>> data = ((HomeRecyclerAdapter) home_list.getAdapter()).getItems();
                    for (int i = 0; i < data.size(); i++) {
                        HashMap<String, Object> item = data.get(i);
                        String packagename_temp = (String) item.get("packagename");
                        String filePath = (String) item.get("filePath");
                        String appid = (String) item.get("appid");
                        // For a removed package, the matching row becomes uninstalled. If the
                        // downloaded APK still exists at the row's filePath, the button offers
                        // Install (state 3); otherwise it resets to state 0 and shows the price.
                        // buildHomeCards gives every card item a filePath, so the File has a path.
                        if (packageName.equals(packagename_temp)) {
                            item.put("downloadStatus", null);
                            item.put("app_status", "uninstalled");
                            final IosDownButton down_button = (IosDownButton) home_list.getChildAt(i).findViewById(R.id.download_button);
                            File appApk = new File(filePath);
                            if (appApk.exists()) {
                                down_button.setState(3);
                                down_button.setButtonText(getString(R.string.button_install));
                            } else {
                                down_button.setState(0);
                                down_button.setStart();
                                down_button.setCheckPrice((String) item.get("price"));
                            }
                            // The download record for the appid is dropped in both cases, so a
                            // later rebuild merges no stale progress into this row.
                            downloadInfoDao.delete(appid);
                            break;
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                //清理更新的下载文件
                AppInstallRecords.removeUpgradeRecord(MainActivity.this, packageName);
            }
        }
    };
    /**
     * Handles download progress broadcasts, which carry FileInfo extras keyed by appid, and
     * redraws the matching rows. An install failure instead calls loadInstalledPackages, which
     * re-reads packages and requests home data again.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebugMessage("任务列表", "进入广播回调");
            if (isFinishing() || isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            if ("download_helper_download_action".equals(action)) {
                for (int page = 0; page < cardContainer.getChildCount(); page++) {
                    RecyclerView home_list = (RecyclerView) cardContainer.getChildAt(page).findViewById(R.id.home_list);
                    HomeRecyclerAdapter adapter = (HomeRecyclerAdapter) home_list.getAdapter();
                    List<HashMap<String, Object>> data = adapter.getItems();
                    for (int itemindex = 0; itemindex < data.size(); itemindex++) {
                        HashMap<String, Object> item = data.get(itemindex);
                        String id = (String) item.get("appid");
                        String item_pckname = (String) item.get("packagename");
                        try {
                            // Items whose appid has no extra in this broadcast are skipped, so one
                            // broadcast updates only the tasks it carries.
                            final FileInfo mFileInfo = (FileInfo) intent.getSerializableExtra(id);
                            if (mFileInfo == null) {
                                continue;
                            }
                            Logger.logDebugMessage("任务列表", "mFileInfo=" + mFileInfo);
                            //判断此次Intent发送的是否是此项
                            if (item_pckname.equals(mFileInfo.getPackageName())) {
                                // The percentage is computed in floating point: 512 of 2048 bytes
                                // gives 0.25 and progress 25. A size of 0 gives NaN, which the int
                                // cast turns into 0, or infinity, which it turns into
                                // Integer.MAX_VALUE.
                                float num = (float) (mFileInfo.getDownloadLocation() * 1.0 / mFileInfo.getSize());
                                int progress = (int) (num * 100.0F);
                                item.put("downloadStatus", mFileInfo.getDownloadStatus());
                                item.put("progress", progress);
                                // Payload "1" asks the adapter for a partial rebind of this row
                                // only. The break stops the page's scan after the first match.
                                adapter.notifyItemChanged(itemindex, "1");
                                break;
                            }
                        } catch (Throwable e) {
                            // Throwable is caught here so that a bad item, such as one without a
                            // packagename, does not stop the scan of the rest.
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("install_fail_action".equals(action)) {
                //刷新任务列表
                loadInstalledPackages();
            }
        }
    };
    public boolean inCategory = false;
    public boolean inCategoryCustom = false;
    public boolean inCustomApps = false;
    /**
     * Created with the activity on the main thread, so it handles messages there. SyncThread sends
     * it what=1 messages: obj is a non-empty list of item maps, and arg1 is the next page index.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each item is tagged before the adapter sees it. Installed packages with a matching
            // upgrade pid become update, other installed ones become installed, and the rest
            // become uninstalled.
            if (msg.what == 1) {
                if (pageIndex == 0) {
                    topAdapter.clearItems();
                }
                ArrayList data = (ArrayList) msg.obj;

                if (data != null) {
                    for (HashMap item : (ArrayList<HashMap>) data) {
                        String packageName = (String) item.get("packagename");
                        if (installedPackageNames.contains(packageName)) {
                            Set<String> appids = upgradeInfos.keySet();
                            for (String appid : appids) {
                                UpgradeInfo upgradeInfo = upgradeInfos.get(appid);
                                // Both pid and appid must be decimal strings, since
                                // Integer.parseInt throws on anything else. Example: pid "42" and
                                // appid "42" mark the item update and end the search.
                                int upgradeId = Integer.parseInt(upgradeInfo.pid);
                                int appId = Integer.parseInt((String) item.get("appid"));
                                if (upgradeId == appId) {
                                    item.put("app_status", "update");
                                    break;
                                }
                            }
                            // containsKey is used because the upgrade loop may already have set
                            // app_status. An installed item without it is plain installed.
                            if (!item.containsKey("app_status")) {
                                item.put("app_status", "installed");
                            }
                        } else {
                            item.put("app_status", "uninstalled");
                        }
                    }
                    topAdapter.setItems(data);
                }
                if (data != null && !data.isEmpty()) {
                    //列表有数据
                } else {
                    //列表无数据
                }
                // The next page number is stored only after the list is applied, so the next
                // requestHomeData asks for that page.
                pageIndex = msg.arg1;
            }
        }
    };

    /**
     * Returns the first clip item's text, or "" when there is no clipboard, no clip or empty text.
     * An item whose text is null becomes the four-letter string "null" through String.valueOf,
     * which isBoardCommand then rejects.
     */
    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            String text = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }

    // 剪贴板内容以 & 开头并以 & 结尾时才按口令处理
    public static boolean isBoardCommand(String text) {
        String first = text.substring(0, 1);
        String last = text.substring(text.length() - 1);
        Logger.logDebugMessage("消息栏", "第一个字符=" + first + ",最后一个字符=" + last);
        return first.equals("&") && last.equals("&");
    }

    /**
     * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP. Nothing happens when the
     * package manager or the launch intent is null. onCreate calls it right after finish() for the
     * relaunch path.
     */
    public static void restartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Sets the clip to itself and then sets its text to null, so a command read in onResume is not
     * acted on again at the next resume. An exception from either call is logged and swallowed.
     */
    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setText(null);
                Logger.logDebugMessage("消息栏", "清空复制板上面的字串成功");
            } catch (Exception e) {
                Logger.logDebugMessage("消息栏", "清空复制板上面的字串失败：" + e.getMessage());
            }
        }
    }

    /**
     * Circle users get a separate layout. initViews looks up progress_view, app_bar_layout and
     * main_background_layout only when isCircleUser is true, so the two layouts must follow that
     * split.
     */
    @Override
    public int getLayoutId() {
        if (MyApplication.getInstance().isCircleUser()) {
            return R.layout.activity_main_v3_circle;
        } else {
            return R.layout.activity_main_v3;
        }
    }

    /**
     * Plain accessors for the inherited knob encoder, the title view and the about icon.
     */
    public KnobEventEncoder getKnobEncoder() {
        return knobEncoder;
    }

    public TextView getTitleText() {
        return titleView;
    }

    public View getAboutIcon() {
        return aboutIconView;
    }

    /**
     * Binds every view field and wires the adapters, knob encoder and back icons. onCreate calls
     * it before initIntentData and loadInstalledPackages, whose callbacks later use these fields.
     */
    @Override
    public void initViews() {
        TextView devIdText = findView(R.id.dev_id_text);
        guideView = findView(R.id.guide_view);
        LinearLayout topLayout = findView(R.id.top_layout);
        contentFrame = findViewById(R.id.content_frame);
        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.scroll_view);
        barView = findViewById(R.id.bar_view);
        // Pull-to-refresh with load-more disabled. A pull calls loadInstalledPackages, which
        // re-reads packages and requests home data. The refresh indicator is stopped by onSuccess
        // one second after a type 20 reply, or at once by onError.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setFooterHeight(60.0F);
        //刷新监听
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refresh1Layout) {
                loadInstalledPackages();
            }
        });
        refreshLayout.setEnableOverScrollDrag(true);
        // The header and footer text size comes from a dimension resource already in pixels, hence
        // COMPLEX_UNIT_PX.
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshFooter(classicsFooter);
        // homeAdapter and topAdapter are both HomeRecyclerAdapter instances. topAdapter is the one
        // messageHandler fills from the paged SyncThread results.
        homeRecyclerView = findViewById(R.id.home_recycler_view);
        homeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        homeAdapter = new HomeRecyclerAdapter(this);
        homeRecyclerView.setAdapter(homeAdapter);
        topRecyclerView = findViewById(R.id.top_recycler_view);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        topAdapter = new HomeRecyclerAdapter(this);
        topRecyclerView.setAdapter(topAdapter);
        backIconView = findViewById(R.id.back_icon);
        // A row tap opens ProductDetailActivityV3 with the row map as the extra.product.detail
        // extra, but only for a non-null map and a click ClickGuard accepts. A button tap stores
        // the map in detailMap before buttonClick, so a later purchase reply can find it.
        topAdapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> data) {
                if (data != null && ClickGuard.isValidClick()) {
                    Intent intent = new Intent(MainActivity.this, ProductDetailActivityV3.class);
                    Logger.logDebugMessage("换断网下载", "data=" + data);
                    intent.putExtra("extra.product.detail", data);
                    startActivity(intent);
                }
            }

            @Override
            public void onDownload(IosDownButton button, HashMap<String, Object> data) {
                detailMap = data;
                buttonClick(button, data);
            }
        });

        homeAdapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> data) {
                if (data != null && ClickGuard.isValidClick()) {
                    Intent intent = new Intent(MainActivity.this, ProductDetailActivityV3.class);
                    Logger.logDebugMessage("换断网下载", "data=" + data);
                    intent.putExtra("extra.product.detail", data);
                    startActivity(intent);
                }
            }

            // An installed row launches the app, unless MyApplication marks the package forbidden;
            // then a notice dialog is shown and nothing launches. A null launch intent skips the
            // start but still logs the open.
            @Override
            public void onDownload(IosDownButton button, HashMap<String, Object> data) {
                // 打开程序
                if ("installed".equals((String) data.get("app_status"))) {
                    String packagename = (String) data.get("packagename");
                    // 是否为签到应用
                    if (MyApplication.getInstance().isPackageForbidden(packagename)) {
                        IosAlertDialog alertDialog = new IosAlertDialog(context);
                        alertDialog.builder();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getString(R.string.dialog_notice_title));
                        alertDialog.setMessage(getString(R.string.app_forbidden_message));
                        alertDialog.setNegativeButton(getString(R.string.dialog_know), v -> {
                        });
                        alertDialog.show();
                        return;
                    }
                    Intent i = getPackageManager().getLaunchIntentForPackage(packagename);
                    if (i != null) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    AnalyticsEvents.onAppOpened(MainActivity.this, (String) data.get("packagename"), (String) data.get("name"));
                } else if (button.getState() == 3) {
                    // 安装程序
                    if (data.containsKey("filePath") && data.get("filePath") != null) {
                        // State 3 means the APK is downloaded. Its MD5 is computed here on the
                        // main thread and passed, with the row's expected filemd5, to
                        // AppUtils.installVerifiedApkChecked.
                        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(MainActivity.this);
                        loadBuilder.setMessage("Loading...");
                        loadBuilder.setCancelable(true);
                        loadBuilder.setCancelOutside(true);
                        final Dialog loading = loadBuilder.create();
                        loading.show();
                        File apkfile = new File((String) data.get("filePath"));
                        if (apkfile.exists()) {
                            String check = FileDigest.md5Hex(apkfile);
                            loading.dismiss();
                            AppUtils.installVerifiedApkChecked(MainActivity.this, apkfile, check, String.valueOf(data.get("filemd5")), "");
                        } else {
                            AppUtils.showToast(MainActivity.this, getString(R.string.install_file_not_found), false);
                        }
                    }
                } else {
                    // Any other state goes through buttonClick's start, pause or resume handling.
                    buttonClick(button, data);
                }
            }
        });
        TextView recentUsedText = findViewById(R.id.recent_used_text);
        TextView superRecommendText = findViewById(R.id.super_recommend_text);
        networkTipLayout = findViewById(R.id.network_tip_layout);
        blurView = findViewById(R.id.blur_view);
        titleView = findViewById(R.id.title_view);
        //四个按钮
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        firstButton.setOnTouchListener(new ScaleTouechListener());
        secondButton.setOnTouchListener(new ScaleTouechListener());
        thirdButton = findViewById(R.id.third_button);
        thirdButton.setOnTouchListener(new ScaleTouechListener());
        thirdButton.setOnClickListener(v -> onCategoryButtonClick(v));
        fourthButton = findViewById(R.id.fourth_button);
        fourthButton.setOnTouchListener(new ScaleTouechListener());
        fourthButton.setOnClickListener(v -> onSettingButtonClick(v));

        //功用页
        ImageView detailBackIcon = findViewById(R.id.detail_back_icon);
        mainIconView = findViewById(R.id.main_icon);
        cardContainer = findViewById(R.id.card_container);
        // Circle layout: a knob event marks progressView as encoder-driven, collapses the app bar
        // for type 1 and expands it for any other type. onHomeTouch clears the encoder mark again
        // when the user touches the list.
        if (MyApplication.getInstance().isCircleUser()) {
            progressView = findViewById(R.id.progress_view);
            AppBarLayout mAppBarLayout = findViewById(R.id.app_bar_layout);
            LinearLayout mMainBackgroundLayout = findViewById(R.id.main_background_layout);
            progressView.setIsEncoder(Boolean.FALSE);
            progressView.setActivity(this);
            progressView.setCount(1);
            knobEncoder.setScrollView(scrollView);
            knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
                @Override
                public void dispatchEvent(int type, long keyCode, float[] value) {
                    progressView.setIsEncoder(Boolean.TRUE);
                    if (type == 1) {
                        mAppBarLayout.setExpanded(false);
                    } else {
                        mAppBarLayout.setExpanded(true);
                    }
                }

                @Override
                public void onScrollEvent(int viewId) {

                }

                @Override
                public void overScrollEvent(int value, float velocity) {

                }
            });

            //设置滚动菜单是否展开
            mMainBackgroundLayout.getViewTreeObserver().addOnPreDrawListener(() -> onLayoutPreDraw(mMainBackgroundLayout));
            //主页滑动
            scrollView.setOnTouchListener((v, event) -> onHomeTouch(v, event));
            //主页滚动
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onHomeScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));
        } else {
            // Other layouts: a knob event turns barView green, and barView is linked to the scroll
            // view and the refresh layout so it can follow both.
            knobEncoder.setScrollView(scrollView);
            knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
                @Override
                public void dispatchEvent(int type, long keyCode, float[] value) {
                    barView.setGreenColor(true);
                }

                @Override
                public void onScrollEvent(int viewId) {

                }

                @Override
                public void overScrollEvent(int value, float velocity) {

                }
            });
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
        }
        // mainIconView starts hidden: shifted 30 to the right, scaled to 0, transparent, then
        // GONE. Every back icon rests in this pose, enter methods animate it to translationX 0,
        // scale 1, alpha 1, and deeper levels push the old icon out to -30.
        mainIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainIconView.setVisibility(View.GONE);
            }
        }).start();
        mainIconView.setOnClickListener(v -> onDetailsBackClick(v));
        //应用中心&扫码中心
        aboutBackIconView = findViewById(R.id.about_back_icon);
        searchIconView = findViewById(R.id.search_icon);
        searchDetailIconView = findViewById(R.id.search_detail_icon);

        //搜索功用图标
        searchAboutIconView = findViewById(R.id.search_about_icon);
        //自定义应用组
        customAppsIconView = findViewById(R.id.custom_apps_icon);
        customDetailsIconView = findViewById(R.id.custom_details_icon);
        customAboutIconView = findViewById(R.id.custom_about_icon);
        /*类别返回按钮图标*/
        categoryIconView = findViewById(R.id.category_icon);
        LinearLayout categoryButton = findViewById(R.id.category_button);
        categoryDetailIcon = findViewById(R.id.category_detail_icon);
        categoryAboutIcon = findViewById(R.id.category_about_icon);
        categoryAboutDetailIcon = findViewById(R.id.category_about_detail_icon);

        /* 设置*/
        settingIcon = findViewById(R.id.setting_icon);
        settingChildLayout = findViewById(R.id.setting_child_layout);
        settingChildIcon = findViewById(R.id.setting_child_icon);
        upDataIcon = findViewById(R.id.update_icon);
        upDataAboutIcon = findViewById(R.id.update_about_icon);

        //关于按钮
        aboutIconView = findViewById(R.id.about_icon);

        // Puts each level's back icon into the hidden pose with the default duration, so the first
        // enter animation starts from there.
        aboutBackIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        searchDetailIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        searchAboutIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        customAppsIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        customDetailsIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        customAboutIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        categoryIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        categoryDetailIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        categoryAboutIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        categoryAboutDetailIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        settingIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        settingChildIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        upDataIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
        upDataAboutIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();

        // Each back icon's click leads to the exit method for its own level, which reverses the
        // matching enter animation.
        aboutBackIconView.setVisibility(View.INVISIBLE);
        aboutBackIconView.setOnClickListener(v -> onAboutBackClick(v));
        searchIconView.setOnClickListener(v -> onSearchBackClick(v));
        searchDetailIconView.setOnClickListener(v -> onSearchDetailsBackClick(v));
        searchAboutIconView.setOnClickListener(v -> onSearchDetailsAboutBackClick(v));
        customAppsIconView.setOnClickListener(v -> onCustomAppsBackClick(v));
        customDetailsIconView.setOnClickListener(v -> onCustomDetailsBackClick(v));
        customAboutIconView.setOnClickListener(v -> onCustomAboutBackClick(v));
        categoryIconView.setOnClickListener(v -> onCategoryBackClick(v));
        categoryDetailIcon.setOnClickListener(v -> onCategoryCustomBackClick(v));
        categoryAboutIcon.setOnClickListener(v -> onCategoryDetailsBackClick(v));
        categoryAboutDetailIcon.setOnClickListener(v -> onCategoryDetailsAboutBackClick(v));
        settingIcon.setOnClickListener(v -> onSettingBackClick(v));
        settingChildIcon.setOnClickListener(v -> onSettingChildBackClick(v));
        upDataIcon.setOnClickListener(v -> onUpDataDetailsBackClick(v));
        upDataAboutIcon.setOnClickListener(v -> onUpDataAboutBackClick(v));
    }

    /**
     * Wires scroll-to-top, the category and settings shortcuts and the search dialog. The
     * category_button layout and thirdButton both lead to enterCategory, and setting_child_layout
     * and fourthButton both lead to enterSetting.
     */
    @Override
    public void initListeners() {
        findViewById(R.id.scroll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        findViewById(R.id.category_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCategory();
            }
        });
        findViewById(R.id.setting_child_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSetting();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageInputDialog(MainActivity.this).show();
            }
        });
    }

    @Override
    public void initData() {
        int step = prefs.getInt("main.user_yindao", 0);
        if (step == 0) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
        guideView.setVisibility(View.GONE);
        new ArrayList<List<HashMap<String, String>>>();
    }

    /**
     * Refreshes three snapshots used to tag rows: installed package names, upgrade records and
     * unfinished download records. It then requests home data so the cards are rebuilt from them.
     */
    public final void loadInstalledPackages() {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packageInfoList = null;
        // On API 30 and above the GET_META_DATA flag is passed. Package visibility rules on those
        // versions still limit the list to packages visible to this app.
        if (Build.VERSION.SDK_INT >= 30) {
            packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        } else {
            packageInfoList = packageManager.getInstalledPackages(0);
        }
        installedPackageNames = new ArrayList<String>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                String packageName = packageInfo.packageName;
                installedPackageNames.add(packageName);
            }
        }
        upgradeInfos = AppInstallRecords.getUpgradeInfos(this);
        downloadFileInfos = downloadInfoDao.queryAll();
        if (downloadFileInfos != null) {
            // 已安装同版本的任务不再显示
            for (int i = 0; i < downloadFileInfos.size(); i++) {
                PackageInfo info = null;
                try {
                    info = getPackageManager().getPackageInfo(downloadFileInfos.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A record is dropped when the installed versionCode equals its version parsed as
                // an int. A package that is not installed throws NameNotFoundException and is
                // kept. i-- re-checks the element that slid into the removed slot: with [A, B] and
                // A dropped, i goes to -1 and the next pass checks B at 0.
                if (info != null && info.versionCode == Integer.parseInt(downloadFileInfos.get(i).getVersion())) {
                    downloadFileInfos.remove(i);
                    i--;
                }
            }
        }
        requestHomeData();
    }

    /**
     * 请求当前位置首页数据
     */
    public final void requestHomeData() {
        // The loading dialog appears only on the first call made while the activity is alive. It
        // is closed two seconds after buildHomeCards, or by onError or onPause. The SDK check
        // exists because isDestroyed needs API 17. The reply comes back to onSuccess, where type
        // 20 carries IosHomeData.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            if (firstShow) {
                loadingDialog.show();
            }
            firstShow = Boolean.FALSE;
        }
        MarketApi.getIndex(this, this, pageIndex);
    }

    /**
     * Registers the three receivers that unregisterReceivers removes in onDestroy. onCreate calls
     * it before the relaunch check, so that early exit still passes through onDestroy.
     */
    public final void registerReceivers() {
        IntentFilter mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mNetworkFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts use package: URIs, so without this data scheme none of the package
        // actions would match the filter.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("download_helper_download_action");
        downloadFilter.addAction("install_fail_action");
        // From API 33 the download receiver is registered not exported, so broadcasts from other
        // apps do not reach it. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, downloadFilter);
        }
    }

    /**
     * Handles a deep link. When the launching intent's URI has non-empty packageName, appId and
     * appName query parameters, product details open for that app and the open is logged. The
     * SyncThread is started in every case.
     */
    public final void initIntentData() {
        //获取data的值
        Uri uri = getIntent().getData();
        Logger.logDebugMessage("", "进入MainActivity initIntentData");
        if (uri != null) {
            String packageName = uri.getQueryParameter("packageName");
            String appId = uri.getQueryParameter("appId");
            String appName = uri.getQueryParameter("appName");

            HashMap<String, Object> data;
            data = new HashMap<>();
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {
                data.put("appid", appId);
                data.put("name", appName);
                data.put("packagename", packageName);
                Intent mIntent = new Intent(MainActivity.this, ProductDetailActivityV3.class);
                mIntent.putExtra("extra.product.detail", data);
                startActivity(mIntent);
                AnalyticsEvents.onDeepLinkOpened(MainActivity.this, appId);
            }
        }
        // syncThread.handler is assigned only after run() has called Looper.prepare on the new
        // thread. onSuccess type 4 relies on that having happened before it sends.
        syncThread = new SyncThread();
        syncThread.start();
    }

    /**
     * Parses a clipboard command: every & is removed, the rest is split on #, and exactly four
     * fields are required. Example: "&12#Notes#com.example.notes#001&" gives [12, Notes,
     * com.example.notes, 001], so last field 001 opens product details for appid 12. A last field
     * of 002 opens V2UserInfoActivity, and any other value does nothing. split drops trailing
     * empty fields, so "a#b#c#" yields three fields and is rejected.
     */
    public void handleClipboardText(String strClipBoardText) {
        String appId, appName, packageName;
        HashMap<String, Object> boardData = new HashMap<>();
        strClipBoardText = strClipBoardText.replace("&", "");
        String[] strArray = strClipBoardText.split("#");
        for (int i = 0; i < strArray.length; i++) {
            Logger.logDebugMessage("消息栏", "解析出来的第" + i + "个字符串的信息=" + strArray[i]);
        }
        if (strArray.length != 4) {
            Logger.logDebugMessage("消息栏", "解析出来的字符串的信息不是四个");
            return;
        }
        strClipBoardText = strArray[strArray.length - 1];
        if (strClipBoardText.equals("001")) {
            appId = strArray[0];
            appName = strArray[1];
            packageName = strArray[2];

            boardData.put("appid", appId);
            boardData.put("name", appName);
            boardData.put("packagename", packageName);

            Logger.logDebugMessage("消息栏", "boardData=" + boardData);
            Intent mIntent = new Intent(context, ProductDetailActivityV3.class);
            mIntent.putExtra("extra.product.detail", boardData);
            startActivity(mIntent);
        } else if (strClipBoardText.equals("002")) {
            Intent mIntent = new Intent();
            mIntent.setClass(context, V2UserInfoActivity.class);
            startActivity(mIntent);
        }

    }

    /**
     * Checks one fixed package name. buttonClick uses the result to decide whether a paid app goes
     * through checkBuyAsync before buying.
     */
    public boolean isWalletInstalled() {
        String walletPackageName = "com.jx.wallet";
        boolean isInstalled = PackageUtils.isPackageInstalled(this, walletPackageName);
        return isInstalled;
    }

    /**
     * Handles each MarketApi reply by type. Types 7/17, the 2/16/20 chain and the map check are
     * separate ifs. After them, the content frame is slid off-screen for every type, unless the
     * upgrade branch returned early.
     */
    @Override
    public void onSuccess(int type, Object data) {
        // 购买结果
        if ((type == 7) || (type == 17)) {
            // Status "0" starts the download for detailMap. Any other status opens V2AccountDialog
            // with its appid, name and price, shows a toast and logs a failed buy. This requires
            // detailMap to be set by the tap that started the purchase.
            HashMap<String, String> result = (HashMap<String, String>) data;
            String status = result.get("status");

            if ("0".equals(status)) {

                startDownloadAfterReport(detailMap);

            } else {
                // 此时余额不足，弹窗提示充值
                new V2AccountDialog(this, (String) detailMap.get("appid"), (String) detailMap.get("name"), (String) detailMap.get("price")).show();

                AppUtils.showCustomToast(getApplicationContext(), getString(R.string.app_not_installed));
                AnalyticsEvents.onBuyFailed(this, getString(R.string.buy_failed_balance));
            }
        }
        // 检查更新
        if (type == 2) {
            // Type 2 carries the upgrade count as a decimal string; a null or empty string skips
            // this branch. The count is saved in the session, a notification with it is posted
            // once POST_NOTIFICATIONS is granted, even for 0, and a dialog is offered when the
            // count is above 0.
            Logger.logInfo("zt", "ACTION_CHECK_UPGRADE");
            // 保存更新
            String count = (String) data;
            if (count != null && count.length() > 0) {
                final int upsize = Integer.parseInt(count);
                Session.getInstance(context).setUpgradeCount(upsize);
                PermissionRequester m_permissionHelper = PermissionRequester.with(this);
                m_permissionHelper.permission("android.permission.POST_NOTIFICATIONS");
                m_permissionHelper.request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        NotificationUtil notificationUtil = new NotificationUtil(context, R.drawable.ic_notification, getString(R.string.app_name), getString(R.string.upgrade_count_format, Integer.valueOf(upsize)));
                        notificationUtil.show();
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {

                    }
                });
                // The dialog is skipped while isSameDayAsStored returns true for the updateapp
                // key, which the Later button feeds through saveTimestamp. Go opens
                // V2UpgradeActivityV2. The finishing check returns from onSuccess entirely, so the
                // final content-frame slide is skipped too.
                if (upsize > 0 && !isSameDayAsStored("updateapp")) {
                    if (isFinishing()) {
                        return;
                    }
                    IosAlertDialog alertDialog = new IosAlertDialog(context);
                    alertDialog.builder();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.dialog_notice_title));
                    alertDialog.setMessage(getString(R.string.upgrade_count_format, Integer.valueOf(upsize)));
                    alertDialog.setPositiveButton(getString(R.string.upgrade_go), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, V2UpgradeActivityV2.class);
                            startActivity(intent);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.upgrade_later), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveTimestamp("updateapp");
                        }
                    });
                    alertDialog.show();
                }
            }
        } else if (type == 16) {
            // 激活状态
            HashMap<String, Object> result = (HashMap<String, Object>) data;
            // A null result is treated as status "0" with user id 0, so the stored watch user id
            // becomes 0. watch_userid must be an Integer for the unboxing cast. A non-empty
            // chargeurl replaces the application's pay URL.
            String status;
            int userid;
            if (result != null) {
                status = (String) result.get("status");
                userid = (int) result.get("watch_userid");
                String check_charge_url = (String) result.get("chargeurl");
                if (!TextUtils.isEmpty(check_charge_url)) {
                    MyApplication.getInstance().setPayUrl(check_charge_url);
                }
            } else {
                status = "0";
                userid = 0;
            }
            if (status.equals("0")) {
                Session.getInstance(getApplicationContext()).setWatchUserId(userid);
            }
        } else if (type == 20) {
            // 首页数据加载结束
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finishRefresh runs one second after the reply, and only if the activity is
                    // not finishing by then.
                    if (!isFinishing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            }, 1000L);
            // Entry 0 supplies the apps shown on each card's header, and entries 1 onward become
            // cards. Cards are therefore built only when there are at least two entries; an empty
            // or one-entry list leaves the existing cards in place.
            if (data instanceof IosHomeData) {
                List<IosHomeData.ListBean> resultList = ((IosHomeData) data).getList();
                homeList = resultList;
                if (resultList != null && resultList.size() > 0) {
                    networkTipLayout.setVisibility(View.GONE);
                    homeList.get(0).getApps();
                    if (homeList.size() > 1) {
                        buildHomeCards(homeList);
                    }
                }
            }
        }
        boolean isMap = data instanceof HashMap;
        if (isMap) {
            // Type 4 reply maps go to SyncThread as what=0. That thread extracts product_list and
            // next_page and sends them back to messageHandler as what=1.
            if (type == 4) {
                // 交给同步线程处理列表数据
                Message msg = new Message();
                msg.what = 0;
                msg.obj = data;
                syncThread.handler.sendMessage(msg);
            } else if (type == 11 && isMap) {
                HashMap<String, Object> result = (HashMap<String, Object>) data;
                if (result.get("list") != null) {
                    ArrayList data1 = (ArrayList) result.get("list");
                    if (data1 != null) {
                        data1.size();
                    }
                }
            }
        }
        // Slides the content frame one screen width to the right, off-screen, with the animator's
        // default duration.
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).start();
    }

    /**
     * Runs Charge.checkBuy for the current user and the item, posted to the main thread through
     * runOnUiThread. A JSON result of 1 passes the activate value to the callback; any other
     * result, or JSON that fails to parse, passes 0. An empty or null reply calls nothing, so the
     * tap has no further effect.
     */
    public void checkBuyAsync(final String buyitem, final com.jx.market.common.widget.BaseActivity.BuyCheckCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("zf", "CheckBuyData buyitem :" + buyitem + ",userid=" + MyApplication.getInstance().getUserId() + "," + getPackageName());
                String result = Charge.getDefault().checkBuy(MyApplication.getInstance().getUserId(), buyitem, getPackageName());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Logger.logInfo("zf", "CheckBuyData result:" + result);
                        JSONObject jsonRes = new JSONObject(result);
                        Logger.logInfo("zf", "CheckBuyData:" + jsonRes.toString());
                        if (jsonRes.getInt("result") == 1) {
                            if (callback != null) {
                                callback.onBuyChecked(jsonRes.getInt("activate"), buyitem);
                            }
                        } else {
                            if (callback != null) {
                                callback.onBuyChecked(0, buyitem);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logInfo("zf", "checkBuy=" + e.getMessage());
                        if (callback != null) {
                            callback.onBuyChecked(0, buyitem);
                        }
                    }
                }
            }
        });
    }

    /**
     * Before API 23, permissions are granted at install time, so this reports true.
     */
    public final boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Must pair with registerReceivers; Android throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    public final void unregisterReceivers() {
        unregisterReceiver(networkReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Tears down shared objects from onDestroy: the resource manager, the memory cache, the
     * session's observers and the session itself, then the shared HTTP client. The cache is
     * cleared first when the session asks for it. session becomes null, so later code that reads
     * it sees null.
     */
    public final void releaseResources() {
        ResourceManager.getInstance().release();
        MemoryCache.getInstance().clear();
        if (session != null) {
            session.deleteObservers();
            if (session.isAutoClearCache()) {
                AppUtils.clearCache(getApplicationContext());
            }
            session.close();
            session = null;
        }
        HttpClientHolder.getInstance().release();
        finish();
    }

    /**
     * Acts only when packageName is in the session's installed list. It then deletes the first DAO
     * record for that package through a fresh DAO, and removes the APK at the default market path
     * under external storage if it exists. That is the same default path buildHomeCards gives each
     * card item.
     */
    public final void deleteInstalledApk(String packageName) {
        Logger.logDebugMessage("安装回调", "APKName=" + packageName);
        ArrayList<String> appsList = session.getInstalledApps();
        Logger.logDebugMessage("安装回调", "安装完成后获取安装的所有应用" + session.getInstalledApps());
        String APKPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx" + File.separator + "market" + File.separator + packageName + ".apk";
        Logger.logDebugMessage("安装回调", "APKPath=" + APKPath);
        if (appsList != null) {
            for (String pakageNamex : appsList) {
                if (packageName.equals(pakageNamex)) {
                    DownloadInfoDao dao = new DownloadInfoDao(MainActivity.this);
                    ArrayList<FileInfo> readInfoList = new ArrayList<>();
                    readInfoList = dao.queryAll();
                    Logger.logDebugMessage("安装回调", "readInfoList=" + readInfoList);
                    if (readInfoList != null) {
                        for (FileInfo fileInfoKey : readInfoList) {
                            if (packageName.equals(fileInfoKey.getPackageName())) {
                                Logger.logDebugMessage("安装回调", "删除数据库中记录");
                                dao.delete(fileInfoKey.getId());
                                break;
                            }
                        }
                    }
                    File file = new File(APKPath);
                    if (file.exists()) {
                        Logger.logDebugMessage("安装回调", "file=" + file);
                        file.delete();
                    }
                }
            }
        }

    }

    /**
     * Unlike deleteInstalledApk, it uses the record's own file path, so an APK saved outside the
     * default path is removed too. Only the first matching record is handled.
     */
    public final void removeAddedFileInfo(String packageName) {
        if (downloadInfoDao != null) {
            ArrayList<FileInfo> readInfoList = downloadInfoDao.queryAll();
            for (FileInfo fileInfoKey : readInfoList) {
                if (packageName.equals(fileInfoKey.getPackageName())) {
                    Logger.logDebugMessage("zt", "removeAddApk fileInfo=" + fileInfoKey.toString());
                    downloadInfoDao.delete(fileInfoKey.getId());
                    String filePath = fileInfoKey.getFilePath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        Logger.logDebugMessage("zt", "removeAddApk filePath=" + filePath);
                        file.delete();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Checked before hashing an APK, so a missing or unreadable file leads to the not-found toast
     * rather than a read error.
     */
    public final boolean isReadableFile(File file) {
        return file != null && file.exists() && file.canRead();
    }

    /**
     * Replaces all cards. For each entry after the first it inflates a card, fills the header from
     * one of entry 0's apps, tags each app's status and default APK path, merges unfinished
     * downloads and adds the card. Needs installedPackageNames, upgradeInfos and a non-empty
     * entry-0 app list, since the modulo below divides by its size.
     */
    public final void buildHomeCards(List<IosHomeData.ListBean> list) {
        cardContainer.removeAllViews();
        for (int i = 1; i < list.size(); i++) {
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_home_card, null, false);
            List<HashMap<String, Object>> topApps = homeList.get(0).getApps();
            // Header apps cycle through entry 0's apps by card index: with three of them, cards 1,
            // 2 and 3 take apps 1, 2 and 0.
            HashMap<String, Object> topApp = topApps.get(i % topApps.size());
            CardView card = cardView.findViewById(R.id.card);
            ImageView iconView = cardView.findViewById(R.id.icon_view);
            CircleImageView circleIconView = cardView.findViewById(R.id.circle_icon_view);
            TextView nameView = cardView.findViewById(R.id.name_view);
            RoundedImageView recommendView = cardView.findViewById(R.id.recommend_view);
            LinearLayout cardListLayout = cardView.findViewById(R.id.card_container);
            ImageView recommendIconView = cardView.findViewById(R.id.recommend_icon_view);
            BlurBGImageViewNew blurBgView = cardView.findViewById(R.id.blur_bg_view);
            View firstDivider = cardView.findViewById(R.id.divider);
            View divider = cardView.findViewById(R.id.divider);
            if (i == 0) {
                firstDivider.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                firstDivider.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }
            String iconUrl = (String) topApp.get("icon_url");
            ImageLoader2.get().load(iconUrl).into(iconView);
            ImageLoader2.get().load(iconUrl).into(circleIconView);
            nameView.setText((String) topApp.get("name"));
            // Tapping the header card opens product details inside the content frame through
            // enterDetails, not the separate detail activity.
            card.setOnClickListener(v -> onCategoryAppClick(topApp, card, v));
            card.setOnTouchListener(new ScaleTouechListener());
            if (topApp.containsKey("rcmd_icon")) {
                String recommendIcon = (String) topApp.get("rcmd_icon");
                // 布局完成后加载推荐图
                recommendView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the image loads once, after the
                        // view has been laid out and has a size.
                        recommendView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ImageLoader2.get().load(recommendIcon).into(recommendView);
                    }
                });
            }
            TextView categoryTitle = cardView.findViewById(R.id.category_title);
            RecyclerView appList = cardView.findViewById(R.id.home_list);
            Button moreButton = cardView.findViewById(R.id.first_button);
            appList.setLayoutManager(new LinearLayoutManager(this));
            HomeRecyclerAdapter adapter = new HomeRecyclerAdapter(this);
            appList.setAdapter(adapter);
            // Same rules as homeAdapter's listener, except that the tapped map is stored in
            // detailMap and the install call runs off the main thread.
            adapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
                @Override
                public void onItemClick(int position, HashMap<String, Object> data) {
                    if (data != null && ClickGuard.isValidClick()) {
                        Intent intent = new Intent(MainActivity.this, ProductDetailActivityV3.class);
                        Logger.logDebugMessage("换断网下载", "data=" + data);
                        intent.putExtra("extra.product.detail", data);
                        startActivity(intent);
                    }
                }

                @Override
                public void onDownload(IosDownButton button, HashMap<String, Object> data) {
                    detailMap = data;
                    if ("installed".equals((String) data.get("app_status"))) {
                        String packagename = (String) data.get("packagename");
                        // 是否为签到应用
                        if (MyApplication.getInstance().isPackageForbidden(packagename)) {
                            IosAlertDialog alertDialog = new IosAlertDialog(context);
                            alertDialog.builder();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.dialog_notice_title));
                            alertDialog.setMessage(getString(R.string.app_forbidden_message));
                            alertDialog.setNegativeButton(getString(R.string.dialog_know), v -> {
                            });
                            alertDialog.show();
                            return;
                        }
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
                        if (launchIntent != null) {
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }
                        AnalyticsEvents.onAppOpened(MainActivity.this, (String) data.get("packagename"), (String) data.get("name"));
                    } else if (button.getState() == 3) {
                        if (data.containsKey("filePath") && data.get("filePath") != null) {
                            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(MainActivity.this);
                            loadBuilder.setMessage("Loading...");
                            loadBuilder.setCancelable(true);
                            loadBuilder.setCancelOutside(true);
                            Dialog loading = loadBuilder.create();
                            loading.show();
                            File apkFile = new File((String) data.get("filePath"));
                            if (isReadableFile(apkFile)) {
                                String check = FileDigest.md5Hex(apkFile);
                                loading.dismiss();
                                // A single-use executor runs the install call off the main thread;
                                // shutdown lets it finish that one task and then end.
                                ExecutorService service = Executors.newSingleThreadExecutor();
                                service.execute(() -> AppUtils.installVerifiedApkChecked(MainActivity.this, apkFile, check, String.valueOf(data.get("filemd5")), ""));
                                service.shutdown();
                                Log.d("TAG", "onDownLoadClick: " + apkFile.getAbsolutePath());
                            } else {
                                AppUtils.showToast(MainActivity.this, getString(R.string.install_file_not_found), false);
                            }
                        }
                    } else {
                        buttonClick(button, data);
                    }
                }
            });
            IosHomeData.ListBean category = list.get(i);
            // Opens the whole category as a CustomAppsFragment built from cate_id, cate_name and 2
            // in the content frame. It pushes the category name as the title and runs
            // enterCustomApps, which slides the frame in.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cateId = category.getCate_id();
                    String cateName = category.getCate_name();
                    customAppsFragment = CustomAppsFragment.newInstance(cateId, cateName, 2);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, customAppsFragment);
                    transaction.commit();
                    titleView.setText(cateName);
                    titleStack.add(cateName);
                    enterCustomApps();
                }
            });
            moreButton.setOnTouchListener(new ScaleTouechListener());
            List<HashMap<String, Object>> apps = category.getApps();
            categoryTitle.setText(category.getCate_name());
            // Each app is tagged the same way as in messageHandler and gets a default filePath of
            // <packagename>.apk in the market folder on external storage. A merged download record
            // may replace that path below.
            for (HashMap<String, Object> app : apps) {
                String packageName = (String) app.get("packagename");
                if (installedPackageNames.contains(packageName)) {
                    for (String appid : upgradeInfos.keySet()) {
                        if (Integer.parseInt(upgradeInfos.get(appid).pid) == Integer.parseInt((String) app.get("appid"))) {
                            app.put("app_status", "update");
                            break;
                        }
                    }
                    if (!app.containsKey("app_status")) {
                        app.put("app_status", "installed");
                    }
                } else {
                    app.put("app_status", "uninstalled");
                }
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String separator = File.separator;
                // Every app in a card gets this path, which the removal branch of packageReceiver
                // relies on when it builds a File from it.
                app.put("filePath", absolutePath + separator + "jx/market" + separator + app.get("packagename") + ".apk");
            }
            // 合并未完成的下载任务
            ArrayList<FileInfo> fileInfos = downloadFileInfos;
            // For each record, the first app with an equal appid takes its status, path (when
            // set), URL, progress, MD5, version and size, so the row shows where that download
            // stands. The progress formula is the same as in downloadReceiver.
            if (fileInfos != null) {
                for (FileInfo info : fileInfos) {
                    for (HashMap<String, Object> app : apps) {
                        if (((String) app.get("appid")).equals(info.getId())) {
                            app.put("downloadStatus", info.getDownloadStatus());
                            String filePath = info.getFilePath();
                            if (filePath != null) {
                                app.put("filePath", filePath);
                            }
                            app.put("download_url", info.getDownloadUrl());
                            // Example: 1024 of 4096 bytes stores progress 25.
                            app.put("progress", (int) ((float) (info.getDownloadLocation() * 1.0 / info.getSize()) * 100.0F));
                            app.put("filemd5", info.getFileMD5());
                            app.put("version_code", info.getVersion());
                            app.put("size", info.getSize());
                            break;
                        }
                    }
                }
            }
            adapter.setItems(apps);
            // Width match-parent and height wrap-content (-1 and -2), set again on each pass.
            cardContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            cardContainer.addView(cardView);
        }
        // Dismisses the loading dialog from requestHomeData two seconds after the cards are built,
        // and only if it is still showing and the activity is alive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = loadingDialog;
                if (dialog != null && dialog.isShowing() && !isFinishing()
                        && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                    loadingDialog.dismiss();
                }
            }
        }, 2000L);
    }

    /**
     * Drives the download button by its state: 0 starts or buys, 1 pauses, 2 resumes, 3 installs.
     * appid must parse as a long. size is read from a String or a Long, and any other type or null
     * becomes 0; for example "2048" gives 2048.
     */
    public final void buttonClick(IosDownButton button, HashMap<String, Object> data) {
        long appId = Long.parseLong((String) data.get("appid"));
        String downloadUrl = (String) data.get("download_url");
        String filePath = (String) data.get("filePath");
        String packageName = (String) data.get("packagename");
        String fileMd5 = (String) data.get("filemd5");
        String versionCode = (String) data.get("version_code");
        Object sizeValue = data.get("size");
        long size = sizeValue instanceof String ? Long.parseLong((String) sizeValue) : sizeValue instanceof Long ? ((Long) sizeValue).longValue() : 0L;
        String name = (String) data.get("name");
        // A price of "0" downloads at once, and price must be an integer string. A user with id
        // above 0 who has the wallet package gets checkBuyAsync first: activate 1 downloads,
        // otherwise buyAppV2 runs. Without the wallet, buyAppV2 runs directly. A user id of 0 or
        // less gets buyApp. Purchase replies return to onSuccess.
        if (button.getState() == 0) {
            if (Integer.parseInt((String) data.get("price")) == 0) {
                // 免费应用直接下载
                startDownloadAfterReport(data);
                AnalyticsEvents.onDownloadEvent(this, (String) data.get("packagename"), (String) data.get("name"), "start", "download_start");
            } else if (MyApplication.getInstance().getUserId() > 0) {
                if (isWalletInstalled()) {
                    checkBuyAsync((String) data.get("appid"), new com.jx.market.common.widget.BaseActivity.BuyCheckCallback() {
                        @Override
                        public void onBuyChecked(int activate, Object buyItem) {
                            if (activate == 1) {
                                startDownloadAfterReport(data);
                            } else {
                                MarketApi.buyAppV2(MainActivity.this, MainActivity.this, (String) data.get("price"), (String) data.get("name"),
                                        (String) buyItem, getPackageName());
                            }
                        }
                    });
                } else {
                    MarketApi.buyAppV2(this, this, (String) data.get("price"), (String) data.get("name"),
                            (String) data.get("appid"), getPackageName());
                }
            } else {
                MarketApi.buyApp(this, this, (String) data.get("appid"));
            }
        } else if (button.getState() == 1) {
            // 暂停
            DownloadController controller = downloadController;
            controller.pauseTask(appId, downloadUrl, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, 0L);
            controller.submit(this);
            AnalyticsEvents.onDownloadStateChanged(this, packageName, name, "pause");
        } else if (button.getState() == 2) {
            // 继续
            DownloadController controller = downloadController;
            controller.addTask(appId, downloadUrl, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, size);
            controller.submit(this);
            AnalyticsEvents.onDownloadStateChanged(context, packageName, name, "resume");
        } else if (button.getState() == 3) {
            // 安装
            if (filePath != null) {
                // Install hashes the APK on a new thread, then hands the install to a single-use
                // executor. A missing or unreadable file shows the not-found toast. The end
                // analytics event is sent even when filePath is null.
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                LoadingDailog loading = loadBuilder.create();
                loading.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File apkFile = new File(filePath);
                        if (isReadableFile(apkFile)) {
                            String check = FileDigest.md5Hex(apkFile);
                            loading.dismiss();
                            ExecutorService service = Executors.newSingleThreadExecutor();
                            service.execute(() -> AppUtils.installVerifiedApkChecked(MainActivity.this, apkFile, check, fileMd5, name));
                            service.shutdown();
                        } else {
                            AppUtils.showToast(MainActivity.this, getString(R.string.install_file_not_found), false);
                        }
                    }
                }).start();
            }
            AnalyticsEvents.onDownloadEvent(this, packageName, name, "end", "download_end");
        }
    }

    /**
     * Queues the download in DownloadController with the row's URL, target file, package, version,
     * MD5, name and size, submits it, and reports it to MarketApi (reply to onSuccess). It then
     * switches to page 2. filePath must not be null, because new File(null) throws.
     */
    public final void startDownloadAfterReport(HashMap<String, Object> data) {
        Logger.logInfo("zt", "startDownloadAfterReport addTask");
        long appId = Long.parseLong((String) data.get("appid"));
        String downloadUrl = (String) data.get("download_url");
        String filePath = (String) data.get("filePath");
        String packageName = (String) data.get("packagename");
        String fileMd5 = (String) data.get("filemd5");
        String versionCode = (String) data.get("version_code");
        Object sizeValue = data.get("size");
        long size = sizeValue instanceof String ? Long.parseLong((String) sizeValue) : sizeValue instanceof Long ? ((Long) sizeValue).longValue() : 0L;
        String name = (String) data.get("name");
        DownloadController controller = downloadController;
        controller.addTask(appId, downloadUrl, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, size);
        controller.submit(this);
        AnalyticsEvents.onDownloadAdded(context, (String) data.get("name"));
        MarketApi.reportDownload(context, (String) data.get("appid"), (String) data.get("packagename"), this);
        showDownloadPage();
    }

    /**
     * Switches the inherited page to 2 and logs a page view with the current user id.
     */
    public final void showDownloadPage() {
        setCurrentPage(2);
        AnalyticsEvents.onPageView(this, "下载页", "" + MyApplication.getInstance().getUserId());
    }

    // 恢复主页的旋钮与关于按钮
    public final void restoreHomeEncoder() {
        // Exit methods that return to home call this so the knob scrolls the home list again and
        // the about icon scrolls it to the top. The listener matches the non-circle one from
        // initViews.
        aboutIconView.setOnClickListener(v -> onScrollTopClick(v));
        knobEncoder.setScrollView(scrollView);
        knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void dispatchEvent(int type, long keyCode, float[] value) {
                barView.setGreenColor(true);
            }

            @Override
            public void onScrollEvent(int viewId) {

            }

            @Override
            public void overScrollEvent(int value, float velocity) {

            }
        });
    }

    /**
     * Only pushes onto titleStack for popTitle to remove later; titleView is not changed.
     */
    public void pushTitle(String title) {
        titleStack.add(title);
    }

    /**
     * Guarded by transitioning. Moves mainIconView out to the left and brings aboutBackIconView
     * in; transitioning clears when the about icon arrives.
     */
    public void enterAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterAbout");
        transitioning = true;
        inAbout = true;
        aboutBackIconView.setVisibility(View.VISIBLE);
        //显示进入关于图标
        mainIconView.animate().translationX(-30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setDuration(animDuration).start();
        aboutBackIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                aboutBackIconView.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: fades the home list to half opacity behind the blur, shows the custom-apps back
     * icon and slides the content frame in. transitioning clears when that icon's animation ends.
     */
    public final void enterCustomApps() {
        if (transitioning == true) {
            return;
        }
        transitioning = true;
        inCustomApps = true;
        blurView.setVisibility(View.VISIBLE);
        // setListener(null) clears an end listener left on this view's animator by an earlier
        // exit. Otherwise that listener would hide the blur again when this fade ends.
        refreshLayout.animate().alpha(0.5f).setDuration(animDuration).setListener(null).start();
        customAppsIconView.setVisibility(View.VISIBLE);
        customAppsIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAppsIconView.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        contentFrame.animate().translationX(0.0F).setDuration(animDuration).setListener(null).start();
    }

    // 类别按钮点击后
    public final void enterCategory() {
        // Guarded: pushes the category title, puts a new AppCategoryFragment in the content frame,
        // shows the category back icon, fades the home list and slides the frame in.
        if (transitioning == true) {
            return;
        }
        titleStack.add(getString(R.string.category_title));
        Log.e("AAAA", "enterCategory");
        transitioning = true;
        inCategory = true;
        //初始化一个AppCategoryFragment实例
        categoryFragment = AppCategoryFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //更新fragment界面控件
        transaction.replace(R.id.content_frame, categoryFragment);
        transaction.commit();
        //显示类别标题的返回图标
        categoryIconView.setVisibility(View.VISIBLE);
        categoryIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryIconView.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        titleView.setText(getString(R.string.category_title));
        // This animation changes no property. It serves as a timer of animDuration whose end
        // clears transitioning.
        backIconView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        refreshLayout.animate().alpha(0.5f).setDuration(animDuration).setListener(null).start();
        blurView.setVisibility(View.VISIBLE);
        contentFrame.animate().translationX(0.0F).setDuration(animDuration).setListener(null).start();
    }

    /**
     * Second category level: the category back icon slides out left and ends GONE, and the detail
     * back icon slides in. transitioning clears when the detail icon arrives.
     */
    public void enterCategoryCustom() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterCategoryCustom");
        transitioning = true;
        inCategoryCustom = true;
        //隐藏类别标题的返回图标
        categoryIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryIconView.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();
        //显示类别详情的返回图标
        categoryDetailIcon.setVisibility(View.VISIBLE);
        categoryDetailIcon.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryDetailIcon.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Third category level: shows the given title, hides the detail icon to INVISIBLE and brings
     * in categoryAboutIcon. transitioning clears when it arrives.
     */
    public void enterCategoryDetails(String title) {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterCategoryDetails");
        titleView.setText(title);
        transitioning = true;
        inCategoryDetails = true;
        categoryDetailIcon.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryDetailIcon.setVisibility(View.INVISIBLE);
            }
        }).alpha(0.0F).setDuration(animDuration).start();
        categoryAboutIcon.setVisibility(View.VISIBLE);
        categoryAboutIcon.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutIcon.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Fourth category level: categoryAboutIcon slides out and ends GONE while
     * categoryAboutDetailIcon slides in. Here the outgoing icon's animation is the one that clears
     * transitioning.
     */
    public void enterCategoryDetailsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterCategoryDetailsAbout");
        transitioning = true;
        inCategoryDetailsAbout = true;
        categoryAboutDetailIcon.setVisibility(View.VISIBLE);
        categoryAboutIcon.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutIcon.setVisibility(View.GONE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        categoryAboutDetailIcon.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutDetailIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: pushes the title for exitCustomDetails to pop, then swaps the custom-apps back icon
     * for the details back icon.
     */
    public void enterCustomDetails(String title) {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterCustomDetails");
        titleStack.add(title);
        titleView.setText(title);
        transitioning = true;
        inCustomDetails = true;
        customAppsIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAppsIconView.setVisibility(View.INVISIBLE);
            }
        }).setDuration(animDuration).start();
        customDetailsIconView.setVisibility(View.VISIBLE);
        customDetailsIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customDetailsIconView.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: swaps the custom details icon for the custom about icon; transitioning clears when
     * the about icon arrives.
     */
    public void enterCustomDetailsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterCustomDetailsAbout");
        transitioning = true;
        inCustomDetailsAbout = true;
        customAboutIconView.setVisibility(View.VISIBLE);
        customDetailsIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(animDuration).start();
        customAboutIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAboutIconView.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Neither checks nor sets transitioning, so it runs even during another animation. Swaps the
     * search icon for the search detail icon.
     */
    public void enterSearchDetails() {
        Log.e("AAAA", "enterSearchDetails");
        inSearchDetails = true;
        searchIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(animDuration).start();
        searchDetailIconView.setVisibility(View.VISIBLE);
        searchDetailIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchDetailIconView.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Unguarded like enterSearchDetails; swaps the search detail icon for the search about icon.
     */
    public void enterSearchDetailsAbout() {
        Log.e("AAAA", "enterSearchDetailsAbout");
        inSearchDetailsAbout = true;
        searchAboutIconView.setVisibility(View.VISIBLE);
        searchDetailIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(animDuration).start();
        searchAboutIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchAboutIconView.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Unguarded: pushes the settings title again for exitSettingChild to pop, sends the settings
     * icon out to GONE and brings in the child icon.
     */
    public void enterSettingChild() {
        Log.e("AAAA", "enterSettingChild");
        titleStack.add(getString(R.string.setting_page_title));
        inSettingChild = true;
        settingIcon.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingIcon.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();
        settingChildIcon.setVisibility(View.VISIBLE);
        settingChildIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingChildIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Unguarded: moves the settings child icon out and brings in the update back icon.
     */
    public void enterUpDataDetails() {
        Log.e("AAAA", "enterUpDataDetails");
        inUpDataDetails = true;
        //显示更新详情的返回图标
        settingChildIcon.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(animDuration).start();
        upDataIcon.setVisibility(View.VISIBLE);
        upDataIcon.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                upDataIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: swaps the update icon for the update about icon; transitioning clears when the
     * latter arrives.
     */
    public void enterUpDataDetailsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "enterUpDataDetailsAbout");
        transitioning = true;
        inUpDataDetailsAbout = true;

        upDataAboutIcon.setVisibility(View.VISIBLE);
        upDataIcon.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(animDuration).start();
        upDataAboutIcon.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                upDataAboutIcon.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    // 开启设置界面
    public final void enterSetting() {
        // Guarded: pushes the settings title, puts a new AppSettingFragment in the content frame,
        // shows settingChildLayout and the settings back icon, fades the home list behind the blur
        // and slides the frame in. transitioning clears when the icon arrives.
        if (transitioning) {
            return;
        }
        titleStack.add(getString(R.string.setting_page_title));
        transitioning = true;
        inSetting = true;

        settingFragment = AppSettingFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, settingFragment);
        transaction.commit();

        titleView.setText(getString(R.string.setting_page_title));
        settingChildLayout.setVisibility(View.VISIBLE);
        blurView.setVisibility(View.VISIBLE);
        refreshLayout.animate().alpha(0.5f).setDuration(animDuration).setListener(null).start();

        settingIcon.setVisibility(View.VISIBLE);
        settingIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingIcon.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();

        contentFrame.animate().translationX(0.0F).setDuration(animDuration).setListener(null).start();
    }

    /**
     * Forces the back icons listed here to GONE at once. Exits to home call it so that icons from
     * deeper levels do not stay on screen.
     */
    public final void hideAllIcons() {
        customAboutIconView.setVisibility(View.GONE);
        mainIconView.setVisibility(View.GONE);
        aboutBackIconView.setVisibility(View.GONE);
        searchIconView.setVisibility(View.GONE);
        searchAboutIconView.setVisibility(View.GONE);
        customAppsIconView.setVisibility(View.GONE);
        customDetailsIconView.setVisibility(View.GONE);
        customAboutIconView.setVisibility(View.GONE);
        categoryIconView.setVisibility(View.GONE);
        categoryDetailIcon.setVisibility(View.GONE);
        categoryAboutIcon.setVisibility(View.GONE);
        categoryAboutDetailIcon.setVisibility(View.GONE);

        settingIcon.setVisibility(View.GONE);
        settingChildIcon.setVisibility(View.GONE);
        upDataIcon.setVisibility(View.GONE);
        upDataAboutIcon.setVisibility(View.GONE);
    }

    // 标题出栈并显示上一级标题
    public final void popTitle() {
        // On an empty stack it only shows the home title. Otherwise it removes the top and shows
        // the new top, or home if none is left. Example: [Home, Settings, Settings] shows
        // Settings, and [Home] empties the stack and shows home.
        if ((titleStack == null) || (titleStack.isEmpty()))
            titleView.setText(getString(R.string.home_title));
        else {
            titleStack.remove(titleStack.size() - 1);
            String top = titleStack.isEmpty() ? getString(R.string.home_title) : titleStack.get(titleStack.size() - 1);
            titleView.setText(top);
        }
    }

    /**
     * Guarded: shows the item's name as the title, hides backIconView, shows mainIconView as the
     * back control and opens a ProductDetailFragment for the map in the content frame. The blur is
     * hidden again when the main icon has arrived.
     */
    public final void enterDetails(final HashMap<String, Object> data, final View v, final HomeRecyclerAdapter.Holder holder) {
        if (transitioning == true) {
            return;
        }
        transitioning = true;
        inDetails = true;
        blurView.setVisibility(View.VISIBLE);
        titleView.setText((String) data.get("name"));
        backIconView.animate().translationX(-30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                backIconView.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();
        mainIconView.setVisibility(View.VISIBLE);
        mainIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                transitioning = false;
                mainIconView.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(data, 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

        contentFrame.animate().translationX(0.0F).setDuration(animDuration).setListener(null).start();

    }

    /**
     * For any failed request: shows a toast if there is no connection, stops the pull refresh and
     * closes the loading dialog.
     */
    @Override
    public void onError(int type, int error) {
        if (!NetworkType.isConnected(this)) {
            AppUtils.showToast(this, getString(R.string.network_not_available_tip), false);
        }
        refreshLayout.finishRefresh();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each back-icon click handler from here on delegates to one exit method; initViews wires
     * them.
     */
    private void onDetailsBackClick(View v) {
        exitDetails();
    }

    private void onAboutBackClick(View v) {
        exitAbout();
    }

    private void onSearchBackClick(View v) {
        exitSearch();
    }

    private void onSearchDetailsBackClick(View v) {
        exitSearchDetails();
    }

    private void onSearchDetailsAboutBackClick(View v) {
        exitSearchDetailsAbout();
    }

    private void onSettingBackClick(View v) {
        exitSetting();
    }

    private void onSettingChildBackClick(View v) {
        exitSettingChild();
    }

    private void onUpDataDetailsBackClick(View v) {
        exitUpDataDetails();
    }

    private void onUpDataAboutBackClick(View v) {
        exitUpDataDetailsAbout();
    }

    private void onCustomAppsBackClick(View v) {
        exitCustomApps();
    }

    private void onCustomDetailsBackClick(View v) {
        exitCustomDetails();
    }

    // 回到顶部
    private void onScrollTopClick(View v) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void onCustomAboutBackClick(View v) {
        exitCustomAppsAbout();
    }

    // 类别开始页的返回事件
    private void onCategoryBackClick(View v) {
        exitCategory();
    }

    private void onCategoryCustomBackClick(View v) {
        exitCategoryCustom();
    }

    private void onCategoryDetailsBackClick(View v) {
        exitCategoryDetails();
    }

    private void onCategoryDetailsAboutBackClick(View v) {
        exitCategoryDetailsAbout();
    }

    // 首页卡片的click事件回调
    private void onCategoryAppClick(HashMap<String, Object> item, CardView view, View v) {
        enterDetails(item, view, null);
    }

    // 类别快捷按钮的click事件回调
    private void onCategoryButtonClick(View v) {
        enterCategory();
    }

    // 设置快捷按钮的click事件回调
    private void onSettingButtonClick(View v) {
        enterSetting();
    }

    /**
     * Returns false so the scroll view still handles the touch. It only marks progressView as no
     * longer driven by the encoder.
     */
    private boolean onHomeTouch(View v, MotionEvent event) {
        if (progressView != null)
            progressView.setIsEncoder(Boolean.FALSE);
        return false;
    }

    /**
     * Pre-draw hook of the circle layout. When the background height changes, progressView gets
     * that height minus 110; for example 800 becomes 690. Every path returns true so drawing
     * continues.
     */
    private boolean onLayoutPreDraw(LinearLayout mMainBackgroundLayout) {
        int mCurHeight = mMainBackgroundLayout.getMeasuredHeight();
        int mTopValue = 110;
        if (lastListHeight == 0) {
            lastListHeight = mCurHeight;
            if (progressView == null)
                return true;
        } else if (lastListHeight == mCurHeight) {
            return true;
        } else {
            lastListHeight = mCurHeight;
            if (progressView == null)
                return true;
        }
        progressView.setTotalHeight(mCurHeight - mTopValue);
        return true;
    }

    /**
     * Forwards the vertical scroll offset to progressView, which exists only in the circle layout.
     */
    private void onHomeScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (progressView != null) {
            progressView.setScrollViewMYscroll(scrollY);
        }
    }

    /**
     * Guarded: resets the title and the knob, hides every back icon, slides any recorded rows back
     * to 0 and slides the content frame off by the screen width. The blur hides and transitioning
     * clears when that slide ends.
     */
    public final void exitDetails() {
        if (transitioning == true) {
            return;
        }
        titleView.setText(getString(R.string.home_title));
        Log.e("AAAA", "exitDetails");
        restoreHomeEncoder();
        inDetails = false;
        transitioning = true;
        hideAllIcons();
        blurView.setVisibility(View.VISIBLE);
        if (topViewHolder != null) {
            topViewHolder.itemView.animate().translationX(0.0F).setDuration(animDuration).start();
        }
        if (detailHolder != null) {
            detailHolder.itemView.animate().translationX(0.0F).setDuration(animDuration).start();
        }
        mainIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainIconView.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
                transitioning = false;
            }
        }).start();

    }

    /**
     * Guarded: posts AboutEvent to subscribers, brings mainIconView back and sends the about icon
     * out to INVISIBLE, which clears transitioning.
     */
    public final void exitAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitAbout");
        transitioning = true;
        inAbout = false;
        EventBus.getDefault().post(new AboutEvent());
        mainIconView.animate().translationX(0.0F).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).setDuration(animDuration).start();
        aboutBackIconView.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                aboutBackIconView.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();

    }

    /**
     * 关闭搜索
     */
    public void exitSearch() {
        // Unguarded: restores the home knob, fades the home list back to full opacity (blur hidden
        // at the end), hides the search icon and slides the content frame off-screen.
        restoreHomeEncoder();
        Log.e("AAAA", "exitSearch");
        inSearch = false;
        refreshLayout.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).start();
        searchIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchIconView.setVisibility(View.INVISIBLE);
            }
        }).setDuration(animDuration).start();
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).setDuration(animDuration).start();

    }

    /**
     * Unguarded: posts RefreshEvent and swaps the search detail icon back for the search icon.
     */
    public final void exitSearchDetails() {
        Log.e("AAAA", "exitSearchDetails");
        inSearchDetails = false;
        EventBus.getDefault().post(new RefreshEvent());
        searchIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(animDuration).start();
        searchDetailIconView.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchDetailIconView.setVisibility(View.INVISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Unguarded: posts AboutEvent and returns from the search about level to search details.
     */
    public final void exitSearchDetailsAbout() {
        Log.e("AAAA", "exitSearchDetailsAbout");
        inSearchDetailsAbout = false;
        EventBus.getDefault().post(new AboutEvent());
        searchDetailIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(animDuration).start();
        searchAboutIconView.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchAboutIconView.setVisibility(View.INVISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Unguarded: posts UpDataDetailsEvent and brings the settings child icon back while the update
     * icon leaves.
     */
    public final void exitUpDataDetails() {
        Log.e("AAAA", "exitUpDataDetails");
        inUpDataDetails = false;
        EventBus.getDefault().post(new UpDataDetailsEvent());
        settingChildIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(animDuration).start();
        upDataIcon.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                upDataIcon.setVisibility(View.INVISIBLE);
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: posts AboutEvent and returns to the update icon.
     */
    public final void exitUpDataDetailsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitUpDataDetailsAbout");
        transitioning = true;
        inUpDataDetailsAbout = false;
        EventBus.getDefault().post(new AboutEvent());
        upDataIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(animDuration).start();
        upDataAboutIcon.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                upDataAboutIcon.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        // Points the knob at the settings fragment's scroll view, so settingFragment must already
        // exist, as enterSetting creates it.
        knobEncoder.setScrollView(settingFragment.getScrollView());
    }

    /**
     * Unguarded: pops the title pushed by enterSettingChild, posts SettingEvent, brings the
     * settings icon back and sends the child icon out to GONE.
     */
    public final void exitSettingChild() {
        Log.e("AAAA", "exitSettingChild");
        inSettingChild = false;
        popTitle();
        EventBus.getDefault().post(new SettingEvent());
        settingChildLayout.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.VISIBLE);
        settingIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        settingChildIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingChildIcon.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();

        // Reconnects the settings fragment's own knob encoder to its scroll view. settingFragment
        // must not be null.
        settingFragment.getKnobEncoder().setScrollView(settingFragment.getScrollView());
    }

    /**
     * Guarded: pops the settings title, restores the home knob, hides all icons, fades the list
     * back and slides the content frame off-screen. transitioning clears when the settings icon
     * animation ends.
     */
    public final void exitSetting() {
        Log.e("AAAA", "exitSetting");
        if (transitioning == true) {
            return;
        }
        popTitle();
        transitioning = true;
        restoreHomeEncoder();
        hideAllIcons();

        inSetting = false;
        refreshLayout.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).start();
        settingIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingIcon.setVisibility(View.GONE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).start();
    }

    /**
     * Guarded: shows the home title, restores the knob, hides the icons, fades the list back and
     * slides the frame away. transitioning clears with the custom-apps icon.
     */
    public final void exitCustomApps() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCustomApps");
        titleView.setText(getString(R.string.home_title));
        transitioning = true;
        restoreHomeEncoder();
        inCustomApps = false;
        hideAllIcons();
        refreshLayout.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).start();
        customAppsIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAppsIconView.setVisibility(View.GONE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).start();
    }

    /**
     * Guarded: pops the details title pushed by enterCustomDetails, posts DetailsEvent and swaps
     * back to the custom-apps icon.
     */
    public final void exitCustomDetails() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCustomDetails");
        transitioning = true;
        inCustomDetails = false;
        popTitle();
        EventBus.getDefault().post(new DetailsEvent());
        customAppsIconView.setVisibility(View.VISIBLE);
        customAppsIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAppsIconView.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        customDetailsIconView.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customDetailsIconView.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: posts AboutEvent and returns from the custom about level to custom details.
     */
    public final void exitCustomAppsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCustomAppsAbout");
        transitioning = true;
        inCustomDetailsAbout = false;
        EventBus.getDefault().post(new AboutEvent());
        customDetailsIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(animDuration).start();
        customAboutIconView.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                customAboutIconView.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
    }

    /**
     * Guarded: pops the category title and then sets home explicitly, restores the knob, hides the
     * icons, fades the list back and slides the frame off-screen.
     */
    public final void exitCategory() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCategory");
        transitioning = true;
        restoreHomeEncoder();
        inCategory = false;
        hideAllIcons();
        popTitle();
        titleView.setText(getString(R.string.home_title));
        refreshLayout.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).start();
        categoryIconView.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryIconView.setVisibility(View.GONE);
            }
        }).setDuration(animDuration).start();

        // As in enterCategory, this property-free animation only times the clearing of
        // transitioning.
        backIconView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                transitioning = false;
            }
        }).setDuration(animDuration).start();

        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        contentFrame.animate().translationX(screenWidth).start();
    }

    /**
     * Guarded: pops a title, posts CategoryCustomEvent and swaps the category back icon in for the
     * detail icon.
     */
    public final void exitCategoryCustom() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCategoryCustom");
        transitioning = true;
        inCategoryCustom = false;
        popTitle();

        EventBus.getDefault().post(new CategoryCustomEvent());
        categoryIconView.setVisibility(View.VISIBLE);
        categoryIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryIconView.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        categoryDetailIcon.animate().translationX(30.0F).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryDetailIcon.setVisibility(View.GONE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        // Only when the category fragment has both a knob encoder and a scroll view are they
        // reconnected, so the knob scrolls the category list again.
        if (categoryFragment != null) {
            if ((categoryFragment.getKnobEncoder() != null) && (categoryFragment.getScrollView() != null)) {
                categoryFragment.getKnobEncoder().setScrollView(categoryFragment.getScrollView());
            }
        }
    }

    /**
     * Guarded: pops a title, posts DetailsEvent and then CategoryDetailsEvent, and returns to the
     * category detail icon.
     */
    public final void exitCategoryDetails() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCategoryDetails");
        transitioning = true;
        inCategoryDetails = false;
        popTitle();
        EventBus.getDefault().post(new DetailsEvent());
        categoryDetailIcon.setVisibility(View.VISIBLE);
        categoryDetailIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryDetailIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        categoryAboutIcon.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutIcon.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();
        EventBus.getDefault().post(new CategoryDetailsEvent());
    }

    /**
     * Guarded: pops a title, posts AboutEvent and returns to the category about icon.
     */
    public final void exitCategoryDetailsAbout() {
        if (transitioning == true) {
            return;
        }
        Log.e("AAAA", "exitCategoryDetailsAbout");
        transitioning = true;
        inCategoryDetailsAbout = false;
        popTitle();
        EventBus.getDefault().post(new AboutEvent());
        categoryAboutIcon.setVisibility(View.VISIBLE);
        categoryAboutIcon.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutIcon.setVisibility(View.VISIBLE);
            }
        }).setDuration(animDuration).start();
        categoryAboutDetailIcon.animate().translationX(30.0F).scaleY(0.0F).scaleX(0.0F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                categoryAboutDetailIcon.setVisibility(View.INVISIBLE);
                transitioning = false;
            }
        }).setDuration(animDuration).start();

    }

    /**
     * Unwinds one level per press, deepest first, in the order search, custom apps, category,
     * settings, details; with none open, the default back runs. Example: with category details
     * open, only exitCategoryDetails runs, and a second press runs exitCategoryCustom if that flag
     * is still set.
     */
    @Override
    public void onBackPressed() {
        if (inSearch) {
            if (inSearchDetailsAbout) {
                exitSearchDetailsAbout();
                return;
            }
            if (inSearchDetails) {
                exitSearchDetails();
                return;
            }
            exitSearch();
            return;
        }
        ImageView icon;
        if (inCustomApps) {
            if (inCustomDetailsAbout) {
                exitCustomAppsAbout();
                return;
            }
            if (inCustomDetails) {
                exitCustomDetails();
                return;
            }
            exitCustomApps();
            // Leftover back icons are forced to GONE after leaving a top level. This also happens
            // when the exit call returned early because a transition was running.
            customAboutIconView.setVisibility(View.GONE);
            customDetailsIconView.setVisibility(View.GONE);
            icon = customAppsIconView;
        } else if (inCategory) {
            if (inCategoryDetailsAbout) {
                exitCategoryDetailsAbout();
                return;
            }
            if (inCategoryDetails) {
                exitCategoryDetails();
                return;
            }
            if (inCategoryCustom) {
                exitCategoryCustom();
                return;
            }
            exitCategory();
            categoryAboutIcon.setVisibility(View.GONE);
            categoryAboutDetailIcon.setVisibility(View.GONE);
            categoryIconView.setVisibility(View.GONE);
            icon = categoryDetailIcon;
        } else {
            if (inSetting) {
                if (inUpDataDetailsAbout) {
                    exitUpDataDetailsAbout();
                    return;
                }
                if (inUpDataDetails) {
                    exitUpDataDetails();
                    return;
                }
                if (inSettingChild) {
                    exitSettingChild();
                    return;
                }
                exitSetting();
                return;
            }
            // Outside every screen, the system back behavior runs. inAbout is checked only inside
            // the details level.
            if (!inDetails) {
                super.onBackPressed();
                return;
            }
            if (inAbout) {
                exitAbout();
                return;
            }
            exitDetails();
            aboutBackIconView.setVisibility(View.GONE);
            icon = mainIconView;
        }
        // Hides the icon chosen by the branch above; the three top-level exits share this step.
        icon.setVisibility(View.GONE);
    }

    /**
     * Order matters: session and context first, then the EventBus subscription, receivers,
     * download controller and DAO, then the views. initIntentData starts SyncThread, and
     * loadInstalledPackages needs the DAO and sends the first home request.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        session = Session.getInstance(this);
        context = this;
        SplashScreen.installSplashScreen(this);
        EventBus.getDefault().register(this);
        registerReceivers();
        downloadController = DownloadController.getInstance();
        downloadInfoDao = new DownloadInfoDao(context);
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.onPageView(context, getString(R.string.home_page_name), "" + MyApplication.getInstance().getUserId());
        // The home title is the base entry that popTitle falls back to.
        titleStack.add(getString(R.string.home_title));
        // With READ_PHONE_STATE granted, shouldRelaunch true, no user id and a connection, the
        // activity finishes and relaunches itself. Receivers are already registered, so
        // onDestroy's unregisterReceivers still balances them.
        if (hasPermission("android.permission.READ_PHONE_STATE") && shouldRelaunch() && MyApplication.getInstance().getUserId() == 0
                && NetworkType.isConnected(this)) {
            finish();
            restartApp(getApplicationContext());
            return;
        }
        // When an update check is due, it sends the upgrade broadcast, saves the time and calls
        // checkUpgrade. onSuccess type 2 handles the count that comes back.
        if (AppUtils.isUpdateDue(getApplicationContext())) {
            sendBroadcast(new Intent("com.jx.market.broadcast.check.upgrade"));
            session.setLastUpdateTime(System.currentTimeMillis());
            MarketApi.checkUpgrade(getApplicationContext(), this);
        }
        setCurrentPage(1);
        initViews();
        if (!NetworkType.isConnected(this)) {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        initIntentData();
        loadInstalledPackages();
        // MANAGE_EXTERNAL_STORAGE is requested with empty callbacks, so the outcome changes
        // nothing in this activity.
        PermissionRequester permissionHelper = PermissionRequester.with(this);
        permissionHelper.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissionHelper.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean all) {
            }

            @Override
            public void onDenied(List<String> list, boolean never) {
            }
        });
    }

    /**
     * Undoes onCreate: leaves the app's activity list, unsubscribes, unregisters receivers, quits
     * SyncThread's looper so its thread can end, and releases shared resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
        unregisterReceivers();
        SyncThread thread = syncThread;
        if (thread != null) {
            Handler handler = thread.handler;
            if (handler != null) {
                handler.getLooper().quit();
            }
        }
        releaseResources();
    }

    /**
     * Reloads download records with the same installed-version filter as loadInstalledPackages and
     * clears downloadStatus on every home app. It then rebuilds the cards, so download states come
     * only from the fresh records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStateEvent event) {
        downloadFileInfos = downloadInfoDao.queryAll();
        if (downloadFileInfos != null) {
            for (int i = 0; i < downloadFileInfos.size(); i++) {
                PackageInfo info;
                try {
                    info = getPackageManager().getPackageInfo(downloadFileInfos.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    info = null;
                }
                if (info != null && info.versionCode == Integer.parseInt(downloadFileInfos.get(i).getVersion())) {
                    downloadFileInfos.remove(i);
                    i--;
                }
            }
        }
        if (homeList != null && homeList.size() > 0) {
            // 清除下载状态后重建首页卡片
            for (int i = 0; i < homeList.size(); i++) {
                List<HashMap<String, Object>> apps = homeList.get(i).getApps();
                for (int j = 0; j < apps.size(); j++) {
                    apps.get(j).put("downloadStatus", null);
                }
            }
            networkTipLayout.setVisibility(View.GONE);
            homeList.get(0).getApps();
            if (homeList.size() > 1) {
                buildHomeCards(homeList);
            }
        }
    }

    /**
     * Opens search: sets inSearch, shows the blur over a half-faded home list, brings in the
     * search icon and puts a SearchAppsFragment for the keyword in the content frame.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchEvent event) {
        inSearch = true;
        String keyword = event.getKeyword();
        blurView.setVisibility(View.VISIBLE);
        refreshLayout.animate().alpha(0.5F).setListener(null).start();
        searchIconView.animate().translationX(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchIconView.setVisibility(View.VISIBLE);
            }
        }).start();
        searchIconView.setVisibility(View.VISIBLE);
        SearchAppsFragment fragment = SearchAppsFragment.newInstance(keyword);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        contentFrame.animate().translationX(0.0F).setDuration(animDuration).setListener(null).start();
    }

    /**
     * Scrolls the home list fully in the event's direction, for example View.FOCUS_UP to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollEvent event) {
        scrollView.fullScroll(event.getDirection());
    }

    /**
     * Dismisses the loading dialog if it is showing when the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each resume reads the clipboard and clears it before parsing, so a command is handled once.
     * Empty text stops here, and any exception is logged instead of ending the resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.resumeSession(this);
        try {
            String text = getClipboardText();
            clearClipboard();
            Logger.logDebugMessage("消息栏", "复制板上面的字串内容=" + text);
            if (text.equals("")) {
                return;
            }
            if (isBoardCommand(text)) {
                handleClipboardText(text);
            } else {
                Logger.logDebugMessage("消息栏", "复制板上面的字串不符合标识要求");
            }
        } catch (Exception ex) {
            Log.e("Clipboard(", "Clipboard(:" + ex.getMessage());
        }
    }

    /**
     * Background looper thread that unpacks type 4 list replies off the main thread and sends the
     * results back to messageHandler.
     */
    public class SyncThread extends Thread {
        public Handler handler;

        @Override
        public void run() {
            // The looper is prepared before handler is created, so the handler is bound to this
            // thread; Looper.loop then blocks until onDestroy quits it.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // what 0 carries a reply map. product_list must be a list, and next_page an
                    // Integer, defaulting to page 0 when absent. Empty lists are dropped, so
                    // messageHandler never receives one.
                    if (msg.what == 0) {
                        if (msg.obj instanceof HashMap) {
                            HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                            if (result.get("product_list") != null) {
                                ArrayList data = (ArrayList) result.get("product_list");
                                int pageIndex = 0;
                                if (result.get("next_page") != null) {
                                    pageIndex = (int) result.get("next_page");
                                }
                                if ((data != null) && (data.size() != 0)) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.arg1 = pageIndex;
                                    message.obj = data;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            };
            Looper.loop();
        }

    }
}

/*
 * Shows one market app's detail page: it fetches the app record, fills in the header, screenshots
 * and description, and drives a single download button through start, pause, resume, install and
 * open. initView reads the arguments, registers a package receiver and a download receiver, and
 * 100 ms later requests the detail. onSuccess routes each API reply by its request code; code 5
 * goes to onDetailLoaded, which binds the views, builds downloadInfo and sets the button from any
 * saved download record. A press on the button goes through setupButtonTouch to openOrInstall,
 * which launches the app, installs a finished file, or runs the phone-binding check before
 * handleDownloadButton starts, pauses, resumes or buys. The two receivers keep the button in step
 * with download progress and package changes, and an About panel slides over the page until an
 * AboutEvent closes it.
 */
package com.jx.market.ui;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import com.yaoxiaowen.download.DownloadController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jx.chargelib.Charge;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.ImageAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.CustomSnapHelper;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.RecyclerViewClickListener;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.V2ScreenshotActivity;
import com.jx.market.ui.v2.V2WeixinOpenActivity;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import androidx.fragment.app.FragmentTransaction;

import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionRequester;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import app.internal.charge.PurchaseCallback;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.FileSizeFormatter;
import app.device.Logger;
import app.device.PackageUtils;
import app.jx.market.ui.event.AboutEvent;
import app.jx.market.ui.event.GreenTintEvent;
import app.jx.market.ui.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.center.blurview.ShapeBlurView;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductDetailFragment extends BaseFragment implements ApiAsyncTask.ApiCallback {

    /**
     * Full record from the detail reply. It stays null until onDetailLoaded runs, and most
     * handlers read keys such as "appid", "packagename" and "price" from it.
     */
    public HashMap<String, Object> productData;
    /**
     * Map passed in through newInstance. initView uses its "appid" for the detail request, and
     * bindAppData reads "rcmd_tip" from it rather than from the reply.
     */
    public HashMap<String, Object> detailMap = null;
    public DownloadController downloadManager;
    public DownloadInfoDao fileInfoDao;
    /**
     * Built once by initDownloadInfo and reused for every addTask, pauseTask and install call. Its
     * id is the app id parsed as an int.
     */
    public DownloadInfo downloadInfo;
    /**
     * Latest download record. It is read from the database on load and replaced by each matching
     * progress broadcast.
     */
    public FileInfo fileInfo;
    public Context appContext;
    /**
     * True when the package is on the device and no upgrade record names this app. openOrInstall
     * uses it to choose between launching the app and installing or downloading it.
     */
    public Boolean installed = false;
    /**
     * Created lazily by checkBind and reused on later checks. The code 13 reply dismisses it.
     */
    public LoadingDailog bindCheckDialog = null;
    /**
     * Price string from the detail reply. It is handed to the button's setCheckPrice whenever the
     * button returns to the start state.
     */
    public String priceText;
    /**
     * Reacts to package broadcasts for any app. The onPackage handlers ignore names other than
     * this page's package.
     */
    public BroadcastReceiver installReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramContext, Intent paramIntent) {
            String pkgName;
            String packageName;
            String action = paramIntent.getAction();
            // A package broadcast carries a "package:<name>" URI, so the scheme-specific part is
            // the bare package name.
            packageName = paramIntent.getData().getSchemeSpecificPart();
            // The upgrade record is dropped for every package event, before the action is even
            // checked.
            AppInstallRecords.removeUpgradeRecord(getContext(), packageName);
            // Cutting the 8 characters of the "package:" prefix gives the same name again; this
            // copy is only logged.
            pkgName = paramIntent
                    .getDataString()
                    .substring(8);
            Logger.logDebugMessage("zt", "mInstallReceiver packageName:" + packageName);
            Logger.logDebugMessage("zt", "mInstallReceiver pkgName:" + pkgName);
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                // EXTRA_REPLACING tells an update from a first install, and onPackageInstalled
                // handles the two differently.
                boolean replacing = paramIntent.getBooleanExtra("android.intent.extra.REPLACING", false);
                onPackageInstalled(packageName, replacing);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                onPackageRemoved(packageName);
            } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                AppInstallRecords.removeUpgradeRecord(appContext, packageName);
            }
        }


    };
    public RecyclerView screenshotView;
    public ImageAdapter screenshotAdapter;
    public BarView titleBar;
    public NestedScrollView scrollView;
    public ImageView iconView;
    public TextView sizeText;
    public TextView priceView;
    public IosDownButton downButton;
    public TextView nameText;
    public TextView recommendText;
    public TextView versionText;
    public ShapeLinearLayout aboutLayout;
    public TextView descText;
    public ShapeTextView historyButton;
    public TextView versionCodeText;
    public TextView authorText;
    public FrameLayout detailContainer;
    public ShapeBlurView blurView;
    public SmartRefreshLayout refreshLayout;
    public int detailsType;
    public KnobEventEncoder knobEncoder;
    /**
     * Listens for the progress action that startDownloadAfterReport and handleDownloadButton pass
     * to the download controller, and for install failures.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if ("download_helper_download_action".equals(str)) {
                try {
                    DownloadInfo downloadInfo = ProductDetailFragment.this.downloadInfo;
                    if (downloadInfo != null) {
                        // The progress FileInfo is stored as an extra whose key is the download id
                        // in decimal. For example, id 1024 is read from the extra "1024".
                        ProductDetailFragment.this.fileInfo = (FileInfo) intent.getSerializableExtra(Long.toString(downloadInfo.id));
                    }
                    FileInfo fileInfo = ProductDetailFragment.this.fileInfo;
                    if (fileInfo == null) return;
                    DownloadInfo downloadInfo2 = ProductDetailFragment.this.downloadInfo;
                    if (downloadInfo2 == null) return;
                    if (ProductDetailFragment.this.fileInfo == null) return;
                    DownloadInfo downloadInfo3 = ProductDetailFragment.this.downloadInfo;
                    if (downloadInfo3 == null) return;
                    // Only a record whose id matches this app's id updates the button; other
                    // downloads sharing the action are ignored.
                    if (ProductDetailFragment.this.fileInfo.getId().equals(Integer.toString((int) downloadInfo3.id))) { //  保持进度
                        ProductDetailFragment.this.updateDownloadState(ProductDetailFragment.this.fileInfo);
                    }
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
            } else if ("install_fail_action".equals(str)) {  //  安装异常
                // After a failed install the button returns to state 0 with its start label, so
                // the user can try again.
                ProductDetailFragment.this.downButton.setState(0);  //  恢复状态
                ProductDetailFragment.this.downButton.setStart();
            }
        }
    };

    /**
     * desc stays empty unless productData holds "appid". The activity title takes the name from
     * detailMap, and the About panel opens through showDetailFragment.
     */
    private void showAboutDialog(MainActivity mainActivity, View view) {
        if (productData != null) {
            String desc = "";
            if (productData.containsKey("appid")) {
                desc = (String) productData.get("desc");
            }
            mainActivity.getTitleText().setText((String) detailMap.get("name"));
            showDetailFragment(AboutFragment.newInstance(desc, getString(R.string.menu_about), null));
        }
    }

    /**
     * Does nothing until the detail has loaded. It passes the app id and a fixed title to
     * AboutActivity.
     */
    private void openVersionHistory(View view) {
        if (productData == null) {
            return;
        }
        String appid = (String) productData.get("appid");
        Intent intent = new Intent(getContext(), AboutActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("title", "版本历史记录");
        getContext().startActivity(intent);
    }

    /**
     * Bound to the activity's About icon after an AboutEvent closes the panel.
     */
    private void scrollToTop(View view) {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * Bound to the same icon in onShown; both handlers scroll the page back to the top.
     */
    private void scrollToTopFromMain(View view) {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * The map must be Serializable to travel in the Bundle. type is stored as "detailsType", and
     * showDetailFragment maps 0 to 4 to an activity enter call; any other value calls none of
     * them.
     */
    public static ProductDetailFragment newInstance(HashMap<String, Object> productData, int type) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra.product.detail", productData);
        args.putInt("detailsType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product_detail;
    }

    @Override
    public boolean isWalletInstalled() {
        return PackageUtils.isPackageInstalled(getContext(), "com.jx.wallet");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        appContext = getContext();
        Bundle args = getArguments();
        detailMap = (HashMap<String, Object>) args.getSerializable("extra.product.detail");
        detailsType = args.getInt("detailsType");
        // Without a detail map the page stays unbound and no detail request is made.
        if (detailMap == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        downloadManager = DownloadController.getInstance();
        fileInfoDao = new DownloadInfoDao(getContext());
        //	注册安装广播接收器
        IntentFilter actionFilter = new IntentFilter(); // 创建IntentFilter对象
        actionFilter.addAction(Intent.ACTION_PACKAGE_ADDED);  //  安装成功广播
        actionFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);  //  卸载成功广播
        actionFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry "package:" URIs, so the filter only matches once the "package"
        // data scheme is added.
        actionFilter.addDataScheme("package");
        getContext().registerReceiver(installReceiver, actionFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_helper_download_action");
        intentFilter.addAction("install_fail_action");  //  安装失败
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        getContext().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        Handler handler = new Handler(Looper.getMainLooper());
        // The post runs after initView returns, so the views found below already exist when
        // checkPurchase starts the detail request, whose reply binds them.
        handler.postDelayed(() -> {
            checkPurchase();
        }, 100);

        AnalyticsEvents.reportPage(getContext(), (String) detailMap.get("packagename"), (String) detailMap.get("name"));

        refreshLayout = findView(R.id.smartrefresh_product_detail);
        scrollView = findView(R.id.scrollView);
        priceView = findView(R.id.priceView);
        sizeText = findView(R.id.sizeText);
        iconView = findView(R.id.iconView);
        downButton = findView(R.id.down_button);
        nameText = findView(R.id.nameText);
        recommendText = findView(R.id.recommendText);
        versionText = findView(R.id.versionText);
        screenshotView = findView(R.id.screenshotView);
        aboutLayout = findView(R.id.aboutLayout);
        descText = findView(R.id.descText);
        historyButton = findView(R.id.historyButton);
        versionCodeText = findView(R.id.versionCodeText);
        authorText = findView(R.id.authorText);
        detailContainer = findView(R.id.detailContainer);
        blurView = findView(R.id.blurView);

        int width = getResources().getDisplayMetrics().widthPixels;
        // The About panel starts pushed off the right edge by one screen width. showDetailFragment
        // slides it to 0, and an AboutEvent slides it back out.
        detailContainer.animate().translationX(width)
                .start();
        titleBar = findView(R.id.titlebar2);

        downButton.setButtonColorBlue();

        aboutLayout.setOnTouchListener(new ScaleTouechListener());
        aboutLayout.setOnClickListener(view -> showAboutDialog(mainActivity, view));

        // Refresh and load-more are both off. Only the overscroll bounce is kept, with a 2000 ms
        // rebound.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        // Header and footer title sizes are given in pixels, taken from the title_height
        // dimension.
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_height));
        refreshLayout.setRefreshHeader(classicsHeader);

        ClassicsFooter classicsFooter = new ClassicsFooter(getContext());
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_height));
        refreshLayout.setRefreshFooter(classicsFooter);

        historyButton.setOnTouchListener(new ScaleTouechListener());
        historyButton.setOnClickListener(view -> openVersionHistory(view));
        // The title bar follows the scroll and refresh views and starts fully transparent.
        titleBar.setNsvView(scrollView);
        titleBar.setSmartRefreshView(refreshLayout);
        titleBar.setAlpha(0);

    }

    /**
     * Shows dialog type 2 and reports the event with the current watch user id.
     */
    public final void reportDownloadPage() {
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(getContext(), "下载页", "" + MyApplication.getInstance().getWatchUserId());
    }

    /**
     * Replaces the content of detailContainer with the given fragment, then over 600 ms shrinks
     * the page to half size behind the blur and slides the panel in. AboutEvent reverses
     * both animations.
     */
    public final void showDetailFragment(AboutFragment fragment) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Tells MainActivity which detail stack is entering About: 0 home, 1 search, 2 custom, 3
        // category, 4 upgrades.
        int type = detailsType;
        if (type == 0) {
            mainActivity.enterAbout();
        } else if (type == 1) {
            mainActivity.enterSearchDetailsAbout();
        } else if (type == 2) {
            mainActivity.enterCustomDetailsAbout();
        } else if (type == 3) {
            mainActivity.enterCategoryDetailsAbout();
        } else if (type == 4) {
            mainActivity.enterUpDataDetailsAbout();
        }
        blurView.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.detailContainer, fragment);
        transaction.commit();
        // setListener(null) clears the end listener that the AboutEvent animation leaves on this
        // animator; otherwise the blur would be hidden again when the shrink finishes.
        refreshLayout.animate().scaleX(0.5f).scaleY(0.5f).setDuration(600).setListener(null).start();
        detailContainer.animate().translationX(0).setDuration(600).start();
    }

    /**
     * Queues the download with the "download_helper_download_action" progress action, so
     * downloadReceiver gets its updates. Needs downloadInfo and productData to be set, as they are
     * after onDetailLoaded.
     */
    public final void startDownloadAfterReport() {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
        DownloadController downloadManager = this.downloadManager;

        DownloadInfo downloadInfo = this.downloadInfo;
        downloadManager.addTask(downloadInfo.id, downloadInfo.mDownloadUrl, new File(this.downloadInfo.mFilePath), "download_helper_download_action",
                downloadInfo.mPackageName, this.downloadInfo.mVersion,
                this.downloadInfo.mfileMD5, this.downloadInfo.mAppName, this.downloadInfo.mTotalSize);
        downloadManager.submit(getContext());
        AnalyticsEvents.reportDownloadStart(appContext, (String) productData.get("name"));

        // The server reply to this report comes back through onSuccess with this fragment as the
        // callback.
        MarketApi.reportDownload(appContext, (String) productData.get("appid"), (String) productData.get("packagename"), this);
        reportDownloadPage();  //  下载列表页
    }


    @Override
    public void onError(int i, int i1) {
        loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(int i, Object o) {
        loadingDialog.dismiss();
        // For codes 7 and 17, status "0" starts the download. Any other status opens the account
        // dialog with the app's price and shows a download tip.
        if (i == 7 || i == 17) {  //  下载
            HashMap result = (HashMap) o;
            if (result != null) {
                String status = (String) result.get("status");
                if ("0".equals(status)) {
                    this.startDownloadAfterReport();
                } else {
                    new V2AccountDialog(getContext(), (String) productData.get("appid"), (String) productData.get("name"), (String) productData.get("price")).show();
                    AppUtils.showCustomToast(getContext(), appContext.getString(R.string.tip_down));
                }
            }
        }

        // Code 13 is the phone-binding check from checkBind. A null result keeps the "NULL"
        // phone default, so it also leads to the bind page.
        if (i == 13) {
            HashMap result = (HashMap) o;
            String status = "0";
            String userPhone = "NULL";
            if (result != null) {
                status = (String) result.get("status");
                userPhone = (String) result.get("phone");
            }
            if ("0".equals(status) && (!"NULL".equals(userPhone) && !TextUtils.isEmpty(userPhone))) {      //  绑定了手机号
                this.handleDownloadButton();
            } else {    //  跳转到微信绑定页
                Intent intent = new Intent(getContext(), V2WeixinOpenActivity.class);
                startActivity(intent);
                AppUtils.showToast(getContext(), appContext.getString(R.string.tip_bind_expire), false);
            }
            if (bindCheckDialog != null) {
                bindCheckDialog.dismiss();
            }

        }

        // Code 5 carries the detail record requested by checkPurchase.
        if (i == 5) { // 详情
            HashMap result = (HashMap) o;
            if (result != null) {
                onDetailLoaded(result);
            }
        }
        if (i == 8) {
            HashMap result = (HashMap) o;
            if (result != null) {
                // Code 8 compares the returned appid with this page's and shows a package-change
                // tip when they differ.
                if (!((String) productData.get("appid")).equals((String) result.get("appid"))) {
                    AppUtils.showToast(getContext(), appContext.getString(R.string.pkg_change_tips), false);
                }
            }
        }
    }

    /**
     * Shows the loading dialog and asks the server whether a phone is bound. The answer arrives in
     * onSuccess as code 13 and, if it passes, leads to handleDownloadButton.
     */
    public final void checkBind() {
        if (bindCheckDialog == null) {
            LoadingDailog.Builder builder = new LoadingDailog.Builder(getContext());
            builder.setMessage("Loading...");
            builder.setCancelable(true);
            builder.setCancelOutside(true);
            bindCheckDialog = builder.create();
        }
        Logger.logInfo("换断网下载", "mDialog=" + bindCheckDialog);
        bindCheckDialog.show();
        MarketApi.checkBind(getContext(), this);
    }

    /**
     * Runs the charge lookup on the UI thread. With result 1 the callback gets the "activate"
     * value; with any other result, or a JSON error such as a missing key, it gets 0. An empty
     * reply calls the callback not at all.
     */
    public void checkBuyAsync(final String appId, final BaseActivity.BuyCheckCallback callback) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                int activate;
                String json = null;

                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + appId + ",userid="
                        + MyApplication.getInstance().getWatchUserId() + "," + getContext().getPackageName());
                json = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), appId, getContext().getPackageName());
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + json);
                        JSONObject jsonObj = new JSONObject(json);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + jsonObj.toString());
                        result = jsonObj.getInt("result");

                        if (result == 1) {
                            if (callback != null) {
                                activate = jsonObj.getInt("activate");
                                callback.onBuyChecked(activate, appId);
                            }
                        } else {
                            if (callback != null) {
                                callback.onBuyChecked(0, appId);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if (callback != null) {
                            callback.onBuyChecked(0, appId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onShown(boolean v) {
        super.onShown(v);
        registerKnobEvents();
        // 连续点击
        ((MainActivity) getActivity()).getAboutIcon().setOnClickListener(this::scrollToTopFromMain);
    }

    /**
     * Sets the button from the installed state and the upgrade records. Not installed gives state
     * 0 with the price, or state 3 "install" when the second check finds the app. Installed with a
     * matching upgrade gives state 0 "update"; installed with no match gives state 3 "installed".
     */
    public final void refreshButtonState() {

        String packageName = (String) productData.get("packagename");
        boolean isAvilible = false;
        if (productData != null) {
            isAvilible = AppItem.isAvilible(getContext(), (String) productData.get("packagename"));
        } else {
            isAvilible = false;
        }
        if (!isAvilible) {  //  未安装
            // Reached only when AppItem reports the package missing; a positive result from this
            // second check gives the install label instead of the price.
            if (!HomeRecyclerAdapter.isAppInstalled(appContext, packageName)) {
                this.downButton.setState(0);
                this.downButton.setCheckPrice(priceText);
            } else {
                this.downButton.setState(3);
                this.downButton.setButtonText(appContext.getString(R.string.tips_install));
            }
        } else {          //  已安装
            installed = true;
            HashMap<String, UpgradeInfo> upgradeInfoHashMap = AppInstallRecords.getUpgradeInfos(appContext);
            if (upgradeInfoHashMap != null) {
                // Upgrade ids and the app id are parsed as ints and compared, so a pid of "305"
                // matches an appid of "305". A non-numeric id throws NumberFormatException, which
                // onDetailLoaded's try catches.
                for (String key : upgradeInfoHashMap.keySet()) {
                    UpgradeInfo updateInfo = upgradeInfoHashMap.get(key);
                    if (updateInfo != null) {
                        Logger.logDebugMessage("zt", "info：" + updateInfo.toString());
                        int appId1Update = Integer.parseInt(updateInfo.pid);
                        int appId2Install = Integer.parseInt((String) productData.get("appid"));
                        if (appId1Update == appId2Install) {      //  版本更新
                            this.downButton.setState(0);
                            this.downButton.setButtonText(appContext.getString(R.string.tips_update));
                            installed = false;
                            return;
                        }
                    }
                }
            }
            this.downButton.setState(3);
            this.downButton.setButtonText(appContext.getString(R.string.tips_installed));
        }
    }

    /**
     * The encoder belongs to the activity, so the fragment shown last owns its scroll view and
     * listener. Every dispatched knob event tints the title bar green and posts a GreenTintEvent.
     */
    public final void registerKnobEvents() {
        knobEncoder = ((MainActivity) getActivity()).getKnobEncoder();
        knobEncoder.setScrollView(scrollView);
        knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void dispatchEvent(int direction, long currentTime, float[] values) {
                titleBar.setGreenColor(true);  //  设置按钮焦点状态
                EventBus.getDefault()
                        .post(new GreenTintEvent());
            }

            @Override
            public void onScrollEvent(int i) {
            }

            @Override
            public void overScrollEvent(int direction, float y) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back from hidden re-takes the shared encoder, which another page may have
            // claimed meanwhile.
            registerKnobEvents();  //  重新注册事件
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AboutEvent event) {
        refreshLayout.animate().scaleX(1).scaleY(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                blurView.setVisibility(View.GONE);
            }
        }).setDuration(600).start();
        detailContainer.animate().translationX(getResources().getDisplayMetrics().widthPixels).setDuration(600).start();

        // 设置连续点击
        ((MainActivity) getActivity()).getAboutIcon().setOnClickListener(this::scrollToTop);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(installReceiver);
        getContext().unregisterReceiver(downloadReceiver);
    }


    /**
     * Fills the views from a detail record. size must be a numeric string, because Integer.valueOf
     * throws on anything else.
     */
    public final void bindAppData(HashMap<String, Object> dataMap) {
        if (dataMap != null) {
            String iconUrl = (String) dataMap.get("icon_url");
            String name = (String) dataMap.get("name");
            String size = (String) dataMap.get("size");
            String version = (String) dataMap.get("version_name");
            String desc = (String) dataMap.get("desc");
            String author = (String) dataMap.get("author");
            String base64encodeImages = (String) dataMap.get("thumbs");
            String price = (String) dataMap.get("price");
            versionText.setText("版本：" + version);
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader2.get().load(iconUrl).into(iconView);
            }
            nameText.setText(name);
            sizeText.setText(FileSizeFormatter.formatSize(Integer.valueOf(size)));
            versionCodeText.setText("版本：" + version);
            descText.setText(desc);
            // A "rcmd_tip" in the navigation map wins over the description for the recommendation
            // line.
            if(detailMap!=null && detailMap.containsKey("rcmd_tip")){  //  如果有rcmd_tip，就优先显示rcmd_tip内容
                String recommendContent = (String) detailMap.get("rcmd_tip");
                recommendText.setText(recommendContent);
            }else{
                recommendText.setText(desc);
            }
            authorText.setText("" + author);
            priceView.setText(price);
            // A price of "0" replaces the number with the free label.
            if (price.equals("0")) {
                priceView.setText(R.string.price_free);
            }

            List<String> imgUrls = new ArrayList<>();

            try {
                // "thumbs" is parsed as a JSON array of URL strings. A parse error leaves the list
                // empty, so the screenshot row shows nothing.
                JSONArray jsonArray = new JSONArray(base64encodeImages);
                if (jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        imgUrls.add(jsonArray.getString(index));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            screenshotAdapter = new ImageAdapter(imgUrls);
            // The adapter gets the display's pixel size. If the activity is already gone the
            // NullPointerException is caught and the adapter keeps its own defaults.
            try {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                screenshotAdapter.setImageSize(width, height);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            screenshotView.setAdapter(screenshotAdapter);
            screenshotView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            CustomSnapHelper customSnapHelper = new CustomSnapHelper();
            customSnapHelper.attachToRecyclerView(screenshotView);

            screenshotView.addOnItemTouchListener(new RecyclerViewClickListener(getContext(),
                    screenshotView, new RecyclerViewClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // ClickGuard filters rapid repeats. The viewer gets the whole record and the
                    // tapped position.
                    if (ClickGuard.isValidClick()) {
                        Intent intent = new Intent(getContext(), V2ScreenshotActivity.class);
                        intent.putExtra("extra.product.detail", productData);
                        intent.putExtra("extra.screenshot.id", position);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View paramAnonymousView, int paramAnonymousInt) {

                }
            }));
        }
    }

    /**
     * Handles the code 5 reply. It stores the record, binds the views, builds downloadInfo and
     * wires the button, then sets the button from the saved download record if one exists, or from
     * the installed state if not.
     */
    public final void onDetailLoaded(Object o) {
        HashMap<String, Object> result = (HashMap<String, Object>) o;
        productData = result;
        if (productData == null) {
            return;
        }
        priceText = (String) productData.get("price");
        AnalyticsEvents.reportDetail(getContext(), (String) productData.get("name"));
        bindAppData(productData);
        initDownloadInfo(productData);
        setupButtonTouch();

        fileInfo = fileInfoDao.getFileInfo((String) productData.get("appid"));
        if (fileInfo != null && fileInfo.getId().equals((String) productData.get("appid"))) {
            // Progress is downloaded bytes over size times 100, truncated. For example, 512 of
            // 2048 gives 25, and a size of 0 gives 0 instead of dividing.
            int progress = (int) ((fileInfo.getSize() != 0 ? ((float) ((1.0d * ((double) fileInfo
                    .getDownloadLocation())) / ((double) fileInfo.getSize()))) : 0) * 100.0f);
            try {
                int status = fileInfo.getDownloadStatus();
                Logger.logDebugMessage("ztmarket", "======initData.status=" + status);
                // The statuses match updateDownloadState: 42 waiting, 43 preparing, 44
                // downloading, 45 paused with resume, 46 finished.
                switch (status) {
                    case 42:
                        this.downButton.setState(1);
                        this.downButton.setWaiting();
                        break;
                    case 43:
                        this.downButton.setState(1);
                        this.downButton.setPrepare();
                        break;
                    case  44:
                        this.downButton.setState(1);
                        this.downButton.setProgress(progress);
                        break;
                    case  45:
                        this.downButton.setState(2);
                        this.downButton.setProgress(progress);
                        this.downButton.setResume();
                        break;
                    case  46:
                        // A finished download repeats the upgrade check. A matching upgrade means
                        // "update"; otherwise state 3 shows "installed" or "install" depending on
                        // whether the package is present.
                        installed = AppItem.isAvilible(getContext(), (String) productData.get("packagename"));
                        HashMap<String, UpgradeInfo> upgradeInfoHashMap = AppInstallRecords.getUpgradeInfos(appContext);
                        if (upgradeInfoHashMap != null) {
                            for (String key : upgradeInfoHashMap.keySet()) {
                                UpgradeInfo updateInfo = upgradeInfoHashMap.get(key);
                                if (updateInfo != null) {
                                    Logger.logDebugMessage("zt", "info：" + updateInfo.toString());
                                    int appId1Update = Integer.parseInt(updateInfo.pid);
                                    int appId2Install = Integer.parseInt((String) productData.get("appid"));
                                    if (appId1Update == appId2Install) {
                                        this.downButton.setState(0);
                                        this.downButton.setButtonText(appContext.getString(R.string.tips_update));
                                        installed = false;
                                        return;
                                    }
                                }
                            }
                            this.downButton.setState(3);
                            if (installed) {
                                this.downButton.setButtonText(appContext.getString(R.string.tips_installed));
                            } else {
                                this.downButton.setButtonText(getString(R.string.tips_install));
                            }
                        }
                        break;
                    case 47:
                    // 47 and any unknown status reset the button to state 0 with the price.
                    default:
                        this.downButton.setState(0);
                        this.downButton.setCheckPrice(this.priceText);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // No record for this app means nothing has been downloaded, so the button follows
                // the installed and upgrade state.
                refreshButtonState();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds downloadInfo only the first time, so later calls keep its id, path and status. The
     * file goes to external storage under "jx/market"; package com.a.b, for example, gives
     * ".../jx/market/com.a.b.apk", and that directory is created if missing.
     */
    public final void initDownloadInfo(HashMap<String, Object> productData) {
        if (downloadInfo == null && productData != null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.id = Integer.parseInt((String) productData.get("appid"));
            downloadInfo.mDownloadUrl = (String) productData.get("download_url");
            downloadInfo.mTotalSize = Integer.parseInt((String) productData.get("size"));
            downloadInfo.mVersion = (String) productData.get("version_code");
            downloadInfo.mCurrentSize = 0;
            downloadInfo.mProgressNumber = 0;
            downloadInfo.mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "jx/market" + File.separator + this.productData.get("packagename") + ".apk";
            downloadInfo.mStatus = 42;
            downloadInfo.mAppName = (String) productData.get("name");
            downloadInfo.mDescrible = (String) productData.get("desc");
            downloadInfo.mIconUrl = productData.get("icon_url");
            downloadInfo.mPackageName = (String) productData.get("packagename");
            downloadInfo.mfileMD5 = (String) productData.get("filemd5");
            String pathName = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "jx/market" + File.separator;
            File path = new File(pathName);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
    }

    /**
     * The listener returns true for every event, so no click listener fires. From Android M on,
     * each ACTION_DOWN first requests MANAGE_EXTERNAL_STORAGE, and openOrInstall runs only once it
     * is granted; before M, ACTION_DOWN calls it directly.
     */
    public final void setupButtonTouch() {
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return true;
                    }
                    PermissionRequester permissionRequest = PermissionRequester.with(getContext());
                    permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");

                    permissionRequest.request(new PermissionCallback() {

                        public void onGranted(List<String> permissions, boolean allGranted) {   //  同意
                            // ClickGuard stops repeated presses from starting several actions.
                            if (ClickGuard.isValidClick()) {
                                openOrInstall();
                            }
                        }

                        public void onDenied(List<String> v, boolean quick) {
                        }
                    });
                } else {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {  //  手指按下
                        if (ClickGuard.isValidClick()) {
                            openOrInstall();
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Acts on the button state: 0 starts or buys, 1 pauses, 2 resumes, 3 installs the finished
     * file.
     */
    public final void handleDownloadButton() {
        if (downButton.getState() == 0) {
            // A price that parses to 0 is free and downloads at once. Any other price goes through
            // a purchase path first.
            if (Integer.parseInt((String) productData.get("price")) == 0) {    //  免费应用
                this.startDownloadAfterReport();
                AnalyticsEvents.reportCustomDownload(getContext(), (String) productData.get("packagename"), (String) productData.get("name"),
                        "start", "download_start");
            } else {  //  付费应用
                // A watch user id above 0 counts as logged in. With the wallet installed the
                // charge service is queried; without it buyAppV2 is called; with no login buyApp
                // is called. Those server replies return through onSuccess.
                if (MyApplication.getInstance().getWatchUserId() > 0) {  //  已登录
                    if (isWalletInstalled()) {
                        checkBuyAsync((String) productData.get("appid"), new BaseActivity.BuyCheckCallback() {
                            @Override
                            public void onBuyChecked(int activate, Object data) {
                                // Downloads only when the item is activated and the callback's id
                                // matches this app; otherwise a charge purchase starts.
                                if ((activate == 1) && (data.equals((String) productData.get("appid")))) {
                                    startDownloadAfterReport();
                                } else {
                                    Charge.getDefault().startPurchase(appContext,
                                            Integer.parseInt(productData.get("price").toString()),
                                            (String) productData.get("name"),
                                            (String) productData.get("appid"),
                                            getContext().getPackageName(), new PurchaseCallback() {
                                                @Override
                                                public void onResult(int payResult, String error) {
                                                    // A payResult of 1 reports the diamond purchase and
                                                    // starts the download without waiting for that
                                                    // report's reply.
                                                    if (payResult == 1) {   //  支付成功
                                                        MarketApi.buyWithDiamond(appContext,
                                                                (String) productData.get("appid"),
                                                                (String) productData.get("price"),
                                                                ProductDetailFragment.this);
                                                        startDownloadAfterReport();
                                                    } else {  //  支付失败
                                                        Toast.makeText(appContext, "buy error:" + error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    } else {
                        MarketApi.buyAppV2(getContext(), this, (String) productData.get("price"),
                                (String) productData.get("name"), (String) productData.get("appid"), getContext().getPackageName());
                    }
                } else {
                    MarketApi.buyApp(getContext(), this, (String) productData.get("appid"));
                }
            }
        }
        //  暂停下载状态
        else if (downButton.getState() == 1) {
            // Pausing passes the same id, URL and file as addTask, with a size of 0; submit then
            // sends the change to the controller.
            downloadManager.pauseTask(downloadInfo.id, downloadInfo.mDownloadUrl,
                    new File(downloadInfo.mFilePath), "download_helper_download_action",
                    downloadInfo.mPackageName, downloadInfo.mVersion,
                    downloadInfo.mfileMD5, downloadInfo.mAppName, 0);
            downloadManager.submit(getContext());
            AnalyticsEvents.reportDownload(getContext(), downloadInfo.mPackageName, downloadInfo.mAppName, "pause");

        } else if (downButton.getState() == 2) {  //  暂停状态恢复下载
            // Resuming queues the same task again with the full size, so the controller continues
            // the existing file.
            downloadManager.addTask(downloadInfo.id, downloadInfo.mDownloadUrl,
                    new File(downloadInfo.mFilePath), "download_helper_download_action",
                    downloadInfo.mPackageName, downloadInfo.mVersion,
                    downloadInfo.mfileMD5, downloadInfo.mAppName, downloadInfo.mTotalSize);
            downloadManager.submit(getContext());
            AnalyticsEvents.reportDownload(appContext, downloadInfo.mPackageName, downloadInfo.mAppName, "resume");

        } else if (downButton.getState() == 3) {  //  下载完成状态，安装程序
            if (downloadInfo.mFilePath != null) {
                LoadingDailog.Builder builder = new LoadingDailog.Builder(getContext());
                builder.setMessage("Loading...");
                builder.setCancelable(true);
                builder.setCancelOutside(true);
                Dialog mDialog = builder.create();
                mDialog.show();
                File file = new File(downloadInfo.mFilePath);
                // The MD5 is computed on the calling thread before the install is handed to a
                // single background thread. shutdown still lets that queued install run.
                if (isFileReadable(file)) {
                    String md5 = FileDigest.md5Hex(file);
                    mDialog.dismiss();
                    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                    singleThreadExecutor.execute(() -> {
                        installApk(file, md5);
                    });
                    singleThreadExecutor.shutdown();
                } else {
                    AppUtils.showToast(getContext(), getContext().getString(R.string.file_not_enable), false);
                }
            }
            AnalyticsEvents.reportCustomDownload(getContext(), downloadInfo.mPackageName, downloadInfo.mAppName,
                    "end", "download_end");
        }
    }

    /**
     * Shows the loading dialog and requests the detail record for detailMap's "appid"; the reply
     * arrives in onSuccess as code 5.
     */
    private void checkPurchase() {
        loadingDialog.show();
        MarketApi.getAppDetail(getContext(), this, (String) detailMap.get("appid"));
    }

    /**
     * Installed apps are launched unless the package is forbidden. A finished download is
     * installed. In every other state checkBind runs first, so start, pause and resume only happen
     * after the phone-binding check passes.
     */
    public final void openOrInstall() {
        if (installed) {  //  直接打开，已经安装好了
            String packageName = (String) productData.get("packagename");
            // A forbidden package shows a blocking notice and returns before the launch is
            // reported.
            if (MyApplication.getInstance().isPackageForbidden(packageName)) {   //  禁止包名
                IosAlertDialog dialog = new IosAlertDialog(appContext);
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setMessage(appContext.getString(R.string.down_no_enter));
                dialog.setTitle(appContext.getString(R.string.tip));
                dialog.setPositiveButton(appContext.getString(R.string.comfirm), view -> {
                });//设置确定按钮
                dialog.show();
                return;
            } else {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                // A package without a launcher activity gives a null intent, and nothing is
                // started.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            AnalyticsEvents.reportStartApp(getContext(), (String) productData.get("packagename"), (String) productData.get("name"));

        } else {  //  请求安装
            if (downButton.getState() == 3) {  //  下载完成状态，安装程序
                if (downloadInfo.mFilePath != null) {
                    LoadingDailog.Builder builder = new LoadingDailog.Builder(getContext());
                    builder.setMessage("Loading...");
                    builder.setCancelable(true);
                    builder.setCancelOutside(true);
                    Dialog mDialog = builder.create();
                    mDialog.show();
                    File file = new File(downloadInfo.mFilePath);
                    if (isFileReadable(file)) {
                        String md5 = FileDigest.md5Hex(file);
                        mDialog.dismiss();
                        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
                        threadPoolExecutor.execute(() -> {
                            installApkInBackground(file, md5);
                        });
                        threadPoolExecutor.shutdown();
                    } else {
                        AppUtils.showToast(getContext(), getContext().getString(R.string.file_not_enable), false);
                    }
                }
                AnalyticsEvents.reportDownload(getContext(), downloadInfo.mPackageName, downloadInfo.mAppName,
                        "end");
            } else {     //  非下载完成状态
                this.checkBind();   //  查询是否需要绑定手机号码
            }
        }
    }

    /**
     * Installs only after comparing the MD5 just computed with the expected value stored in
     * downloadInfo.
     */
    private void installApkInBackground(File file, String fileMd5) {
        AppUtils.installVerifiedApkChecked(getContext(), file, fileMd5, downloadInfo.mfileMD5, downloadInfo.mAppName);
    }

    private void installApk(File file, String fileMd5) {
        AppUtils.installVerifiedApkChecked(getContext(), file, fileMd5, downloadInfo.mfileMD5, downloadInfo.mAppName);
    }

    /**
     * Runs for each PACKAGE_ADDED broadcast, but only this page's package moves the button to
     * state 3 "installed".
     */
    public void onPackageInstalled(String packageName, boolean replacing) {
        if (productData == null) {
            return;
        }
        if (!((String) productData.get("packagename")).equals(packageName)) {
            return;
        }
        installed = true;
        productData.put("downloadStatus", 3);  //  改为完成状态
        productData.put("app_status", "installed");
        downButton.setState(3);
        downButton.setButtonText(getString(R.string.tips_installed));
        session.getPendingInstalls().remove(packageName);
        // An update lowers the pending upgrade count and drops its record. A first install adds
        // the name to the session's installed list, which cleanInstalledApk needs before it will
        // delete anything.
        if (replacing) { //  非首次安装，更新时
            session.setUpgradeCount(session.getUpgradeCount() - 1);
            AppInstallRecords.removeUpgradeRecord(getContext(), packageName);
        } else {
            session.addInstalledApp(packageName);    //  记录本地APP安装包名
        }
        Logger.logInfo("换断网下载", "安装完成后进行删除安装包");
        session.getPendingInstalls().remove(packageName);
        // cleanInstalledApk removes the file at the fixed path, and removeDownloadedApk removes
        // the file at the path stored in the download record.
        cleanInstalledApk(packageName);  //  清除安装包
        removeDownloadedApk(packageName);
    }

    /**
     * 清除已经安装的安装包
     */
    public final void removeDownloadedApk(String packageName) {
        // Stops at the first record for the package: it deletes that database row, then the file
        // at the record's stored path if it exists.
        if (fileInfoDao != null) {
            List<FileInfo> fileInfos = fileInfoDao.queryAll();
            for (FileInfo fileInfo : fileInfos) {
                if (packageName.equals(fileInfo.getPackageName())) {
                    FileInfo removeInfo = fileInfo;
                    Logger.logInfo("zt", "removeAddApk fileInfo=" + removeInfo.toString());
                    fileInfoDao.delete(removeInfo.getId());  //  删除已经安装完成的下载记录
                    String downloadfile = removeInfo.getFilePath();
                    //  安装包还存在，删除安装包
                    File file = new File(downloadfile);
                    if (file.exists()) {
                        Logger.logInfo("zt", "removeAddApk filePath=" + downloadfile);
                        file.delete();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Uninstalling this page's package resets the button to state 0 with its start label.
     */
    public void onPackageRemoved(String packageName) {
        if (productData == null) {
            return;
        }
        if (!((String) productData.get("packagename")).equals(packageName)) {
            return;
        }
        installed = false;
        productData.put("downloadStatus", 0);
        productData.put("app_status", "uninstalled");
        downButton.setState(0);
        downButton.setStart();
    }

    /**
     * Deletes the download record and the APK at the same "jx/market/<package>.apk" path that
     * initDownloadInfo builds, but only when the package appears in the session's installed list.
     */
    public final void cleanInstalledApk(String packageName) {
        Logger.logInfo("安装回调", "APKName=" + packageName);
        ArrayList<String> arrayList = session.getInstalledApps();  //  获取本地安装的全部应用
        Logger.logInfo("安装回调", "安装完成后获取安装的所有应用" + session.getInstalledApps());
        String APKPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "jx" + File.separator + "market" + File.separator + packageName + ".apk";
        Logger.logInfo("安装回调", "APKPath=" + APKPath);
        if (arrayList != null) {
            for (String name : arrayList) {
                if (packageName.equals(name)) {     //  刚安装的应用
                    DownloadInfoDao downloadInfoDao = new DownloadInfoDao(getContext());
                    List<FileInfo> infoList = new ArrayList<>();
                    infoList = downloadInfoDao.queryAll();
                    Logger.logInfo("安装回调", "readInfoList=" + infoList);
                    if (infoList != null) {
                        for (FileInfo fileInfo : infoList) {
                            if (packageName.equals(fileInfo.getPackageName())) {
                                Logger.logInfo("安装回调", "删除数据库中记录");
                                downloadInfoDao.delete(fileInfo.getId());  //  删除数据库安装包记录
                                break;
                            }
                        }
                    }

                    //  安装包还存在，删除安装包
                    File file = new File(APKPath);
                    if (file.exists()) {
                        Logger.logInfo("安装回调", "file=" + file);
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Maps a progress broadcast to the button, using the same percent formula and status codes as
     * onDetailLoaded. Any unknown status resets the button to state 0 with its start label.
     */
    public final void updateDownloadState(FileInfo fInfo) {
        if (fInfo == null) {
            return;
        }
        int downLoadBfb = 0;
        downLoadBfb = (int) ((fInfo.getSize() != 0 ? ((float) ((1.0d * ((double) fInfo.getDownloadLocation())) / ((double) fInfo
                .getSize()))) : 0) * 100.0f);
        int status = fInfo.getDownloadStatus();
        Logger.logDebugMessage("ztmarket", "======DownloadStatus.status=" + status + ",progress=" + downLoadBfb);
        if (status == 46) {  //  下载完成
            Logger.logDebugMessage("ztmarket", "======DownloadStatus.COMPLETE===");
            downButton.setState(3);
            downButton.setButtonText(appContext.getString(R.string.tips_install));
        } else if (status == 45) {  //  暂停
            downButton.setState(2);
            downButton.setProgress(downLoadBfb);
            downButton.setResume();
        } else if (status == 44) {  //  正在下载
            downButton.setState(1);
            downButton.setProgress(downLoadBfb);
        } else if (status == 43) {
            downButton.setState(1);
            downButton.setPrepare();  //  准备下载
        } else if (status == 42) {
            downButton.setState(1);
            downButton.setWaiting();  //  等待下载
        } else {
            downButton.setState(0);
            downButton.setStart();
        }
    }

    public final boolean isFileReadable(File file) {
        // All three checks must pass; a missing or unreadable file makes the callers show the
        // "file not enabled" tip.
        return (file != null) && (file.exists()) && (file.canRead());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to the event bus, so the AboutEvent and RefreshEvent handlers receive
        // events. B0 removes the subscription.
        super.onCreate(savedInstanceState);
        EventBus.getDefault()
                .register(this);
    }
}

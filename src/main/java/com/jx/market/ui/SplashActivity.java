/*
 * Runs the launch screen. It requests the phone-state permission, checks device support and runs
 * an automatic update check, then chains MarketApi calls whose replies arrive in onSuccess or
 * onError. Those replies may start further register or login calls, and in the end reach
 * initSplashBg, whose gift-pack fetch posts message 1. The handler opens the next screen (message
 * 1), runs preload (message 2) or shows the registration-failure dialog (message 3). preloadResult
 * is written by all of these steps but is read only for logging.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.alibaba.fastjson.JSON;
import com.jx.market.common.Constants;
import com.jx.market.common.MyApplication;
import com.jx.market.common.UpdateConfig;
import com.jx.market.common.entity.Libao;
import com.jx.market.common.hipermission.PermissionCallback;
import com.jx.market.common.hipermission.PermissionItem;
import com.jx.market.common.net.ApiAsyncTask;
import app.permission.PermissionRequest;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.ui.v2.AppAuthorizeActivity;
import com.jx.market.ui.v2.AppAuthorizeCheckActivity;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.util.NetworkType;
import com.jxsoft.update.type.UpdateType;

import app.market.api.KalleLoader;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import com.jx.market.common.util.FileUtils;
import app.device.Logger;
import app.device.SupportChecker;
import com.jx.market.base.device.info.DeviceInfo;
import com.jxsoft.update.UpdateSdk;
import app.update.listener.ResultCallback;
import app.update.listener.UpdateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements ApiAsyncTask.ApiCallback {
    /**
     * Evaluates to the interface's simple name, "ApiCallback", not this activity's name.
     */
    private final String TAG = ApiAsyncTask.ApiCallback.class.getSimpleName();
    /**
     * Step marker that is set to 0, 1 or 2 and incremented by each API reply; in this class it is
     * read only by the log line in message 1.
     */
    private int preloadResult;
    /**
     * Taken from the "method" launch extra; it becomes null when the extras lack that key, and the
     * equals check in message 1 treats null like any value other than "app_authorize".
     */
    private String launchMethod = "";
    /**
     * Bottom product list kept from a task-4 reply under "extra.home.data.bottom"; null when that
     * reply had no products.
     */
    private HashMap<String, Object> homeExtraData;
    /**
     * Set only when message 1 routes to MainActivity; the splash-screen keep-on condition reads
     * it.
     */
    private boolean navigatedToMain = false;


    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread), and all handling runs there. Each case re-checks the finishing state
     * because messages can arrive after the activity has begun closing, such as the 500 ms delayed
     * message 1 from preload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    Logger.logInfo("搜索应用", "method=" + launchMethod);
                    Logger.logInfo("搜索应用", "mPreloadResult=" + preloadResult);

                    if (isFinishing()) {
                        return;
                    }

                    Intent intent;
                    // Only the exact value "app_authorize" opens the authorize screen; null, empty
                    // or any other launch method goes to MainActivity.
                    if ("app_authorize".equals(launchMethod)) {
                        Logger.logInfo("搜索应用", "startActivity AppAuthorizeActivity");
                        intent = new Intent(SplashActivity.this, AppAuthorizeActivity.class);
                        // The authorize request (package, app id) travels in the launch URI.
                        intent.setData(getIntent().getData());
                    } else {
                        Logger.logInfo("搜索应用", "startActivity MainActivity");
                        navigatedToMain = true;
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                        // The launch URI is forwarded here too, so MainActivity receives the same
                        // data the splash was started with.
                        intent.setData(getIntent().getData());
                    }

                    startActivity(intent);

                    finish();

                    // Called right after finish so that leaving the splash plays no transition
                    // animation.
                    overridePendingTransition(0, 0);
                    break;
                }

                case 2: {
                    Logger.logInfo("搜索应用", "isFinishing=" + isFinishing());
                    if (isFinishing()) {
                        return;
                    }
                    // preload in turn posts message 1, delayed by 500 ms when no network is up.
                    preload();
                    break;
                }
                case 3: {
                    if (isFinishing()) {
                        return;
                    }
                    IosAlertDialog alert = new IosAlertDialog(SplashActivity.this);
                    alert.builder();
                    // Not cancelable, so the user cannot dismiss the dialog and continue; its only
                    // button closes the splash.
                    alert.setCancelable(false);
                    alert.setTitle(getString(R.string.error_info));
                    alert.setMessage(getString(R.string.error_register_failed));
                    alert.setPositiveButton(getString(R.string.title_button_sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    alert.show();
                    AnalyticsEvents.reportError(SplashActivity.this, "用户注册失败");
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as androidx.core.splashscreen requires. The system
        // splash stays visible while keepSplashOnScreen returns true, which is only after message
        // 1 has chosen MainActivity.
        final SplashScreen screen = SplashScreen.installSplashScreen(this);
        screen.setKeepOnScreenCondition(() -> keepSplashOnScreen());
        // When a MainActivity is already open, it is brought forward and this splash finishes.
        // finish() does not return from onCreate, so the setup below still runs.
        if (MyApplication.getInstance().hasActivityOfClass(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        if (getIntent().getExtras() != null) {
            launchMethod = getIntent().getExtras().getString("method");
        }

        long current = System.currentTimeMillis();
        // Adds this activity to the application's activity list, the same list checked above for
        // MainActivity.
        MyApplication.getInstance().addActivity(this);

        // The update check and the account steps all start from this request's callbacks.
        checkPermission();
        Logger.logDebugMessage("jx", " App init getMacAddress:" + DeviceInfo.getMacAddress(getApplicationContext()));

        // Only warns the user: the launch chain continues offline, and preload copes with a
        // missing network by delaying navigation.
        if (!NetworkType.isConnected(this)) {
            AppUtils.showCustomToast(this, getString(R.string.wait_for_internet));
            if (!NetworkType.isMobileConnected(this)) {
                AppUtils.showCustomToast(this, getString(R.string.wait_for_internet));
            }
        }
    }

    private void checkPermission() {
        Logger.logInfo("无网卡住", "进入权限检测");
        List<PermissionItem> permissionList = new ArrayList<>();
        permissionList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机状态", R.drawable.permission_ic_phone));
        PermissionRequest builder = PermissionRequest.with(getApplicationContext());
        builder.styleId = R.style.hiPermissionCustomDialogTheme;
        builder.setPermissions(permissionList);
        // onClose and onFinish both lead to the same support check, and onFinish also resets
        // preloadResult to 0. Unsupported devices go to AppAuthorizeCheckActivity and the splash
        // finishes; supported ones run autoUpdate. onDeny and onGuarantee only log, so a denial
        // alone does not move the launch on.
        builder.request(new PermissionCallback() {
            @Override
            public void onClose() {
                AppUtils.logInfo("onClose");
                boolean isSupported = SupportChecker.isSupported(SplashActivity.this);

                if (!isSupported) {
                    Intent intent = new Intent(SplashActivity.this, AppAuthorizeCheckActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    autoUpdate();
                }
            }

            @Override
            public void onFinish() {
                AppUtils.logInfo("onFinish");
                preloadResult = 0;
                boolean isSupported = SupportChecker.isSupported(SplashActivity.this);

                if (!isSupported) {
                    Intent intent = new Intent(SplashActivity.this, AppAuthorizeCheckActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    autoUpdate();
                }
            }

            @Override
            public void onDeny(String permission, int position) {
                AppUtils.logInfo("onDeny");
            }

            @Override
            public void onGuarantee(String permission, int position) {

                AppUtils.logInfo("onGuarantee");
            }
        });
    }

    /**
     * Each listener callback decides how the launch continues. The cancel callbacks only log, and
     * a check error skips the account calls and goes straight to initSplashBg. The other outcomes
     * finish the splash or call MarketApi, whose replies come back to onSuccess or onError.
     */
    private void autoUpdate() {
        //check app update
        UpdateConfig.init(this);
        UpdateSdk sdk = UpdateSdk.getInstance();
        sdk.setUpdateType(UpdateType.autoupdate);
        sdk.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // A successful result closes the splash without opening another screen; a failed
                // one continues with getMoneyV3, the same as when no update is found.
                if (success) {
                    Logger.logDebugMessage(TAG, "autoUpdate > finish");
                    finish();
                } else {
                    Logger.logDebugMessage(TAG, "autoUpdate > finish 222");
                    MarketApi.getMoneyV3(getApplicationContext(), SplashActivity.this);
                }
            }
        });
        sdk.setUpdateListener(new UpdateListener() {

            /**
             *无新版本
             */
            @Override
            public void onNoUpdate() {
                Logger.logDebugMessage(TAG, "autoUpdate > noupdate");
                // 需要获取手机权限的情况
                if (Build.VERSION.SDK_INT >= 23) {
                    // checkSelfPermission exists only from API 23, hence the version guard; below
                    // 23 this branch is skipped and getMoneyV3 runs.
                    boolean hasPermission = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

                    if (!hasPermission) {
                        // Without the phone-state permission the getMoneyV3 step is skipped. A
                        // device with no stored user id registers, otherwise it logs in, and in
                        // both cases preloadResult is preset to 1.
                        if (TextUtils.isEmpty(Session.getInstance(getApplicationContext()).getUserId())) {
                            preloadResult = 1;
                            MarketApi.register(getApplicationContext(), SplashActivity.this);
                        } else {
                            preloadResult = 1;
                            MarketApi.login(getApplicationContext(), SplashActivity.this);
                        }
                        return;
                    }
                }
                MarketApi.getMoneyV3(getApplicationContext(), SplashActivity.this);

            }

            /**
             * 检查更新错误
             */
            @Override
            public void onCheckError(int i, String s) {
                Logger.logDebugMessage(TAG, "autoUpdate > onCheckError");
                AppUtils.showToast(SplashActivity.this, s, false);
                // Marks the error state and skips the account calls; initSplashBg still ends in
                // message 1, so the user reaches the next screen.
                preloadResult = 2;
                initSplashBg();
            }

            /**
             * 安装更新错误
             */
            @Override
            public void onInstallError(boolean forceupdate) {
                super.onInstallError(forceupdate);
                Logger.logDebugMessage(TAG, "autoUpdate > onInstallError");
                // A failed forced update closes the splash; an optional one continues with
                // getMoneyV3.
                if (forceupdate) {
                    finish();
                } else {
                    MarketApi.getMoneyV3(getApplicationContext(), SplashActivity.this);
                }
            }

            @Override
            public void onUserCancel() {
                // The cancel callbacks only log, so after a cancel nothing here moves the launch
                // on.
                super.onUserCancel();
                Logger.logDebugMessage(TAG, "autoUpdate > onUserCancel");
            }

            /**
             * 取消下载
             */
            @Override
            public void onUserCancelDowning() {
                super.onUserCancelDowning();
                Logger.logDebugMessage(TAG, "autoUpdate > onUserCancelDowning");
            }

            /**
             * 取消安装
             */
            @Override
            public void onUserCancelInstall() {
                super.onUserCancelInstall();
                Logger.logDebugMessage(TAG, "autoUpdate > onUserCancelInstall");
            }
        });
        // The listener and result callback are set before this call so that they receive its
        // outcome.
        sdk.check(this);
    }

    private boolean keepSplashOnScreen() {
        return navigatedToMain;
    }

    private void createAppDirs() {
        // Builds <external storage>/jx and <external storage>/jx/market; the parent is created
        // first so the nested directory has somewhere to go.
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx";
        String rootDir = cacheDir + File.separator + "market";
        FileUtils.createDir(cacheDir);
        FileUtils.createDir(rootDir);
    }

    /**
     * Reached after a successful register or login reply, or after an update-check error. It
     * resets the stored launch time to 0 and hands over to preloadTwo, which ends in message 1.
     */
    private void initSplashBg() {
        Logger.logInfo("搜索应用", "进入initSplashBg");
        AnalyticsEvents.init(this);
        AnalyticsEvents.setScenarioNormal(this);
        Session.getInstance(getApplicationContext()).setLaunchTime(0L);
        preloadTwo();
    }

    private void preloadTwo() {
        // The query ends with "&uid=" and the user id.
        KalleLoader.fetchKalle(Constants.LIBAO_URL + "&uid=" + Session.getInstance(getApplicationContext()).getUserId(), new KalleLoader.LoadCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                // A parse exception is swallowed and a null result is ignored, so the app's stored
                // Libao stays unchanged and navigation still happens.
                try {
                    Libao libao = JSON.parseObject(jsonResponse, Libao.class);
                    if (libao != null) {
                        MyApplication.getInstance().setLibao(libao);
                    }
                } catch (Exception e) {
                }

                SplashActivity.this.handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(String errorMessage) {
                // A failed fetch still posts message 1, so the launch does not depend on this
                // request succeeding.
                SplashActivity.this.handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Run from message 2. It creates the app directories and refreshes the session, then posts
     * message 1 at once when any network is up, or after 500 ms with preloadResult 2 when none is.
     */
    private void preload() {
        Logger.logInfo("搜索应用", "preload");
        createAppDirs();
        Session.getInstance(getApplicationContext()).refresh();
        if (!AppUtils.isAnyNetworkConnected(getApplicationContext())) {
            preloadResult = 2;
            handler.sendEmptyMessageDelayed(1, 500);
            return;
        }

        handler.sendEmptyMessage(1);
    }

    private void saveBottomProducts(HashMap<String, Object> paginationResult) {
        // A missing or empty product_list clears homeExtraData instead of keeping an older list.
        // For example, a reply with three products stores those three, and a later reply with none
        // resets the field to null.
        ArrayList bottomProductList = (ArrayList) paginationResult.get("product_list");
        if (bottomProductList != null && bottomProductList.size() > 0) {
            if (homeExtraData == null) {
                homeExtraData = new HashMap<String, Object>();
            }
            homeExtraData.put("extra.home.data.bottom", bottomProductList);
        } else {
            if (homeExtraData != null) {
                homeExtraData = null;
            }
        }
    }

    private boolean isDeviceSupported() {
        return SupportChecker.isSupported(this);
    }

    @Override
    public void onError(int taskId, int statusCode) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A failed task still counts as a step and posts message 1, so an API error sends the user
        // on instead of holding the splash; for example, preloadResult 1 from a login call becomes
        // 2.
        preloadResult++;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Counted before dispatching on taskId; the cases that start a new register or login call
        // reset it to 1 afterwards.
        preloadResult++;

        switch (taskId) {
            // Task 4 carries a pagination map; its products are saved and the splash navigates.
            case 4: {
                saveBottomProducts((HashMap<String, Object>) result);
                handler.sendEmptyMessage(1);
                break;
            }
            case 0:
            case 15: {
                Logger.logInfo("搜索应用", "注册或者登录返回");
                Logger.logInfo("搜索应用", "method=" + taskId);
                Session session = Session.getInstance(getApplicationContext());
                String oldUserId = session.getUserId();
                // The result is a user id string; null or "0" counts as a failed registration and
                // shows the message-3 dialog instead of continuing.
                String userId = (String) result;

                if (userId == null || userId.equals("0")) {
                    handler.sendEmptyMessage(3);
                    break;
                }

                // Both branches store the same id string and report the sign-in; initSplashBg then
                // fetches the gift pack and ends in message 1.
                if (oldUserId != null && oldUserId.equals(userId)) {
                    session.setUserId(oldUserId);
                    AnalyticsEvents.onProfileSignIn(oldUserId);
                } else {
                    session.setUserId(userId);
                    AnalyticsEvents.onProfileSignIn(userId);
                }
                initSplashBg();
                return;
            }
            case 16: {
                // Task 16 returns a map holding status, watch_userid, message and chargeurl. With
                // a null map the defaults apply (status "0", user 0, empty message), which leads
                // to the no-watch dialog on a supported device.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                String status = "0";
                String message = "";
                String payUrl = "";
                int userId = 0;
                if (map != null) {
                    status = (String) map.get("status");
                    // The value is unboxed straight to int, so the map must hold an Integer under
                    // watch_userid.
                    userId = (int) map.get("watch_userid");
                    message = (String) map.get("message");
                    payUrl = (String) map.get("chargeurl");
                    // Only a non-empty charge URL replaces the app-wide pay URL.
                    if (!TextUtils.isEmpty(payUrl))
                        MyApplication.getInstance().setPayUrl(payUrl);
                }

                // Any status other than "0" is shown in a non-cancelable dialog whose button
                // closes the splash.
                if (!status.equals("0")) {
                    if (isFinishing()) {
                        return;
                    }

                    //TOKEN 错误的时候,使用新的提示
                    if ("TOKEN错误".equals(message) || userId == 0) {
                        message = "手表账户异常,请插卡重试 [" + message + "]";
                    }

                    IosAlertDialog alert = new IosAlertDialog(this);
                    alert.builder();
                    alert.setCancelable(false);
                    alert.setTitle(getString(R.string.error_info));
                    alert.setMessage(message);
                    alert.setPositiveButton(getString(R.string.title_button_sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    alert.show();
                } else {
                    // Status "0" with watch user 0 stops at the no-watch dialog only on supported
                    // devices; on other devices the zero id is stored and the launch goes on.
                    if (userId == 0 && isDeviceSupported()) {
                        if (isFinishing()) {
                            return;
                        }

                        IosAlertDialog alert = new IosAlertDialog(this);
                        alert.builder();
                        alert.setCancelable(false);
                        alert.setTitle(getString(R.string.no_watch));
                        alert.setMessage(message);
                        alert.setPositiveButton(getString(R.string.title_button_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        alert.show();
                        return;
                    }

                    // The watch user id is stored both in the session and on the application
                    // object before the register or login call below.
                    Session.getInstance(getApplicationContext()).setWatchUserId(userId);
                    MyApplication.getInstance().setUserId(userId);

                    if (TextUtils.isEmpty(Session.getInstance(getApplicationContext()).getUserId())) {

                        preloadResult = 1;
                        MarketApi.register(getApplicationContext(), this);
                    } else {
                        preloadResult = 1;
                        MarketApi.login(getApplicationContext(), this);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending navigation, preload and error messages so that none runs after
        // destruction, such as the delayed message 1 that preload posts when offline.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
        }
    }
}

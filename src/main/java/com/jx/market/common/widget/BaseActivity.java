/*
 * Base activity for market screens: it sets a full-screen window, lazily builds a title bar,
 * updates a clock in it every second and shows or hides a charging icon beside it. Charging state
 * comes first from the sticky battery intent in onCreate, then from power connect and disconnect
 * broadcasts. Key events and lifecycle calls go to a knob encoder. Purchases build order URLs from
 * the channel's LibaoDownload and session values, fetched through KalleLoader. onResume starts the
 * clock, onPause stops it and onDestroy unregisters the receiver.
 */
package com.jx.market.common.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hjq.bar.TitleBar;
import com.jx.chargelib.Charge;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.knobencoder.helper.KnobEventEncoderHelper;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.ui.PayActivityV2;
import com.jx.market.ui.TSLoadingDialog;
import com.jx.market.ui.v2.view.LiBaoDialog;
import com.jx.market.R;

import app.market.api.ApiConfig;
import app.market.api.KalleLoader;
import app.market.api.MemoryCache;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.PackageUtils;
import app.device.SupportChecker;
import app.ui.listener.TitleBarCallback;
import ui.titlebar.TitleBarBinder;
import ui.titlebar.TitleBarFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements View.OnTouchListener, TitleBarCallback {
    public Session session;
    public Context appContext;
    public SharedPreferences prefs;
    public KnobEventEncoder knobEncoder;
    /**
     * Created once in onCreate and nulled in onDestroy only if it was showing; showLibaoDialog
     * shows nothing while it is null.
     */
    public LiBaoDialog libaoDialog = null;//礼包对话框
    public TitleBar titleBar;
    /**
     * Main-looper handler created in onCreate; it drives clockRunnable.
     */
    public Handler handler;


    /**
     * Clock view found by id in the title bar on first use and cached; both the clock and the
     * charging icon write to it.
     */
    public TextView timeView;
    public Runnable clockRunnable;
    /**
     * Set in onCreate from the battery status and later by powerReceiver; read in onResume to pick
     * the icon.
     */
    public boolean charging;
    public TSLoadingDialog loadingDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps updating the flag and icon
     * while the activity is paused.
     */
    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                charging = true;
                showChargingIcon();
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                charging = false;
                hideChargingIcon();
            }
        }
    };

    /**
     * The base URL is the channel's LibaoDownload activeurl when non-empty, else
     * ApiConfig.DEFAULT_ACTIVE_URL; query values are appended unescaped and encoded once at the
     * end.
     */
    public void requestPayUrl(int price, int cost, String proName, String cpPar, KalleLoader.LoadCallback loadCallback) {
        LibaoDownload libaoDownload = MyApplication.getInstance().getLibaoDownload(Session.getInstance(this).getChannel());
        String api = ApiConfig.DEFAULT_ACTIVE_URL;

        if (libaoDownload != null && TextUtils.isEmpty(libaoDownload.getActiveurl()) == false) {
            api = libaoDownload.getActiveurl();
        }
        StringBuilder url = new StringBuilder(api);

        url.append("?money=").append(price);
        url.append("&cost=").append(cost);
        url.append("&product=").append("com.jx.market");
        url.append("&productname=").append(Session.getInstance(this).getProductName());

        url.append("&prop=").append(proName);
        url.append("&cpparam=").append(cpPar);
        url.append("&cpname=").append(Session.getInstance(this).getChannel());
        url.append("&imei=").append(Session.getInstance(this).getImei());
        url.append("&model=").append(Build.MODEL);
        url.append("&imsi=").append(DeviceUtils.getImsi(this));

        url.append("&repeat=").append(0);
        url.append("&uid=").append(Session.getInstance(this).getUserId());
        url.append("&watchuid=").append(MyApplication.getInstance().getWatchUserId());
        url.append("&sdkver=").append(105);

        // Characters in the allow set, including : / ? & = and %, pass through so the URL
        // structure survives, while others are percent-encoded; for example, a space in the
        // product name becomes %20.
        String orderUrl = Uri.encode(url.toString(), "-![.:/,%?&=]");

        // The reply goes straight to the caller's callback; this method does no parsing.
        KalleLoader.fetchKalle(orderUrl, loadCallback);
    }

    public ViewGroup getContentView() {
        return (ViewGroup) this.findViewById(android.R.id.content);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches the encoder before normal dispatch; the encoder's return value
        // does not affect whether the event is consumed.
        knobEncoder.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public TitleBar ensureTitleBar() {
        // Created through createTitleBar, which subclasses can override, and reused afterwards; a
        // null result is retried on the next call.
        if (titleBar == null) {
            titleBar = createTitleBar(getContentView());
        }
        return titleBar;
    }

    /**
     * The Charge check runs synchronously inside the posted Runnable on the UI thread. A reply
     * with result 1 passes its activate value. Any other result, or JSON that fails to parse or
     * lacks a field, passes 0. An empty or null reply calls back nothing at all. The item string
     * is handed back as the callback's object.
     */
    public void checkBuy2(final String buyitem, final BuyCheckCallback buyCheckCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + buyitem + ",userid=" + MyApplication.getInstance().getWatchUserId() + "," + getPackageName());
                String buyStr = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), buyitem, getPackageName());
                if (!TextUtils.isEmpty(buyStr)) {
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + buyStr);
                        JSONObject json = new JSONObject(buyStr);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + json.toString());
                        if (json.getInt("result") == 1) {
                            if (buyCheckCallback != null) {
                                buyCheckCallback.onBuyChecked(json.getInt("activate"), buyitem);
                            }
                        } else {
                            if (buyCheckCallback != null) {
                                buyCheckCallback.onBuyChecked(0, buyitem);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if (buyCheckCallback != null) {
                            buyCheckCallback.onBuyChecked(0, buyitem);
                        }
                    }
                }
            }
        });
    }


    public interface BuyCheckCallback {
        void onBuyChecked(int result, Object object);
    }


    public void updateTitleBar(int visibility, String title, View.OnClickListener leftListener) {
        View bar = findViewById(com.jx.market.R.id.current_mode_rl);
        if (bar != null) {
            bar.setVisibility(visibility);
            // 拦截点击，避免穿透到下层
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // When the bar is hidden, the back button and title are left as they were.
        if (visibility == View.GONE) {
            return;
        }
        {
            ImageView iv = findViewById(com.jx.market.R.id.app_left);
            if (iv != null) {
                // A null listener hides the back button; this block never sets it visible again.
                if (leftListener == null) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setOnClickListener(leftListener);
                }
            }
        }
        {
            TextView tv = findViewById(com.jx.market.R.id.current_mode_text);
            if (tv != null) {
                // A null title keeps the current text; the selected state lets a
                // marquee-ellipsized TextView scroll.
                if (title != null) {
                    tv.setText(title);
                    tv.setSelected(true);
                }
            }
        }

    }

    // ========================================================网络检查=================================================================================

    public boolean isNetworkAvailable() {
        return SupportChecker.isSupported(appContext);
    }

    public boolean isWalletInstalled() {
        return PackageUtils.isPackageInstalled(appContext, "com.jx.wallet");
    }

    public final void showChargingIcon() {
        // ensureTitleBar may still return null; the NullPointerException below is then caught and
        // the icon skipped, as it is when the bar has no clock view.
        if (titleBar == null) {
            titleBar = ensureTitleBar();
        }
        try {
            if (timeView == null) {
                timeView = titleBar.findViewById(com.jx.market.R.id.title_bar_clock);
            }
            Drawable charge = ContextCompat.getDrawable(this, R.drawable.bp_charging);
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to a quarter
            // of its intrinsic width and height and placed left of the time.
            charge.setBounds(0, 0, charge.getIntrinsicWidth() / 4, charge.getIntrinsicHeight() / 4);
            timeView.setCompoundDrawables(charge, null, null, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void hideChargingIcon() {
        if (titleBar == null) {
            titleBar = ensureTitleBar();
        }
        try {
            if (timeView == null) {
                timeView = titleBar.findViewById(com.jx.market.R.id.title_bar_clock);
            }
            // Clears all four compound drawables, not just the charging icon.
            timeView.setCompoundDrawables(null, null, null, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
        TitleBarBinder.bindTitle(this, titleBar);
    }

    /**
     * Sends a one-element JSON array under the extra small.msg with a fixed action; the timestamp
     * is seconds since the epoch as a string. If building the object fails, the array is sent
     * empty.
     */
    public void broadcastLauncherMessage(String message) {
        Logger.logDebugMessage("zt", "sendNotifyMessage:" + message);

        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgName", "");
            jsonObject.put("msgType", 17);
            jsonObject.put("msgPriority", 1);
            jsonObject.put("msgVal", message);
            jsonObject.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("appName", this.getString(R.string.app_name));
            Logger.logDebugMessage("zt", "jsonObject:" + jsonObject.toString());

            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonLog = array.toString();
        Intent msgIntent = new Intent("com.jx.launcher.msg.aeeservice.action");
        msgIntent.putExtra("small.msg", jsonLog);
        sendBroadcast(msgIntent);
    }

    /**
     * A null download for the current channel stops here. A from value of 1 shows the dialog only
     * when getHome() is 1; any other value shows it only when getClick() is 0. In both cases the
     * price must be positive. The order URL repeats requestPayUrl's fields, using the download's
     * price, cost, name and id.
     */
    public void showLibaoDialog(final int from) {
        Logger.logDebugMessage("zt", "showLibaoDialog from:" + from);
        final LibaoDownload download = MyApplication.getInstance().getLibaoDownload(Session.getInstance(this).getChannel());
        if (download == null) {
            Logger.logDebugMessage("zt", "showLibaoDialog 11111111");
            return;
        }
        boolean show = false;
        if (from == 1) {
            show = download.getHome() == 1;
        } else {
            show = download.getClick() == 0;
        }
        Logger.logDebugMessage("zt", "showLibaoDialog show:" + show + " price:" + download.getPrice());
        if (download != null && download.getPrice() > 0 && show) {
            String baseUrl = download.getActiveurl();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = ApiConfig.DEFAULT_ACTIVE_URL;
            }

            StringBuilder params = new StringBuilder(baseUrl);

            params.append("?money=").append(download.getPrice());
            params.append("&cost=").append(download.getCost());
            params.append("&product=").append("com.jx.market");
            params.append("&productname=").append(Session.getInstance(this).getProductName());

            params.append("&prop=").append(download.getName());
            params.append("&cpparam=").append(download.getId());
            params.append("&cpname=").append(Session.getInstance(this).getChannel());
            params.append("&imei=").append(Session.getInstance(this).getImei());
            params.append("&model=").append(Build.MODEL);
            params.append("&imsi=").append(DeviceUtils.getImsi(this));
            params.append("&repeat=").append(0);
            params.append("&uid=").append(Session.getInstance(this).getUserId());
            params.append("&watchuid=").append(MyApplication.getInstance().getWatchUserId());
            params.append("&sdkver=").append(105);
            String requestURL = params.toString();
            Logger.logDebugMessage("zt", "showLibaoDialog requestURL:" + requestURL);
            KalleLoader.fetchKalle(Uri.encode(requestURL, "-![.:/,%?&=]"), new KalleLoader.LoadCallback() {
                @Override
                public void onSuccess(String output) {
                    Logger.logDebugMessage("zt", "buyLibao onSuccess:" + output);
                    try {
                        JSONObject json = new JSONObject(output);
                        int ret = json.getInt("ret");
                        // Only ret 0 goes on; any other value, or a reply that fails to parse or
                        // lacks ret, ends here after at most a printed stack trace.
                        if (ret == 0) {
                            final String payUrl = json.optString("url");

                            if (libaoDialog != null) {
                                libaoDialog.setPayBackground(download.getPaybg());
                                libaoDialog.setActionListener(new LiBaoDialog.LiBaoActionListener() {
                                    @Override
                                    public void onAction(Dialog dialog, int action) {
                                        // Action 1 opens PayActivityV2 with the download's pay
                                        // title and description and the returned pay URL; other
                                        // actions do nothing here.
                                        if (action == 1) {
                                            Intent intent = new Intent(appContext, PayActivityV2.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", download.getPaytitle());
                                            bundle.putString("name", download.getPaydesc());
                                            bundle.putString("pay_url", payUrl);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                // Skips showing while the activity is finishing.
                                if (!isFinishing()) {
                                    libaoDialog.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Logger.logDebugMessage("zt", "buyLibao onFailed:" + error);
                    // Failures surface only as a toast.
                    AppUtils.showToast(appContext, error, false);
                }
            });
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        TitleBarBinder.bindLeft(this, titleBar);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        TitleBarBinder.bindRight(this, titleBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, which is why this comes
        // before super.onCreate. API 20 and up requests swipe-to-dismiss; older versions drop the
        // title.
        if (Build.VERSION.SDK_INT >= 20) {
            this.getWindow().requestFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        } else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appContext = this.getApplicationContext();
        loadingDialog = new TSLoadingDialog(this);

        // The session and preferences are tied to the application context, not to this activity.
        session = Session.getInstance(appContext);
        prefs = this.getSharedPreferences("com.jx.market.prefs",
                Context.MODE_PRIVATE);

        {
            AnalyticsEvents.initSession(this);
        }
        if (libaoDialog == null) {
            libaoDialog = new LiBaoDialog(this);
        }
        knobEncoder = KnobEventEncoderHelper.getEncoder(this);
        knobEncoder.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // 每秒刷新标题栏时钟
        clockRunnable = new Runnable() {
            @Override
            public void run() {
                // At 14:05, 24-hour mode gives 14:05; otherwise the AM/PM marker is prepended with
                // no space, such as PM02:05 in an English locale.
                String timeFormat = DateFormat.is24HourFormat(appContext) ? "HH:mm" : "ahh:mm";
                SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.getDefault());
                String time = format.format(new Date());
                if (titleBar == null) {
                    titleBar = ensureTitleBar();
                }
                try {
                    if (timeView == null) {
                        timeView = titleBar.findViewById(com.jx.market.R.id.title_bar_clock);
                    }
                    timeView.setText(time);
                    // Rescheduling happens only after a successful update, so a missing clock view
                    // ends the loop until the next onResume posts it again.
                    handler.postDelayed(this, 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, filter);
        knobEncoder = KnobEventEncoderHelper.getEncoder(this);
        knobEncoder.onCreate();
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything; both charging and full count as charging.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryInfo = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = batteryInfo == BatteryManager.BATTERY_STATUS_CHARGING || batteryInfo == BatteryManager.BATTERY_STATUS_FULL;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared only if it is showing.
        if (libaoDialog != null && libaoDialog.isShowing()) {
            libaoDialog.dismiss();
            libaoDialog = null;
        }

        knobEncoder.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(powerReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Frees the shared memory cache under memory pressure.
        MemoryCache.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsEvents.pauseSession(this);
        knobEncoder.onPause();
        // Stops the once-per-second clock while the activity is not in the foreground.
        handler.removeCallbacks(clockRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsEvents.resumeSession(this);
        // The session is fetched again on every resume.
        session = Session.getInstance(this.getApplicationContext());
        knobEncoder.onResume();
        TitleBar titleBar = ensureTitleBar();
        if (titleBar != null) {
            // Starts the clock at once and applies the charging flag, which may have changed while
            // the activity was paused.
            handler.post(clockRunnable);
            if (charging) {
                showChargingIcon();
            } else {
                hideChargingIcon();
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed.
        return false;
    }

    @Override
    public TitleBar createTitleBar(ViewGroup parent) {
        // Builds the title bar with the content view as parent; ensureTitleBar calls this, so an
        // override changes the bar for every caller.
        return TitleBarFactory.create(this, parent);
    }
}

/*
 * Supplies the shared lifecycle for the app's screens. onCreate installs the splash screen and
 * sets the layout from getLayoutId, then calls initViews, initData and initListeners in that
 * order, and only afterwards sets up the clock and power-state machinery. A main-thread Handler
 * reposts clockTicker every second while the screen is resumed, writing the time into the title
 * bar's clock view. A power broadcast receiver, together with the sticky battery status, decides
 * whether a charging icon sits beside the clock. The knob encoder and analytics session follow the
 * resume and pause callbacks, and showLibaoDialog fetches an offer over the network and then
 * either shows a dialog or opens the payment screen, using a stored timestamp to limit repeats.
 */
package com.jx.market.ui.v2;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import com.hjq.bar.TitleBar;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.knobencoder.helper.KnobEventEncoderHelper;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.ui.PayActivityV2;
import com.jx.market.ui.TSLoadingDialog;
import com.jx.market.ui.v2.view.LiBaoDialog;

import app.market.api.ApiConfig;
import app.market.api.KalleLoader;
import app.ui.listener.TitleBarCallback;
import ui.titlebar.TitleBarBinder;
import ui.titlebar.TitleBarFactory;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.PackageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements View.OnTouchListener, TitleBarCallback {

    /**
     * Holds the runtime simple name of the concrete subclass, not of BaseActivity.
     */
    private final String TAG = this.getClass().getSimpleName();
    public TSLoadingDialog loadingDialog;
    public SharedPreferences prefs;
    public int currentPage;
    /**
     * Both this field and activity point at this instance once onCreate has run, and are null
     * before that.
     */
    public Context context;
    public BaseActivity activity;
    /**
     * Created in onCreate if still null, and cleared in onDestroy only if it was showing at that
     * moment.
     */
    public LiBaoDialog libaoDialog = null;
    public KnobEventEncoder knobEncoder;
    // 时间View
    public TextView timeView;

    // 标题栏
    public TitleBar titleBar;
    /**
     * Bound to the main looper in onCreate; onResume posts and onPause removes clockTicker through
     * it.
     */
    public Handler handler;
    /**
     * Seeded in onCreate from the battery status and updated by powerReceiver; onResume uses it to
     * choose between showing and hiding the charging icon.
     */
    public boolean powerConnected;

    /**
     * 在布局中找到对应的控件
     */
    public <E> E findView(@IdRes int id) {
        // The cast is unchecked, so the caller's target type decides E, and a wrong type fails
        // with ClassCastException where the result is assigned, not here.
        return (E) findViewById(id);
    }

    public ViewGroup getContentRoot() {
        // The framework container that holds the inflated layout; it is passed to createTitleBar.
        return findViewById(android.R.id.content);
    }

    /**
     * Each of the three click callbacks forwards to the matching TitleBarBinder method with this
     * activity and the clicked bar.
     */
    @Override
    public void onTitleClick(@NonNull TitleBar titleBar) {
        TitleBarBinder.bindTitle(this, titleBar);
    }

    @Override
    public void onLeftClick(@NonNull TitleBar titleBar) {
        TitleBarBinder.bindLeft(this, titleBar);
    }

    @Override
    public void onRightClick(@NonNull TitleBar titleBar) {
        TitleBarBinder.bindRight(this, titleBar);
    }

    @Override
    public TitleBar createTitleBar(@NonNull ViewGroup contentRoot) {
        return TitleBarFactory.create(this, contentRoot);
    }

    /**
     * 获取页面标题栏，如果不存在就新建一个
     */
    public TitleBar getOrCreateTitleBar() {
        // Created on first use and cached; if createTitleBar returns null, the next call tries
        // again.
        if (titleBar == null) {
            titleBar = createTitleBar(getContentRoot());
        }
        return titleBar;
    }

    /**
     * The layout resource passed to setContentView in onCreate, before any of the init hooks run.
     */
    public abstract int getLayoutId();
    //初始化View控件
    public abstract void initViews();
    //初始化数据
    public abstract void initData();
    //初始化监听器
    public abstract void initListeners();

    // 当前系统时间，实时显示
    public Runnable clockTicker;
    /**
     * Registered in onCreate and unregistered in onDestroy; on each plug or unplug event it
     * updates both the icon and the powerConnected flag.
     */
    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                showChargingIcon();
                BaseActivity.this.powerConnected = true;
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                hideChargingIcon();
                BaseActivity.this.powerConnected = false;
            }
        }
    };

    /**
     * 显示充电图标
     */
    public final void showChargingIcon() {
        if (titleBar == null)
            titleBar = this.getOrCreateTitleBar();
        // A NullPointerException, for instance from a missing clock view or drawable, is caught
        // and printed instead of crashing the screen.
        try {
            if (timeView == null)
                timeView = titleBar.findViewById(R.id.title_bar_clock);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bp_charging);
            // Draws the icon at a quarter of its intrinsic size, so a 64x64 drawable gets 16x16
            // bounds; setCompoundDrawables needs bounds set explicitly.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/4, drawable.getIntrinsicHeight()/4);
            timeView.setCompoundDrawables(drawable, null, null, null);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * 隐藏充电图标
     */
    public final void hideChargingIcon() {
        if (titleBar == null)
            titleBar = this.getOrCreateTitleBar();
        try {
            if (timeView == null)
                timeView = titleBar.findViewById(R.id.title_bar_clock);
            // Clears all four compound drawables, which removes the charging icon from the left of
            // the clock.
            timeView.setCompoundDrawables(null, null, null, null);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(14);

        // installSplashScreen has to be called before super.onCreate.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        loadingDialog = new TSLoadingDialog(this);
        context = this;
        activity = this;

        // A private preference file shared by shouldRelaunch and the timestamp helpers.
        prefs = getSharedPreferences("com.jx.market.prefs", Context.MODE_PRIVATE);
        // The layout is set before initViews, so subclasses can look up their views there.
        setContentView(getLayoutId());

        knobEncoder = KnobEventEncoderHelper.getEncoder(this);
        knobEncoder.onCreate();

        if (libaoDialog == null){
            libaoDialog = new LiBaoDialog(this);
        }
        // The subclass hooks run here, before handler and clockTicker exist, so they must not post
        // the clock themselves.
        initViews();
        initData();
        initListeners();
        AnalyticsEvents.initSession(this);

        handler = new Handler(Looper.getMainLooper());
        clockTicker = new Runnable() {
            @Override
            public void run() {
                // 格式化显示时间
                String timePattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "ahh:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(timePattern, Locale.getDefault());
                String currentTime = sdf.format(new Date());

                if (titleBar == null)
                    titleBar = BaseActivity.this.getOrCreateTitleBar();
                // The repost sits inside the try, so once the clock view cannot be found the
                // ticking stops until the next onResume posts it again.
                try {
                    if (timeView == null)
                        timeView = titleBar.findViewById(R.id.title_bar_clock);
                    timeView.setText(currentTime);
                    // 每秒刷新
                    handler.postDelayed(this, 1000);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        };

        // 注册广播，监听电源变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on every create and paired with unregisterReceiver in onDestroy.
        registerReceiver(powerReceiver, filter);
        // 1. 实例化 KnobEventEncoder

        knobEncoder = KnobEventEncoderHelper.getEncoder(this);
        knobEncoder.onCreate(); // 启动编码器
        // A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything, which gives the power state at creation time; the connect and disconnect
        // broadcasts sent earlier are never delivered to this screen.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Charging or full counts as connected; discharging, not charging and unknown do not.
        powerConnected = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only if it is showing, so no window is left attached after the
        // activity is gone.
        if (libaoDialog != null && libaoDialog.isShowing()){
            libaoDialog.dismiss();
            libaoDialog = null;
        }
        knobEncoder.onDestroy();
        unregisterReceiver(powerReceiver);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch to the view's own handling.
        return false;
    }

    /** The page the screen shows: 1 the home, 2 the downloads. */
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * Whether the screen must start the app over (through the splash) instead of going on: true
     * once after the app asked for it by setting "relaunch" in its preferences.
     */
    public boolean shouldRelaunch() {
        boolean relaunch = prefs.getBoolean("relaunch", false);
        if (relaunch) {
            // apply writes to disk asynchronously, but the in-memory preferences already lack the
            // key, so a second call in the same run returns false.
            prefs.edit().remove("relaunch").apply();
        }
        return relaunch;
    }

    public boolean isWatchLauncherInstalled() {
        // True if either of two launcher packages is installed.
        return PackageUtils.isPackageInstalled(activity, "com.zmapp.watch") || PackageUtils.isPackageInstalled(activity, "com.jx.launcher");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (knobEncoder != null) {
            knobEncoder.onResume();
        }
        AnalyticsEvents.resumeSession(this);
        // Posting the ticker here starts the once-per-second clock each time the screen resumes,
        // and onPause removes it again.
        if (getOrCreateTitleBar() != null){
            handler.post(clockTicker);
            if (powerConnected)
                showChargingIcon();
            else
                hideChargingIcon();
        }
    }

    public void saveTimestamp(String key){
        if (null != prefs){
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as a decimal string of epoch milliseconds because isSameDayAsStored reads it
            // back with getString; commit writes synchronously.
            editor.putString(key, "" + System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * 判断存储的时间戳与当前时间戳是否是同一天
     *
     * @param key 用于存储的本地时间戳key
     * @return 两个时间戳是否是同一天
     */
    public boolean isSameDayAsStored(String key) {
        // A missing key yields "0", the start of the epoch, which is never today, so the result is
        // false.
        String times = prefs.getString(key, "0");

        String stamp = System.currentTimeMillis() + "";

        try {

            Calendar sysDate = Calendar.getInstance();
            Calendar todayDatetime = Calendar.getInstance();

            // Both millisecond values are formatted and reparsed with the same pattern, which
            // drops the milliseconds but keeps the local date, so only the calendar day matters.
            String timesstamp = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Long(stamp));

            String times1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Long(times));

            Date date = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").parse(timesstamp);
            Date enddate = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").parse(times1);

            sysDate.setTime(enddate);
            todayDatetime.setTime(date);

            if (isSameDay(sysDate, todayDatetime))
                return true;
            else
                return false;
        } catch (Exception e) {
            // A stored value that is not a number lands here and counts as a different day.
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 判断是否是同一天的时间
     * @return true 是同一天时间，false不是同一天时间
     */
    public boolean isSameDay(Calendar day1, Calendar day2) {
        if (day1 == null || day2 == null)
            return false;

        // Era, year and day of year together pin down one calendar day; day of year alone would
        // match 5 March of two different years.
        boolean isSameDay = day1.get(Calendar.ERA) == day2.get(Calendar.ERA) &&
                day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
        return isSameDay;
    }

    /**
     * With type 1 the offer needs a home value of 1 and, when readtime is 1, is skipped if it was
     * already shown today; any other type needs a click value of 0.
     */
    public void showLibaoDialog(final int type) {
        try {
            MyApplication.getInstance().getLibao();
            final LibaoDownload libao = MyApplication.getInstance().getLibaoDownload(Session.getInstance(activity).getChannel());

            if (libao == null)
                return;

            if (1 == type && isSameDayAsStored("showlibao") && (1 == libao.getReadtime()))
                return;

            boolean isShow = false;
            if (type == 1)
                isShow = libao.getHome() == 1;
            else
                isShow = libao.getClick() == 0;
            
            // A price of zero or less shows nothing.
            if (libao != null && libao.getPrice() > 0 && isShow){

                String activeurl = libao.getActiveurl();
                if (TextUtils.isEmpty(activeurl))
                    activeurl = ApiConfig.DEFAULT_ACTIVE_URL;

                // The query is built by plain concatenation of raw values, and the whole URL is
                // encoded in the next step.
                String param = "?money=" + libao.getPrice() + "&cost=" + libao.getCost() + "&product=com.jx.market" + "&productname=" + Session.getInstance(activity).getProductName()+
                        "&prop=" + libao.getName() + "&cpparam=" + libao.getId() + "&cpname=" + Session.getInstance(activity).getChannel() +
                        "&imei=" + Session.getInstance(activity).getImei() + "&model=" + Build.MODEL + "&imsi=" + DeviceUtils.getImsi(activity)+
                        "&repeat=0&uid=" + Session.getInstance(activity).getUserId() + "&watchuid=" + MyApplication.getInstance().getWatchUserId() +
                        "&sdkver=105";

                // Uri.encode leaves the listed characters untouched, so URL separators and
                // existing percent escapes survive while spaces and other characters in the values
                // are escaped.
                final String url = Uri.encode(activeurl+param,"-![.:/,%?&=]");

                // The callbacks run later, so the outer catch covers only exceptions thrown up to
                // this call, not those raised inside the callbacks.
                KalleLoader.fetchKalle(url, new KalleLoader.LoadCallback() {

                    @Override
                    public void onError(String error) {

                        Logger.logDebugMessage("zt", "buyLibao onFailed:" + error);

                        AppUtils.showToast(activity, error, false);
                    }

                    @Override
                    public void onSuccess(String response) {

                        Logger.logDebugMessage("zt", "buyLibao onSuccess:" + response);

                        try {

                            JSONObject jsonData = new JSONObject(response);
                            // Only a ret of 0 goes on, and any other value is silently ignored;
                            // getInt throws JSONException if ret is missing.
                            if (0 == jsonData.getInt("ret")) {
                                final String payUrl = jsonData.optString("url");

                                // With cate 1 the dialog is shown first, and the payment screen
                                // opens only when its action is 1; any other cate opens the
                                // payment screen directly.
                                if (libao.getCate() == 1) {

                                    if (null != libaoDialog) {
                                        libaoDialog.setPayBackground(libao.getPaybg());
                                        libaoDialog.setActionListener(new LiBaoDialog.LiBaoActionListener() {
                                            @Override
                                            public void onAction(Dialog dialog, int which) {
                                                if (which == 1) {
                                                    Intent intent = new Intent(activity, PayActivityV2.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", libao.getPaytitle());
                                                    bundle.putString("name", libao.getPaydesc());
                                                    bundle.putString("pay_url", payUrl);
                                                    intent.putExtras(bundle);
                                                    activity.startActivity(intent);
                                                }
                                            }
                                        });

                                        // Showing a dialog on a finishing activity can throw, so
                                        // the show is skipped in that case.
                                        if (!isFinishing()){
                                            libaoDialog.show();
                                        }

                                    }
                                } else {
                                    Intent intent = new Intent(activity, PayActivityV2.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", libao.getPaytitle());
                                    bundle.putString("name", libao.getPaydesc());
                                    bundle.putString("pay_url", payUrl);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }

                                // The timestamp is saved as soon as the server answers with ret 0,
                                // before the user acts; the same-day check at the top of this
                                // method reads it.
                                if (1 == type && 1 == libao.getReadtime()){
                                    saveTimestamp("showlibao");
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.logDebugMessage("zt", "showLibaoDialog Exception:" + e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (knobEncoder != null) {
            // The encoder sees every key event first, but its result is ignored and normal
            // dispatch always continues.
            knobEncoder.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (knobEncoder != null) {
            knobEncoder.onPause();
        }
        AnalyticsEvents.pauseSession(this);
        // Stops the clock updates while the screen is hidden; onResume posts the ticker again.
        handler.removeCallbacks(clockTicker);
    }

}

/*
 * Application subclass that acts as the process-wide hub. onCreate stores the static instance,
 * rewrites stuck download records, and sets up the X5 web engine, the HTTP client, analytics,
 * storage directories and crash reporting. It also binds to a launcher-side service whose
 * DataController answers whether a package is forbidden. It keeps shared state that other code
 * reads through the singleton: registered activities for a bulk exit, the user id, the Libao
 * object and a payment address. buildUploadParams gathers device, app and user details into one
 * JSON object with a fresh nonce and signature.
 */
package com.jx.market.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDex;

import boot.AppInitializer;

import com.jx.launcher.DataController;
import com.jx.market.common.entity.Libao;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yaoxiaowen.download.FileInfo;
import com.ztapp.zynativeproj.SignatureUtils;

import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.urlconnect.URLConnectionFactory;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.AnalyticsEvents;
import com.jx.market.common.util.FileUtils;
import app.device.Logger;
import app.device.SignatureUtil;
import app.device.SupportChecker;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import lib.crash.log.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Set in onCreate; until then getInstance creates a bare object that the system never attached
     * to a context.
     */
    public static MyApplication instance;
    public Context appContext;
    /**
     * Set when the launcher service connects and left in place on disconnect, which is why
     * isPackageForbidden checks bound first.
     */
    public DataController dataController;
    public boolean bound;
    public int userId=0;
    public Libao libao=new Libao();
    public String payUrl="http://pay.vendor.example/weixin/Account/WatchPay?";
    /**
     * Filled by addActivity, with each activity at most once; exitApp finishes them all.
     */
    public List<Activity> activities = new LinkedList<Activity>();

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("market","onServiceConnected");
            // Runs on the main thread once the launcher's binder arrives; across processes
            // asInterface yields a Proxy, through which only checkForbidden reaches the launcher.
            dataController = DataController.Stub.asInterface(iBinder);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    public MyApplication(){
    }

    //单例模式中获取唯一的MyApplication实例
    public static MyApplication getInstance() {
        // Returns the system-created application once onCreate has run; before that it builds one
        // through the public constructor, which has no base context, so context-based calls on it
        // fail.
        if(instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        AppInitializer.init(this);
        // Runs in attachBaseContext so classes from secondary dex files can load before onCreate
        // and the rest of startup.
        MultiDex.install(this);

    }

    public void addActivity(Activity activity) {
        // Both branches add the activity when it is absent; an empty list has nothing to check, so
        // each activity ends up listed once.
        if (activities != null && activities.size() > 0) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        } else {
            activities.add(activity);
        }
    }


    /**
     * The intent names only the launcher package and an action, and BIND_AUTO_CREATE starts the
     * service if it is not running. A true return only means binding began: dataController arrives
     * later through serviceConnection, so forbidden checks made before then return false.
     */
    public final void bindLauncherService() {
        Intent intent=new Intent();
        intent.setPackage("com.jx.launcher");
        intent.setAction("com.zmapp.aidl.watchinfo");

        if(!bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE)){
            Log.e("market","bind launcher Service fail");
        }
    }

    public final void createAppDirs() {
        // Builds <external storage>/jx and <external storage>/jx/market, creating the parent
        // before the child.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"jx";
        String dir =path + File.separator+"market";
        FileUtils.createDir(path);
        FileUtils.createDir(dir);
    }

    /**
     * Reads every stored download record and rewrites those with status 44 to 45, collecting them
     * first and updating them after the scan. For example, records with statuses 44, 12 and 44
     * leave the middle one untouched and update the other two. A null result from queryAll updates
     * nothing.
     */
    public final void restoreDownloads(){
        DownloadInfoDao infoDao = new DownloadInfoDao(this);

        ArrayList<FileInfo> readInfoList = new ArrayList<FileInfo>();
        ArrayList<FileInfo> saveInfoList = new ArrayList<FileInfo>();
        readInfoList = infoDao.queryAll();
        if(readInfoList != null){
            Logger.logInfo("应用初始类","readInfoList="+readInfoList);
            for(FileInfo fileInfo : readInfoList){
                //状态为44的记录改为45，稍后写回数据库
                if(fileInfo.getDownloadStatus() == 44){
                    fileInfo.setDownloadStatus(45);
                    saveInfoList.add(fileInfo);
                }
            }
        }

        Logger.logInfo("应用初始类","saveInfoList="+saveInfoList);
        for(FileInfo fileInfo : saveInfoList){
            infoDao.update(fileInfo);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null && activities.size() > 0) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

    public final void disableKeepAliveIfOld() {
        // Build.VERSION.SDK is the API level as a string, and FROYO is level 8, so only older
        // platforms get HTTP keep-alive switched off.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * Asks each registered activity to finish, then kills this process right away, so activity
     * teardown callbacks may not get to run and the list is never cleared.
     */
    public void exitApp() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid()); // 结束当前进程
        System.exit(0); // 返回值为0代表正常退出

    }

    public void exitDelayed() {
         //延迟退出程序并杀进程
        new Handler().postDelayed(new Runnable() {
            public void run() {
                exitApp();
            }
        }, 100);// 延迟0.1秒

    }

    /**
     *
     * 检测包名是否为禁用list
     */
    public boolean isPackageForbidden(String packageName){

        // Returns true only when the service is bound, the controller exists and the launcher
        // answers exactly 1; 0, any other value, no binding or a RemoteException all give false.
        // The remote call is synchronous, so the calling thread waits for the launcher's reply.
        if(bound){
            if(dataController!=null){
                try {
                    int forbiddenEnable=dataController.checkForbidden(packageName);
                    Log.i("market", "packageName:" + packageName + " forbiddenEnable value =" + forbiddenEnable);
                    if(forbiddenEnable==1){
                        return true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public JSONObject buildUploadParams() {
        JSONObject jsobj = new JSONObject();
        // One try covers every field, so the first getter that throws stops the filling and the
        // object comes back partial; if getImsi threw, only sha1 would be set.
        try {

            Session s = Session.getInstance(getApplicationContext());
            //签名的SHA1
            jsobj.put("sha1",SignatureUtil.getSignatureSha1(this).replace(":",""));
            //imsi
            jsobj.put("imsi", DeviceUtils.getImsi(getApplicationContext()));
            //厂家
            jsobj.put("company", s.getCompany());
            //手机型号
            jsobj.put("model", s.getModel());
            //手机操作系统名称
            jsobj.put("os", "Android-"+DeviceUtils.getOsVersion());
            //分辨率w
            jsobj.put("screen_w", String.valueOf(DeviceUtils.getScreenWidth(getApplicationContext())));
            //分辨率h
            jsobj.put("screen_h", String.valueOf(DeviceUtils.getScreenHeight(getApplicationContext())));
            //应用包名
            jsobj.put("packagename", getPackageName());
            //渠道
            jsobj.put("channel", DeviceUtils.getChannel(getApplicationContext()));
            //应用app版本
            jsobj.put("version", String.valueOf(DeviceUtils.getAppVersion(getApplicationContext())));
            //提交API版本
            jsobj.put("ver_api", "2.0");
            //平台
            jsobj.put("ver_plat", DeviceUtils.getPlatform());
            //内存大小
            jsobj.put("memsize", s.getMemSize());
            //IMEI
            jsobj.put("imei", s.getImei());
            //设备制造商
            jsobj.put("device_factory", DeviceUtils.getDeviceFactory());
            //设备型号
            jsobj.put("device_model", DeviceUtils.getDeviceModel());
            //存储大小
            jsobj.put("storage_size", s.getStorageSize());
            //android id
            jsobj.put("android_id", AppUtils.getDeviceId(getApplicationContext()));

            // Both user ids are sent: the session's own, and watch_userid as text, which prefers
            // the global setting over the in-memory id.
            jsobj.put("user_id", Session.getInstance(getApplicationContext()).getUserId());

            jsobj.put("watch_userid",""+getInstance().getWatchUserId());

            jsobj.put("isfwatch",isWatchDevice()?1:0);

            //CPU ABI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only on API 21 and above, where SUPPORTED_ABIS exists; older devices send no cpu
                // field.
                jsobj.put("cpu", Arrays.toString(Build.SUPPORTED_ABIS));
            }

            // The nonce is the current time in milliseconds as text, and sign is signatureMd5 of
            // that nonce, so each call yields a new pair.
            String nonce = String.valueOf(System.currentTimeMillis());
            jsobj.put("nonce", nonce);
            jsobj.put("sign", SignatureUtils.signatureMd5(nonce));

            jsobj.put("elder", 0);

            // The literal comes first so that a null screen type gives 0 instead of throwing.
            if ("circle".equals(s.getScreenType())) {
                jsobj.put("circle", 1);
            } else {
                jsobj.put("circle", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsobj;
    }

    /**
     * 获得支付地址
     */
    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public Context getAppContext(){
        return appContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logInfo("应用初始类","进入onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so any startup code that calls getInstance gets this object,
        // not a detached one.
        instance = this;
        Logger.setDebugEnabled(false);

        Logger.logInfo("应用初始类","应用开始");

        appContext = getApplicationContext();
        restoreDownloads();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            // From API 24, replaces the VM policy with one built from an empty builder, so no VM
            // checks are enabled.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Lets the X5 web engine download without Wi-Fi, then starts its initialization with a
        // callback that only logs the results.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean result) {
                Logger.logDebugMessage("jx"," onViewInitFinished is " + result);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.logDebugMessage("jx"," onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(getApplicationContext(),callback);

        createAppDirs();

        // Global HTTP client settings, applied before any request: URL-connection transport,
        // cookies kept in a database store, 30 s connect and read timeouts, and network state from
        // BroadcastNetwork.
        KalleConfig.Builder configBuilder = KalleConfig.newBuilder();
        configBuilder.connectFactory(URLConnectionFactory.newBuilder().build());
        configBuilder.cookieStore(DBCookieStore.newBuilder(this).build());
        configBuilder.connectionTimeout(30000, TimeUnit.MILLISECONDS);
        configBuilder.readTimeout(30000, TimeUnit.MILLISECONDS);
        configBuilder.network(new BroadcastNetwork(this));
        Kalle.setConfig(configBuilder.build());
        AnalyticsEvents.init(this);
        AnalyticsEvents.setScenarioNormal(this);
        createAppDirs();
        disableKeepAliveIfOld();
        // Binding starts near the end of startup, and its result arrives asynchronously through
        // serviceConnection.
        bindLauncherService();

        CrashReporter.init(this);
    }

    @Override
    public void onLowMemory() {
        Logger.logInfo("应用初始类","进入onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logger.logInfo("应用初始类","进入onTerminate");
        super.onTerminate();
        // The analytics sign-off runs after super; the platform calls onTerminate only in emulated
        // processes, not on production devices.
        AnalyticsEvents.signOffProfile();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.logInfo("应用初始类","进入onTrimMemory");
        super.onTrimMemory(level);
    }

    public Libao getLibao() {
        return libao;
    }

    public void setLibao(Libao libao) {
        this.libao = libao;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The watch user id the account query gave, 0 before it. */
    public int getUserId() {
        return userId;
    }

    public LibaoDownload getLibaoDownload(String packageName){
        // libao starts non-null, but setLibao can set it to null, so this returns null rather than
        // throwing.
        if(libao==null){
            return null;
        }

        return libao.getDownLoad(packageName);

    }
    public int getWatchUserId(){
        // A nonzero global watch_userId setting wins; otherwise the in-memory userId is used. For
        // example, a setting of 12 gives 12 whatever userId is, and a setting of 0 with userId 57
        // gives 57. appContext is set in onCreate, so this needs the system-created instance.
        int value= Settings.Global.getInt(appContext.getContentResolver(), "watch_userId",0);

        if(value!=0){
            Log.i("aee","Settings Global get watch_userId=" + value);
        }else{
            value=userId;
        }

        return value;
    }

    public boolean isCircleUser(){
        boolean ret=false;
        Session s = Session.getInstance(getApplicationContext());
        // Same test as the circle field in buildUploadParams.
        if ("circle".equals(s.getScreenType())) {
            ret= true;
        }

        return ret;
    }

    /**
     * 是否填充有对应的Activity
     * @return 是true，否false
     */
    public boolean hasActivityOfClass (Class<?> cls){

        // Matches exact classes only, so a subclass of cls does not count.
        if (activities != null && activities.size() > 0) {
            for(Activity cActivity : activities) {
                if (cActivity.getClass().equals(cls)) {
                    return true;
                }
            }
        }

        return  false;

    }

    public final boolean isWatchDevice(){
        return SupportChecker.isSupported(getApplicationContext());
    }
}

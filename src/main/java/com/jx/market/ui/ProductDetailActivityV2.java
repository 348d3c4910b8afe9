/*
 * Shows the detail page for one market app and drives a single button that starts, pauses,
 * resumes, installs or opens that app. onCreate reads a product map from the intent, registers a
 * package receiver and a download receiver, and requests the full details. The result comes back
 * through onSuccess and is handed to initData, which fills the views, builds the DownloadInfo,
 * sets up the CircleProgressBar and restores any saved progress. Clicks go through
 * onDownloadButtonClick and then handleProgressClick, which picks an action from the bar's state
 * number. Download broadcasts feed handleDownloadInfo, and package broadcasts change the installed
 * flag. Much of this logic shares the productInfo and downloadInfo fields and the static
 * CircleProgressBar.updateAvailable flag.
 */
package com.jx.market.ui;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.app.views.CircleProgressBar;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.ImageAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.CustomSnapHelper;
import com.jx.market.common.widget.RecyclerViewClickListener;
import com.jx.market.ui.v2.V2AccountActivity;
import com.jx.market.ui.v2.V2ScreenshotActivity;
import com.jx.market.ui.v2.V2WeixinOpenActivity;
import com.jx.market.ui.v2.util.NetworkType;
import com.yaoxiaowen.download.FileInfo;

import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.device.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductDetailActivityV2
  extends BaseActivity
  implements ApiAsyncTask.ApiCallback
{
  /**
   * Download engine singleton, taken in onCreate; every add or pause below is followed by
   * submit(this).
   */
  public DownloadController downloader;
  public FileInfo fileInfo;
  /**
   * Created in onCreate and used once in initData to load the saved download record for this app
   * id.
   */
  public DownloadInfoDao fileInfoLoader;
  /**
   * Looked up in initProgressBar, so it is null until the detail response has reached initData.
   */
  public CircleProgressBar progressBar;
  /**
   * Set to this in onCreate; used where an anonymous class needs the activity as a Context.
   */
  public Context context;
  public View downloadButton;
  /**
   * Built once by initDownloadInfo from the detail map; holds the id, URL, target path and MD5
   * that are passed to the download and install calls.
   */
  public DownloadInfo downloadInfo;
  /**
   * True when the app is on the device; onDownloadButtonClick then launches it instead of
   * downloading.
   */
  public Boolean installed;
  /**
   * Dismissed by the two nested click listeners at the end of this class before they act.
   */
  public Dialog confirmDialog;
  /**
   * Built on the first click that needs a bind check and reused after that; onSuccess (tag 13) and
   * onError dismiss it.
   */
  public LoadingDailog loadingDialog = null;

  /**
   * Full detail map from the server, set in initData; it stays null until that response arrives,
   * and the package callbacks check for this.
   */
  public HashMap<String, Object> productInfo;

  /**
   * Product map from the launching intent; a non-null value means both receivers were registered.
   */
  public HashMap<String, Object> initialProduct = null;
  public ImageAdapter screenshotAdapter;


  
  /**
   * The flag starts false and is set later by refreshInstallState or a package broadcast.
   */
  public ProductDetailActivityV2() {
    installed = Boolean.valueOf(false);
  }
  
  /**
   * Ignores broadcasts once the activity is finishing or destroyed. The filter also accepts
   * PACKAGE_CHANGED, which matches neither branch and does nothing.
   */
  public BroadcastReceiver packageReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      Logger.logInfo("换断网下载", "进入mInstallReceiver");
      if (ProductDetailActivityV2.this.isFinishing()) {
        //正在结束
        return;
      } else if (ProductDetailActivityV2.this.isDestroyed()) {
        return;
      } else {
        String action = paramAnonymousIntent.getAction();
        // The data URI has the form "package:com.example.app", so its scheme-specific part is the
        // bare package name "com.example.app".
        String packageName = paramAnonymousIntent.getData().getSchemeSpecificPart();
        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
          //安装成功的广播
          onPackageAdded(packageName);
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
          //卸载成功的广播
          onPackageRemoved(packageName);
        }
        return;
      }


    }
  };






  /**
   * These static accessors expose instance fields to the anonymous and nested classes that call
   * them.
   */
  public static HashMap getProductInfo(ProductDetailActivityV2 paramProductDetailActivity) {
    return paramProductDetailActivity.productInfo;
  }
  public static FileInfo getFileInfo(ProductDetailActivityV2 paramProductDetailActivity) {
    return paramProductDetailActivity.fileInfo;
  }
  public static FileInfo setFileInfo(ProductDetailActivityV2 paramProductDetailActivity, FileInfo paramFileInfo) {
    paramProductDetailActivity.fileInfo = paramFileInfo;
    return paramFileInfo;
  }
  public static DownloadController getDownloader(ProductDetailActivityV2 paramProductDetailActivity) {
    return paramProductDetailActivity.downloader;
  }

  /**
   * Acts on the bar's state number: 0 starts a download or a purchase, 3 pauses, 2 resumes (asking
   * first when not on Wi-Fi), and 4 installs the downloaded file. Any other state does nothing.
   */
  public final void handleProgressClick() {

    Logger.logInfo("换断网下载", "mCircleProgresssBar.getState()=" + this.progressBar.getStatue());
    if (this.progressBar.getStatue() == 0) {
      // The price must be an integer string; "0" means free, and a non-numeric value throws
      // NumberFormatException.
      if (Integer.parseInt((String)productInfo.get("price")) == 0) {
        // 免费应用直接下载
        startDownloadAfterReport();
        AnalyticsEvents.reportDownloadEvent(this, (String)productInfo.get("packagename"), (String)productInfo.get("name"), "start");
      } else {
        // 付费应用
        if (MyApplication.getInstance().getUserId() > 0) {
          // Signed-in users (id above 0) go through buyAppV2 with the price, name and app id plus
          // this market's own package name; others call buyApp with only the app id. Both send
          // their results to this activity's onSuccess.
          MarketApi.buyAppV2(this, this, (String)productInfo.get("price"), (String)productInfo.get("name"), (String)productInfo.get("appid"), getPackageName());
        } else {
          MarketApi.buyApp(this, this, (String)productInfo.get("appid"));
        }
        AnalyticsEvents.reportDownloadEvent(this, (String)productInfo.get("packagename"), (String)productInfo.get("name"), "needpay");
      }
    }
    else if (this.progressBar.getStatue() == 3) {
      // 下载中，点击暂停
      Logger.logInfo("换断网下载", "进入位置3");
      File downloadfileloc;
      // 根据本地路径初始化文件
      downloadfileloc = new File(downloadInfo.mFilePath);
      // Pausing passes the same task details as addTask, except that the size argument is 0L.
      downloader.pauseTask(downloadInfo.id, downloadInfo.mDownloadUrl,
              downloadfileloc, "download_helper_download_action", downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, 0L);

      downloader.submit(this);

      AnalyticsEvents.reportDownloadEvent(this, this.downloadInfo.mPackageName, this.downloadInfo.mAppName, "pause");
    }
    else if (this.progressBar.getStatue() == 2) {

      Logger.logInfo("换断网下载","进入位置4");
      // On Wi-Fi the task is resumed at once with the recorded total size; otherwise the dialog
      // below asks first.
      if (NetworkType.isWifi(this)) {
        // 表示是在wifi的情况下
        File downloadfileloc;
        // 根据本地路径初始化文件
        downloadfileloc = new File(downloadInfo.mFilePath);
        //向下载服务 加载下载器
        Logger.logInfo("超下存储","mDownloadInfo.mTotalSize="+downloadInfo.mTotalSize);
        downloader.addTask(downloadInfo.id, downloadInfo.mDownloadUrl,
                downloadfileloc, "download_helper_download_action", downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName,downloadInfo.mTotalSize);

        downloader.submit(this);

        AnalyticsEvents.reportDownloadEvent(context, this.downloadInfo.mPackageName, this.downloadInfo.mAppName, "resume");
      }
      else {
        // Cancelling this dialog only logs, so the bar stays in the paused state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.download_wifi_title)
                .setMessage("当前为非WIFI网络，是否继续下载？")
                .setPositiveButton(R.string.download_wifi_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                  {
                    Logger.logInfo("换断网下载", "用户选择继续下载");
                    Logger.logInfo("超下存储","mDownloadInfo.mTotalSize="+downloadInfo.mTotalSize);
                    downloader.addTask(downloadInfo.id, downloadInfo.mDownloadUrl,
                            new File(downloadInfo.mFilePath), "download_helper_download_action", downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName,downloadInfo.mTotalSize);

                    downloader.submit(ProductDetailActivityV2.this);
                    // Inside the listener, the outer activity is reached through the static
                    // accessor.
                    AnalyticsEvents.reportDownloadEvent(getActivityContext(ProductDetailActivityV2.this), downloadInfo.mPackageName, downloadInfo.mAppName, "resume");
                  }
                });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            Logger.logInfo("换断网下载", "用户选择取消下载");
          }
        });
        builder.show();
      }
    }
    else if (this.progressBar.getStatue() == 4) {
      // 下载完成，点击安装
      if (downloadInfo.mFilePath != null) {
        // The installer gets the expected MD5 and the app name along with the file. The "end"
        // event below is reported even when the path is null.
        AppUtils.installVerifiedApk(this, new File(downloadInfo.mFilePath), downloadInfo.mfileMD5, downloadInfo.mAppName);
      }
      AnalyticsEvents.reportDownloadEvent(this, this.downloadInfo.mPackageName, this.downloadInfo.mAppName, "end");
    }
  }

  //截图
  public final void bindProductViews(final HashMap<String, Object> paramHashMap) {
    // Every field is read as a String, so the detail map must hold strings for these keys.
    String str1 = (String)paramHashMap.get("icon_url");
    String str2 = (String)paramHashMap.get("name");
    String str3 = (String)paramHashMap.get("size");
    String str4 = (String)paramHashMap.get("version_name");
    String str5 = (String)paramHashMap.get("desc");
    String str6 = (String)paramHashMap.get("author");
    String str7 = (String)paramHashMap.get("thumbs");
    String price = (String) paramHashMap.get("price");
    ImageView localImageView = findViewById(R.id.v2_detail_image);
    TextView localTextView1 = findViewById(R.id.v2_detail_title);
    TextView localTextView2 = findViewById(R.id.v2_detail_version);
    TextView localTextView3 = findViewById(R.id.v2_detail_size);
    TextView localTextView4 = findViewById(R.id.v2_detail_company);
    TextView localTextView5 = findViewById(R.id.v2_detail_content);
    RecyclerView localRecyclerView = findViewById(R.id.detail_screenshot_list);
    findViewById(R.id.v2_detail_company);
    TextView price2 = findViewById(R.id.v2_app_price2);
    findViewById(R.id.iap);


      if (!TextUtils.isEmpty(str1)) {
      //icon_url
      ImageLoader2.get().load(str1).into(localImageView);
    }

    localTextView1.setText(str2);
    // The size must be a decimal byte count; for example "1048576" is passed to formatSize as the
    // int 1048576.
    localTextView3.setText(FileSizeFormatter.formatSize(Integer.valueOf(str3).intValue()));
    localTextView2.setText("V："+str4);
    localTextView5.setText(str5);
    localTextView4.setText(""+str6);
    price2.setText(price);
    // Only the exact string "0" is replaced by "Free"; any other price text is shown as received.
    if(price.equals("0")){
      price2.setText("Free");
    }

    List<String> list = new ArrayList<String>();
    // "thumbs" holds a JSON array of URL strings; for example ["a.png","b.png"] gives a two-item
    // list. If parsing fails, the list keeps whatever was added before the failure, and the
    // adapter is still built.
    try{
      JSONArray jsonArray=new JSONArray(str7);
      if(jsonArray.length()>0){
        for(int j=0;j<jsonArray.length();j++){
          list.add(jsonArray.getString(j));
        }
      }
    }catch (JSONException e){
      e.printStackTrace();
    }
    screenshotAdapter = new ImageAdapter(list);
    localRecyclerView.setAdapter(screenshotAdapter);
    // A horizontal list, with the snap helper below settling the scroll on one screenshot at a
    // time.
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    localRecyclerView.setLayoutManager(layoutManager);




    //粘性滑动
    CustomSnapHelper snapHelper = new CustomSnapHelper();
    snapHelper.attachToRecyclerView(localRecyclerView);

    //点击事件
    localRecyclerView.addOnItemTouchListener(new RecyclerViewClickListener(this, localRecyclerView, new RecyclerViewClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View paramAnonymousView, int paramAnonymousInt) {
        // The whole product map and the tapped position are passed on, so the screenshot screen
        // can open at that image.
        if (ClickGuard.isValidClick()) {
          Intent localIntent = new Intent(ProductDetailActivityV2.this.getApplicationContext(), V2ScreenshotActivity.class);
          localIntent.putExtra("extra.product.detail", getProductInfo(ProductDetailActivityV2.this));
          localIntent.putExtra("extra.screenshot.id", paramAnonymousInt);
          ProductDetailActivityV2.this.startActivity(localIntent);
        }
      }
      
      @Override
      public void onItemLongClick(View paramAnonymousView, int paramAnonymousInt) {}
    }));
  }


  public static Context getActivityContext(ProductDetailActivityV2 paramProductDetailActivity) {
    return paramProductDetailActivity.context;
  }
  public static Dialog getConfirmDialog(ProductDetailActivityV2 paramProductDetailActivity) {
    return paramProductDetailActivity.confirmDialog;
  }





  /**
   * productInfo must be set before the calls below, because initDownloadInfo builds the file path
   * from it and initProgressBar's refreshInstallState reads the package name from it.
   */
  public final void initData(Object paramObject) {
    Logger.logInfo("换断网下载", "进入initData");
    productInfo = ((HashMap)paramObject);
    AnalyticsEvents.reportDetail(this, (String)productInfo.get("name"));
    bindProductViews(productInfo);
    initDownloadInfo(productInfo);
    initProgressBar();
    // A saved record is used only when its id equals the app id string, for example "123" against
    // "123".
    this.fileInfo = fileInfoLoader.getFileInfo((String)productInfo.get("appid"));

    int k;
    if (this.fileInfo != null && fileInfo.getId().equals((String)productInfo.get("appid"))) {
      //新的下载内容初始化
      Logger.logInfo("超下存储", "mFileInfo.getSize()=" + fileInfo.getSize());
      Logger.logInfo("超下存储", "mFileInfo.getDownloadStatus()=" + fileInfo.getDownloadStatus());
      // The fraction stays 0 when the recorded size is 0, which avoids a division by zero. For
      // example, 2,500,000 bytes done of 10,000,000 gives 0.25 and k = 25.
      float f = 0.0F;
      if (fileInfo.getSize() != 0L) {
        f = (float) (1.0D * fileInfo.getDownloadLocation() / fileInfo.getSize());
      }
      k = (int)(100.0F * f);
      // Records with status 42 show downloading (state 3) here, as the live broadcast path
      // does.
      switch (fileInfo.getDownloadStatus()) {
      // Statuses not listed keep the state chosen by refreshInstallState. Listed statuses replace
      // it, even when the app is already installed.
      default:
        break;
      case 42:
        progressBar.setStatue(3);
        progressBar.setProgress(0);
        break;
      case 47:
        progressBar.setStatue(0);
        progressBar.setProgress(0);
        break;
      case 46:
        progressBar.setStatue(4);
        progressBar.setProgress(100);
        break;
      case 45:

          progressBar.setStatue(2);
        progressBar.setProgress(k);
        break;
      case 44:
      case 43:
          progressBar.setStatue(3);
        progressBar.setProgress(k);
        break;
      }
    }
    // Asks the bar to redraw with the restored state and progress.
    progressBar.postInvalidate();
    Logger.logInfo("jx", "mDownloadInfo=" + downloadInfo.toString());
  }

  /**
   * Forwarder used by the click listener in initProgressBar.
   */
  public static void dispatchDownloadClick(ProductDetailActivityV2 paramProductDetailActivity) {
    paramProductDetailActivity.onDownloadButtonClick();
  }

  /**
   * Looks up progressBar before refreshInstallState, which draws on it. The button click goes
   * through ClickGuard first.
   */
  public final void initProgressBar() {
    Logger.logInfo("换断网下载", "初始化下载进度条，这里显示为圆圈形,同时设置进度条点击监听事件");
    this.progressBar = ((CircleProgressBar)findViewById(R.id.detail_downloading_progress));
    this.downloadButton = findViewById(R.id.detail_download_image);
    refreshInstallState();

    // The listener is attached after refreshInstallState has set the first state, so the first
    // click already sees a valid state.
    this.downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View paramAnonymousView) {
        if (ClickGuard.isValidClick()) {
          dispatchDownloadClick(ProductDetailActivityV2.this);
        }
      }
    });
  }

  /**
   * Forwarder used by downloadReceiver.
   */
  public static void dispatchDownloadInfo(ProductDetailActivityV2 paramProductDetailActivity, FileInfo paramFileInfo) {
    paramProductDetailActivity.handleDownloadInfo(paramFileInfo);
  }



  /**
   * Tracks progress and install failures for this app's download while the activity is alive.
   */
  public BroadcastReceiver downloadReceiver
    = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      if (ProductDetailActivityV2.this.isFinishing()) {

        return;
      } else if (ProductDetailActivityV2.this.isDestroyed()) {
        return;
      } else {
        String str2 = paramAnonymousIntent.getAction();
        Logger.logInfo("换断网下载", "mDifferentReceiver action=" + str2);
        if ("download_helper_download_action".equals(str2)) {
          try {
            if (ProductDetailActivityV2.this.downloadInfo != null) {
              // The FileInfo extra is keyed by the download id in decimal, for example "123". A
              // broadcast for another download returns null here and overwrites fileInfo.
              ProductDetailActivityV2.this.fileInfo = ((FileInfo)paramAnonymousIntent.getSerializableExtra(Long.toString(ProductDetailActivityV2.this.downloadInfo.id)));
            }
            if (ProductDetailActivityV2.this.fileInfo != null) {
              Logger.logInfo("换断网下载", "mFileInfo =" + ProductDetailActivityV2.this.fileInfo.toString());
            }
            if (ProductDetailActivityV2.this.downloadInfo != null) {
              Logger.logInfo("换断网下载", "mDownloadInfo " + ProductDetailActivityV2.this.downloadInfo.toString());
            }
            if ((ProductDetailActivityV2.this.fileInfo != null) && (ProductDetailActivityV2.this.downloadInfo != null)) {
              // The long id is cast to int before it is compared with the record's string id, so
              // 123L matches "123".
              if (ProductDetailActivityV2.this.fileInfo.getId().equals(Integer.toString((int)(long)ProductDetailActivityV2.this.downloadInfo.id))) {
                Logger.logInfo("换断网下载", "进入handleDownloadInfo");
                dispatchDownloadInfo(ProductDetailActivityV2.this,fileInfo);

                Logger.logInfo("换断网下载", "退出handleDownloadInfo");
              }
            }

          } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
          }
        } else if ("install_fail_action".equals(str2)) {
          Logger.logInfo("换断网下载", "安装包异常的广播回调");
          // An install failure puts the bar back into the start state.
          progressBar.setStatue(0);
        }
        return;
      }
    }
  };

  /**
   * While the update flag is set, the click goes straight to the state-based action. An installed
   * app is opened unless the package is forbidden. Anything else first shows the loading dialog
   * and checks the account binding, and the tag 13 branch of onSuccess continues from there.
   */
  public final void onDownloadButtonClick() {
    Logger.logInfo("换断网下载", "进入onDownloadBtnDown2()");
    Logger.logInfo("换断网下载", "mInstalled=" + this.installed);
    Logger.logInfo("换断网下载", "mDialog=" + this.loadingDialog);
    if (CircleProgressBar.updateAvailable) {
      handleProgressClick();
    }
    else {
      if (installed.booleanValue()) {
        String packageName = (String)productInfo.get("packagename");
        if(MyApplication.getInstance().isPackageForbidden(packageName)){
          AppUtils.showToast(appContext,appContext.getString(R.string.app_forbidden),false);
          return;
        }else{
          //点击启动应用点击事件
          Intent localIntent = getPackageManager().getLaunchIntentForPackage((String)productInfo.get("packagename"));
          // getLaunchIntentForPackage returns null when the package has no launchable activity; in
          // that case only the analytics event is reported.
          if (localIntent != null) {
            localIntent.setFlags(268435456);
            startActivity(localIntent);
          }
          AnalyticsEvents.reportStartApp(this, (String)productInfo.get("packagename"), (String)productInfo.get("name"));

        }
      } else {
        if (loadingDialog == null) {
          LoadingDailog.Builder builder = new LoadingDailog.Builder(this);
          builder.setMessage("Loading...");
          builder.setCancelable(true);
          builder.setCancelOutside(true);
          loadingDialog = builder.create();
        }
        Logger.logInfo("换断网下载", "mDialog=" + this.loadingDialog);
        loadingDialog.show();
        MarketApi.checkBind(this, this);
      }
    }
  }

  /**
   * Opens the app without the forbidden-package check that onDownloadButtonClick makes; it is
   * reached through launchAppFromDialog.
   */
  public final void launchApp() {
    Intent localIntent = getPackageManager().getLaunchIntentForPackage((String)productInfo.get("packagename"));
    if (localIntent != null) {
      localIntent.setFlags(268435456);
      startActivity(localIntent);
    }

    AnalyticsEvents.reportStartApp(this, (String)productInfo.get("packagename"), (String)productInfo.get("name"));
  }

  public void onPackageAdded(String packageName) {
    // Broadcasts that arrive before the detail response, or that name another package, are
    // ignored.
    if(productInfo == null)
      return;
    if (!((String)productInfo.get("packagename")).equals(packageName)) {
      // 不是本应用
      return;
    }
    installed = true;
    HashMap localHashMap = AppInstallRecords.getUpgradeInfos(appContext);
    Iterator iterator  = localHashMap.keySet().iterator();
    // Upgrade records match when pid and app id are equal as integers, so "042" matches "42".
    // State 4 and a cleared flag are set whether or not a record matched.
    while (iterator.hasNext()) {
      String str = (String)iterator.next();
      if (Integer.parseInt(((UpgradeInfo)localHashMap.get(str)).pid) == Integer.parseInt((String)productInfo.get("appid"))) {
        progressBar.setUpdateBitmap(R.drawable.afterdownload);
        CircleProgressBar.updateAvailable = true;
        break;
      }
    }
    progressBar.setFinishBitmap(R.drawable.installicon);
    Logger.logInfo("换断网下载", "下载完成图片换成打开");
    progressBar.setStatue(4);
    CircleProgressBar.updateAvailable = false;
  }

  /**
   * Puts the bar back into the start state after this app is uninstalled.
   */
  public void onPackageRemoved(String packageName) {
      if(productInfo == null)
        return;
    if (!((String)productInfo.get("packagename")).equals(packageName)) {
      // 不是本应用
      return;
    }
    installed = false;
    progressBar.setStatue(0);

  }

  /**
   * Starts the download for the current downloadInfo and reports it. On a non-Wi-Fi network it
   * asks first, and cancelling leaves everything as it was.
   */
  public final void startDownloadAfterReport() {

    Logger.logInfo("换断网下载","startDownloadAfterReport mDownloadInfo "+downloadInfo.toString());
    if (NetworkType.isWifi(this)) {
      // 当前网络为wifi
      File downloadfileloc;
      // 根据本地路径初始化文件
      downloadfileloc = new File(downloadInfo.mFilePath);
      Logger.logInfo("超下存储","mDownloadInfo.mTotalSize="+downloadInfo.mTotalSize);
      downloader.addTask(downloadInfo.id, downloadInfo.mDownloadUrl,
              downloadfileloc, "download_helper_download_action", downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName,downloadInfo.mTotalSize);

      downloader.submit(this);
      AppUtils.showToast(getApplicationContext(),getString(R.string.download_start), false);

      AnalyticsEvents.reportDownloadStart(context, (String)productInfo.get("name"));
      // reportDownload takes this activity as its callback, so its result arrives in onSuccess.
      MarketApi.reportDownload(context, (String)productInfo.get("appid"), (String)productInfo.get("packagename"), this);
    }
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(R.string.download_wifi_title)
              .setMessage("当前为非WIFI网络，是否继续下载？")
              .setPositiveButton(R.string.download_wifi_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                  Logger.logInfo("换断网下载", "用户选择继续下载");
                  Logger.logInfo("超下存储","mDownloadInfo.mTotalSize="+downloadInfo.mTotalSize);
                  downloader.addTask(downloadInfo.id, downloadInfo.mDownloadUrl,
                          new File(downloadInfo.mFilePath), "download_helper_download_action", downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName,downloadInfo.mTotalSize);

                  downloader.submit(ProductDetailActivityV2.this);
                  AppUtils.showToast(getApplicationContext(),getString(R.string.download_start), false);
                  // The dialog listener reads the product fields through the static accessors, the
                  // same way the Wi-Fi branch reads them directly.
                  AnalyticsEvents.reportDownloadStart(getActivityContext(ProductDetailActivityV2.this), (String)getProductInfo(ProductDetailActivityV2.this).get("name"));
                  MarketApi.reportDownload(getActivityContext(ProductDetailActivityV2.this), (String)getProductInfo(ProductDetailActivityV2.this).get("appid"), (String)getProductInfo(ProductDetailActivityV2.this).get("packagename"), ProductDetailActivityV2.this);

                }
              });

      builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          Logger.logInfo("换断网下载", "用户选择取消下载");
        }
      });
      builder.show();
    }

  }

  @Override
  public void onDestroy() {
    // Both receivers are registered only after a valid extra arrives, so they are unregistered
    // only when that extra was set.
    if (this.initialProduct != null) {
      unregisterReceiver(this.packageReceiver);
      unregisterReceiver(this.downloadReceiver);
    }
    super.onDestroy();
  }

  /**
   * The error number is appended to the message text; for example, error 500 shows the message
   * followed by "500".
   */
  @Override
  public void onError(int resultCode, int errorNo) {
    AppUtils.showToast(getApplicationContext(), getString(R.string.network_request_error) + errorNo, false);
    // The dialog is null if no bind check was ever started.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onSuccess(int tag, Object paramObject) {
    Logger.logInfo("换断网下载", "method=" + tag);
    Logger.logInfo("换断网下载", "obj=" + paramObject);
    // Each tag is checked by its own if, and only one branch matches a given tag. For tags 7 and
    // 17, status "0" starts the download; any other status opens the account screen and shows a
    // token message.
    if (tag == 7 || tag == 17) {
      HashMap map = (HashMap) paramObject;
      String success = (String)map.get("status");
      if("0".equals(success)){
        startDownloadAfterReport();
      }else{
        startActivity(new Intent(this, V2AccountActivity.class));
        AppUtils.showCustomToast(getApplicationContext(),getString(R.string.verify_token));
        AnalyticsEvents.reportPayPage(this,getString(R.string.support));
      }

    }
    if (tag == 13) {
      Logger.logInfo("换断网下载", "进入检测绑定");
      HashMap localHashMap = (HashMap)paramObject;
      String status = (String)localHashMap.get("status");
      String phone = (String)localHashMap.get("phone");
      Logger.logInfo("换断网下载", "status=" + status);
      Logger.logInfo("换断网下载", "phone=" + phone);
      // Continuing needs status "0" and a phone that is neither empty nor the literal text "NULL";
      // otherwise the user is sent to the phone-binding screen. The loading dialog is dismissed
      // either way.
      if (("0".equals(status)) && (!"NULL".equals(phone)) && (!TextUtils.isEmpty(phone))) {
        handleProgressClick();
      } else {
        startActivity(new Intent(this, V2WeixinOpenActivity.class));
        AppUtils.showToast(getApplicationContext(), getString(R.string.weixin_open_phone), false);

      }
      Logger.logInfo("换断网下载", "mDialog=" + loadingDialog);
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
    }
    if (tag == 5) {
      Logger.logInfo("换断网下载", "进入获取应用信息");
      HashMap<String, String> product = (HashMap)paramObject;
      Logger.logInfo("换断网下载", "param=" + product);
      // The product map is passed to initData; a null result leaves the page unfilled.
      if(product != null) {
        initData(product);
      }
    }
    if (tag == 8) {
      Logger.logInfo("换断网下载", "下载上报");
      HashMap params = (HashMap)paramObject;
      String productId = (String)productInfo.get("appid");
      Logger.logInfo("换断网下载", "appid=" + productId);
      Logger.logInfo("换断网下载", "result.get(\"appid\")=" + (String)params.get("appid"));
      // A matching app id is only logged; a different id shows a server error toast.
      if (productId.equals((String)params.get("appid"))) {
        Logger.logInfo("换断网下载", "开始下载应用");
      }
      else {
        AppUtils.showToast(getApplicationContext(), getString(R.string.server_error), false);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_detail_v2);
    context = this;
    Logger.logInfo("换断网下载", "下载开始");
    // 初始化下载器
    downloader = DownloadController.getInstance();
    fileInfoLoader = new DownloadInfoDao(this);
    List<FileInfo> fileInfos = new ArrayList<FileInfo>();

    LayoutInflater.from(this);

    //重置完成标识
    CircleProgressBar.updateAvailable = false;
    Intent intent = getIntent();
    // A missing extra, or one that is not a HashMap (ClassCastException is caught), closes the
    // page. The early return also skips receiver registration, which onDestroy relies on.
    try {
      this.initialProduct = (HashMap)intent.getSerializableExtra("extra.product.detail");
      if (this.initialProduct == null) {
        finish();
        return;
      }
    } catch (Throwable localThrowable) {
      finish();

      return;
    }
    // 注册Receiver
    IntentFilter packageIntent = new IntentFilter();
    packageIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
    packageIntent.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageIntent.addAction(Intent.ACTION_PACKAGE_CHANGED);
    packageIntent.addDataScheme("package");
    registerReceiver(packageReceiver, packageIntent);

    IntentFilter differentIntent = new IntentFilter();
    differentIntent.addAction("download_helper_download_action");
    differentIntent.addAction("install_fail_action");
    registerReceiver(downloadReceiver, differentIntent);
    // The title bar's back action just finishes this page.
    updateTitleBar(0, getResources().getString(R.string.game_details), new View.OnClickListener()
            {
              @Override
              public void onClick(View paramAnonymousView) {
                ProductDetailActivityV2.this.finish();
              }
            });



    // 向市场后台发起请求详情
    MarketApi.getAppDetail(this, this, (String)initialProduct.get("appid"));
    MyApplication.getInstance().addActivity(this);
    AnalyticsEvents.reportPage(this, (String)initialProduct.get("packagename"), (String)initialProduct.get("name"));
  }


  @Override
  public void onResume() {
    Logger.logInfo("换断网下载", "进入ProductDetailActivityV2的onResume");
    super.onResume();
  }

  /**
   * Sets the bar from the device state. An installed app that has an upgrade record gets the
   * update bitmap and returns early with the flag still set. An installed app without one gets the
   * open icon and state 4. An app that is not installed, or a page whose details have not loaded,
   * gets state 0.
   */
  public final void refreshInstallState() {
    //判断是否应用已安装

    boolean isAvilible = false;



    // When productInfo is null the check is skipped and the app is treated as not installed.
    if(productInfo != null)
      isAvilible = AppItem.isAvilible(this,(String)productInfo.get("packagename"));
    Logger.logInfo("换断网下载", "isAvilible=" + isAvilible);

    if (isAvilible) {
      installed = true;
      HashMap localHashMap = AppInstallRecords.getUpgradeInfos(appContext);
      Logger.logInfo("换断网下载", "updateList=" + localHashMap);
      Iterator iterator = localHashMap.keySet().iterator();
      while (iterator.hasNext()) {
        String str = (String)iterator.next();
        Logger.logInfo("换断网下载", "updateList.get(key).pid=" + ((UpgradeInfo)localHashMap.get(str)).pid);
        Logger.logInfo("换断网下载", "mProduct.get(Constants.KEY_PRODUCT_ID)=" + productInfo.get("appid"));
        // pid and app id are compared as integers, so both must be numeric strings.
        if (Integer.parseInt(((UpgradeInfo)localHashMap.get(str)).pid) == Integer.parseInt((String)productInfo.get("appid"))) {
          progressBar.setUpdateBitmap(R.drawable.afterdownload);
          CircleProgressBar.updateAvailable = true;
          break;
        }
      }
      if (CircleProgressBar.updateAvailable) {
        return;
      }

      progressBar.setFinishBitmap(R.drawable.installicon);
      Logger.logInfo("换断网下载", "下载完成图片换成打开");
      progressBar.setProgress(0);
      progressBar.setStatue(4);

    }
    else {
      progressBar.setStatue(0);
      progressBar.setProgress(0);

    }

    // Reached only on the paths that show no update, so the flag ends false for them.
    CircleProgressBar.updateAvailable = false;
  }

  /**
   * Converts a broadcast record into a bar state and a percentage. For example, 750 bytes done of
   * 1000 gives 0.75 and progress 75. A size of 0 leaves the progress at 0.
   */
  public final void handleDownloadInfo(FileInfo info) {
    Logger.logInfo("换断网下载", "进入handleDownloadInfo");
    Logger.logInfo("换断网下载", "info=" + info.toString());
    Logger.logInfo("换断网下载", "info.getDownloadStatus()=" + info.getDownloadStatus());
    if (info == null)
      return;


    float progress = 0.0f;
    if (info.getSize() != 0) {
      progress = (float) (info.getDownloadLocation() * 1.0
              / info.getSize());
    }

    switch (info.getDownloadStatus()) {
    case 45:
      // 表示暂停
      progressBar.setStatue(2);
      progressBar.setProgress((int) (progress * 100));
      break;
    case 44:
    case 43:
    case 42:
      // 表示正在下载
      progressBar.setStatue(3);
      progressBar.setProgress((int) (progress * 100));
      break;
    case 46:
      progressBar.setStatue(4);
      progressBar.setProgress(100);
      break;
    // Unlisted statuses return the bar to the start state, but with progress drawn at 100.
    default:
      progressBar.setStatue(0);
      progressBar.setProgress(100);
      break;
    }
  }
  /**
   * Runs only while downloadInfo is null, so later detail responses keep the first values.
   */
  public final void initDownloadInfo(HashMap<String, Object> paramHashMap) {
    if (this.downloadInfo == null) {
      this.downloadInfo = new DownloadInfo();
      // The app id and size must be integer strings, for example "123" and "52428800".
      downloadInfo.id = Integer.parseInt((String)paramHashMap.get("appid"));
      downloadInfo.mDownloadUrl = (String)paramHashMap.get("download_url");
      downloadInfo.mTotalSize = Integer.parseInt((String)paramHashMap.get("size"));
      downloadInfo.mVersion = (String)paramHashMap.get("version_code");
      this.downloadInfo.mCurrentSize = 0;
      downloadInfo.mProgressNumber = 0;
      //下载的文件在外部存储中,加了.apk
      downloadInfo.mFilePath = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market" + File.separator + productInfo.get("packagename") + ".apk");
      // The initial status 42 is one of the codes that handleDownloadInfo shows as downloading
      // (state 3).
      downloadInfo.mStatus = 42;
      downloadInfo.mAppName = ((String)paramHashMap.get("name"));
      downloadInfo.mDescrible = (String)paramHashMap.get("desc");
      downloadInfo.mIconUrl = paramHashMap.get("icon_url");
      downloadInfo.mPackageName = (String)paramHashMap.get("packagename");
      downloadInfo.mfileMD5 = (String)paramHashMap.get("filemd5");


    }
  }

  /**
   * Static forwarders called by the nested listeners below.
   */
  public static void startDownloadFromDialog(ProductDetailActivityV2 paramProductDetailActivity) {
    paramProductDetailActivity.handleProgressClick();
  }

  public static void launchAppFromDialog(ProductDetailActivityV2 paramProductDetailActivity) {
    paramProductDetailActivity.launchApp();
  }


  /**
   * Closes the confirm dialog, then opens the app. The activity field must be set before the
   * click, or the dialog lookup fails.
   */
  static class OpenAppClickListener implements View.OnClickListener
  {
    public ProductDetailActivityV2 activity;

    @Override
    public void onClick(View view)
    {
      ProductDetailActivityV2.getConfirmDialog(activity).dismiss();
      ProductDetailActivityV2.launchAppFromDialog(activity);
    }
  }

  /**
   * Closes the confirm dialog, then runs the same state-based action as a click on the progress
   * bar.
   */
  static class DownloadClickListener implements View.OnClickListener
  {
    public ProductDetailActivityV2 activity;

    @Override
    public void onClick(View view)
    {
      ProductDetailActivityV2.getConfirmDialog(activity).dismiss();
      ProductDetailActivityV2.startDownloadFromDialog(activity);
    }
  }
}

/*
 * Shows one app-store product and drives its download, purchase, install and launch from a single
 * button. onCreate takes the product map passed in the intent, registers receivers for package
 * changes and download-progress broadcasts, and asks MarketApi for the full detail. The reply
 * arrives in onSuccess, which binds the views, builds the shared DownloadInfo and derives the
 * button state from the stored FileInfo and the installed package. A press runs onButtonClick,
 * which launches an installed app, verifies and installs a finished APK, or starts a bind check
 * whose reply leads to handleDownloadClick. The button state (0 to 3), installed, productDetail
 * and downloadInfo are shared by all these paths, and later download broadcasts keep the button in
 * step through updateButtonState.
 */
package com.jx.market.ui;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.app.views.CircleProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jx.chargelib.Charge;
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
import com.jx.market.ui.v2.V2AccountActivity;
import com.jx.market.ui.v2.V2ScreenshotActivity;
import com.jx.market.ui.v2.V2WeixinOpenActivity;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import app.internal.charge.PurchaseCallback;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.FileSizeFormatter;
import app.device.Logger;
import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ApiAsyncTask.ApiCallback so each MarketApi call made with this as callback reports
 * back through onSuccess or onError, told apart by the integer code.
 */
public class ProductDetailActivityV3 extends BaseActivity implements ApiAsyncTask.ApiCallback {
    /**
     * True while the product's package is installed and matches the detail's version.
     * refreshButtonState and onPackageAdded clear it again when an update is due, and
     * onButtonClick reads it first to decide on launching.
     */
    public Boolean installed;
    public Context context;

    /**
     * Set in onCreate from DownloadController.getInstance(). Every add, pause and resume goes
     * through it and is followed by submit(this).
     */
    public DownloadController downloadManager = null;
    /**
     * Opened in onCreate. bindDetailData reads the stored FileInfo for the product's appid from
     * it, so the button reflects a download started on an earlier visit.
     */
    public DownloadInfoDao fileInfoManager = null;

    // for download and install
    public DownloadInfo downloadInfo;
    /**
     * Full detail map from the code 5 reply, null until then, which is why the package callbacks
     * return early while it is unset. Keys read include appid, packagename, name, price, size,
     * version_code and version_name, most of them cast to String.
     */
    public HashMap<String, Object> productDetail;

    public RecyclerView screenshotsView;
    public ShapeTextView historyButton;
    public ImageView backButton;
    public ImageView iconView;
    public TextView titleView;
    public TextView priceView;
    public TextView nameView;
    public TextView sizeView;
    public TextView subtitleView;
    public BarView barView;
    public IosDownButton downloadButton;
    /**
     * Last download record seen, taken from the DAO in bindDetailData or from a progress broadcast
     * in downloadReceiver.
     */
    public FileInfo currentFileInfo;
    public NestedScrollView scrollView;
    public TextView versionLabelView, recommendView;
    public TextView versionView;
    public TextView authorView;
    public TextView descView;
    public ImageAdapter imageAdapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * Created lazily by checkBind and reused on later presses. onSuccess for code 13 and onError
     * dismiss it.
     */
    public LoadingDailog bindCheckDialog = null;
    /**
     * Map passed in the intent under extra.product.detail. onCreate finishes the activity when it
     * is absent, and bindProductInfo reads rcmd_tip from this map rather than from the fetched
     * detail.
     */
    public HashMap<String, Object> initialDetail = null;
    /**
     * Price string from the detail reply. refreshButtonState hands it to the button when the app
     * is not installed and no APK is on disk.
     */
    public String price;
    /**
     * Dialog that the two nested click listeners dismiss before they launch or download.
     */
    public Dialog dialog;

    /**
     * Starts as not installed, with no bind dialog and no intent map. onCreate, checkBind and
     * refreshButtonState fill these in later.
     */
    public ProductDetailActivityV3() {
        this.installed = false;
        this.bindCheckDialog = null;
        this.initialDetail = null;
    }

    /**
     * These static accessors let the static nested listener classes reach the activity's dialog
     * and actions through the reference they hold.
     */
    public static Dialog getDialog(ProductDetailActivityV3 activity) {
        return activity.dialog;
    }

    public static void openAppFromDialog(ProductDetailActivityV3 activity) {
        activity.launchApp();
    }

    public static void startDownloadFromDialog(ProductDetailActivityV3 activity) {
        activity.handleDownloadClick();
    }

    /**
     * Shows a cancellable loading dialog, then asks MarketApi whether the account is bound. The
     * answer comes back to onSuccess as code 13, which either continues to handleDownloadClick or
     * sends the user to V2WeixinOpenActivity.
     */
    public final void checkBind() {
        if (bindCheckDialog == null) {
            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
            loadBuilder.setMessage("Loading...");
            loadBuilder.setCancelable(true);
            loadBuilder.setCancelOutside(true);
            bindCheckDialog = loadBuilder.create();
        }
        Logger.logInfo("换断网下载", "mDialog=" + bindCheckDialog);
        bindCheckDialog.show();
        MarketApi.checkBind(this, this);
    }

    /**
     * Reacts to the package broadcasts registered in onCreate with the package data scheme, so the
     * data URI has the form package:com.example.app. Broadcasts that arrive after the page has
     * started finishing are dropped, so views on a dying activity are not touched.
     */
    public BroadcastReceiver installReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!ProductDetailActivityV3.this.isFinishing() && !ProductDetailActivityV3.this.isDestroyed()) {
                final String action = intent.getAction();
                String packageName = intent.getData().getSchemeSpecificPart();

                // Runs before the action is checked, so added, removed, replaced and changed all
                // clear the upgrade record. The replaced branch below removes it a second time.
                AppInstallRecords.removeUpgradeRecord(ProductDetailActivityV3.this, packageName);

                // Cutting the first 8 characters strips the package: prefix, which yields the same
                // name as getSchemeSpecificPart. This value is only logged.
                String pkgName = intent.getDataString().substring(8);
                Logger.logDebugMessage("zt", "mInstallReceiver packageName:" + packageName);
                Logger.logDebugMessage("zt", "mInstallReceiver pkgName:" + pkgName);
                // PACKAGE_CHANGED is registered too but matches none of these branches, so for it
                // only the record removal above takes effect.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    onPackageAdded(packageName);

                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    onPackageRemoved(packageName);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    AppInstallRecords.removeUpgradeRecord(ProductDetailActivityV3.this, packageName);
                }
            }
        }
    };

    /**
     * Receives progress broadcasts under the action string that every task is submitted with, plus
     * install_fail_action. The FileInfo extra is keyed by the decimal download id, e.g. id 1024
     * reads extra "1024". It is applied only when its own id string equals that number, so
     * broadcasts for other products leave this button alone.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!ProductDetailActivityV3.this.isFinishing() && !ProductDetailActivityV3.this.isDestroyed()) {
                String action = intent.getAction();

                if ("download_helper_download_action".equals(action)) {
                    try {
                        if (ProductDetailActivityV3.this.downloadInfo != null) {
                            currentFileInfo = (FileInfo) intent.getSerializableExtra(Long.toString(ProductDetailActivityV3.this.downloadInfo.id));
                        }
                        if (currentFileInfo != null && ProductDetailActivityV3.this.downloadInfo != null && currentFileInfo != null && ProductDetailActivityV3.this.downloadInfo != null && currentFileInfo.getId().equals(Integer.toString((int)ProductDetailActivityV3.this.downloadInfo.id))) {
                            updateButtonState(currentFileInfo);
                        }


                    } catch (Throwable throwable) {
                        throwable.printStackTrace();

                    }
                }else if("install_fail_action".equals(action)){
                    // A failed install puts the button back to the not-downloaded start state so
                    // the user can try again.
                    downloadButton.setState(0);
                    downloadButton.setStart();
                }
            }
        }
    };

    /**
     * Single entry point for button presses. An installed app is launched unless MyApplication
     * reports its package as forbidden; in that case a dialog is shown and nothing is launched. A
     * button in state 3 verifies the downloaded APK and installs it. Every other state goes
     * through checkBind first, so downloads, purchases, pause and resume only happen after the
     * code 13 reply confirms a bound account.
     */
    public final void onButtonClick(){
        if (installed) {
            // 已安装
            String packageName = (String) productDetail.get("packagename");
            if(MyApplication.getInstance().isPackageForbidden(packageName)){

                IosAlertDialog dialog = new IosAlertDialog(context);
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.text_forbidden_1));
                dialog.setNegativeText(getString(R.string.text_yes));
                dialog.setPositiveButton(getString(R.string.text_cancel), view -> {

                });
                dialog.show();
                return;
            }
            // getLaunchIntentForPackage returns null for a package without a launcher activity.
            // Then nothing starts, but the launch is still reported.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            AnalyticsEvents.reportStartApp(this, (String) productDetail.get("packagename"), (String) productDetail.get("name"));
        } else if (downloadButton.getState() == 3) {
            // Hashes the file on a worker thread, as handleDownloadClick does.
            if (downloadInfo.mFilePath != null) {
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                Dialog loadingDialog = loadBuilder.create();
                loadingDialog.show();
                File file = new File(downloadInfo.mFilePath);

                // Hashing a whole APK runs off the main thread. The computed MD5 and the expected
                // mfileMD5 are both passed with the file to installVerifiedApkChecked.
                if (file.exists()) {
                    new Thread(() -> {
                        String md5 = FileDigest.md5Hex(file);
                        loadingDialog.dismiss();
                        AppUtils.installVerifiedApkChecked(appContext, file, md5, downloadInfo.mfileMD5, downloadInfo.mAppName);
                    }).start();
                } else {
                    loadingDialog.dismiss();
                    AppUtils.showToast(appContext, appContext.getString(R.string.text_file_not_found), false);
                }
            }
            // The end event is reported even when mFilePath is null and nothing was installed.
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end");
        } else {
            checkBind();
        }
    }

    /**
     * Same launch and report as the installed branch of onButtonClick, but without the
     * forbidden-package check. It is reached from OpenAppClickListener through openAppFromDialog.
     */
    public final void launchApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage((String) productDetail.get("packagename"));
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        AnalyticsEvents.reportStartApp(this, (String) productDetail.get("packagename"), (String) productDetail.get("name"));
    }

    // 按钮状态: 0 未下载, 1 下载中, 2 已暂停, 3 待安装/已安装
    public final void handleDownloadClick() {
        // State 0 chooses between a free download and a purchase, state 1 pauses, state 2 resumes
        // and state 3 installs. Price must be a decimal integer string because it is parsed with
        // Integer.parseInt. For example, "0" goes straight to startDownloadTask, while "300" takes
        // the purchase path.
        if (downloadButton.getState() == 0) {
            if (Integer.parseInt((String) productDetail.get("price")) == 0) {
                startDownloadTask();
                AnalyticsEvents.reportCustomDownload(this, (String) productDetail.get("packagename"), (String) productDetail.get("name"), "start", "download_start");
            } else if (MyApplication.getInstance().getWatchUserId() > 0) {
                // With a watch user id above 0 and the wallet present, checkBuy2 first asks
                // whether this appid was already bought. Code 1 with data equal to the appid
                // downloads at once; anything else starts a Charge purchase for the integer price.
                // Without the wallet buyAppV2 is called, and without a user id buyApp is called,
                // both with this as callback.
                if (isWalletInstalled()) {
                    checkBuy2((String) productDetail.get("appid"), new BaseActivity.BuyCheckCallback() {
                        @Override
                        public void onBuyChecked(int code, Object data) {
                            if (code == 1 && data.equals((String) productDetail.get("appid"))) {
                                startDownloadTask();
                            } else {
                                Charge.getDefault().startPurchase(context, Integer.parseInt(productDetail.get("price").toString()),
                                        (String) productDetail.get("name"), (String) productDetail.get("appid"),
                                        getPackageName(), new PurchaseCallback() {
                                            @Override
                                            public void onResult(int status, String msg) {
                                                // Purchase status 1 records the diamond payment with
                                                // MarketApi and starts the download at once, without
                                                // waiting for that report's reply. Any other status
                                                // only shows the returned message.
                                                if (status == 1) {
                                                    MarketApi.buyWithDiamond(context, (String) productDetail.get("appid"),
                                                            (String) productDetail.get("price"), ProductDetailActivityV3.this);
                                                    startDownloadTask();
                                                } else {
                                                    Toast.makeText(context, "buy error:" + msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    MarketApi.buyAppV2(this, this, (String) productDetail.get("price"), (String) productDetail.get("name"),
                            (String) productDetail.get("appid"), getPackageName());
                }
            } else {
                MarketApi.buyApp(this, this, (String) productDetail.get("appid"));
            }
        } else if (downloadButton.getState() == 1) {
            // Pausing passes 0 as the size and keeps the same file path and broadcast action, so
            // later progress still reaches downloadReceiver. The task manager only acts once
            // submit is called.
            downloadManager.pauseTask(downloadInfo.id, downloadInfo.mDownloadUrl, new File(downloadInfo.mFilePath), "download_helper_download_action",
                    downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, 0L);
            downloadManager.submit(this);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "pause");
        } else if (downloadButton.getState() == 2) {
            // Resuming re-adds the task with mTotalSize and the same path, so the existing file on
            // disk is reused.
            downloadManager.addTask(downloadInfo.id, downloadInfo.mDownloadUrl, new File(downloadInfo.mFilePath), "download_helper_download_action",
                    downloadInfo.mPackageName, downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, downloadInfo.mTotalSize);
            downloadManager.submit(this);
            AnalyticsEvents.reportDownload(context, downloadInfo.mPackageName, downloadInfo.mAppName, "resume");
        } else if (downloadButton.getState() == 3) {
            // Same verification and install as the state 3 branch of onButtonClick, except that
            // the file existence check runs on the worker thread.
            if (downloadInfo.mFilePath != null) {
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                LoadingDailog waitingDialog = loadBuilder.create();
                waitingDialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(ProductDetailActivityV3.this.downloadInfo.mFilePath);
                        if (file.exists()) {
                            String md5 = FileDigest.md5Hex(file);
                            waitingDialog.dismiss();
                            AppUtils.installVerifiedApkChecked(appContext, file, md5, ProductDetailActivityV3.this.downloadInfo.mfileMD5, ProductDetailActivityV3.this.downloadInfo.mAppName);
                        } else {
                            AppUtils.showToast(appContext, appContext.getString(R.string.text_file_not_found), false);
                        }
                    }
                }).start();
            }
            AnalyticsEvents.reportCustomDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end", "download_end");
        }
    }

    /**
     * Maps a FileInfo status to the button. 46 sets state 3 and starts verification and install at
     * once; 45 shows paused progress with a resume label; 44 shows running progress; 43 and 42
     * show preparing and waiting in state 1; any other value resets the button to state 0.
     */
    public final void updateButtonState(FileInfo info) {
        if (info == null) {
            return;
        }
        // Progress is downloaded bytes over size as a percentage, e.g. 500000 of 2000000 gives
        // 0.25 and so 25. A size of 0 gives 0 instead of dividing by zero.
        int rate = (int) (100.0f *(info.getSize() == 0 ? 0.0f : (float) (info.getDownloadLocation() * 1.0 / info.getSize())));

        int status = info.getDownloadStatus();
        Logger.logDebugMessage("ztmarket", "======DownloadStatus.status=" + status+",progress="+rate);
        // Completion triggers the install without a further press. The MD5 is computed on a
        // separate thread so that hashing the APK does not block the main thread.
        if (status == 46) {
            Logger.logDebugMessage("ztmarket", "======DownloadStatus.COMPLETE===");


            downloadButton.setState(3);
            downloadButton.setButtonText(getString(R.string.text_magic_install));

            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
            loadBuilder.setMessage("Waiting...");
            loadBuilder.setCancelable(true);
            loadBuilder.setCancelOutside(true);
            LoadingDailog waitingDialog =  loadBuilder.create();
            waitingDialog.show();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    File file = new File(info.getFilePath());
                    if (file.exists()) {
                        String md5 = FileDigest.md5Hex(file);
                        waitingDialog.dismiss();
                        AppUtils.installVerifiedApkChecked(appContext, file, md5, info.getFileMD5(), info.getAppName());
                    } else {
                        AppUtils.showToast(appContext, appContext.getString(R.string.text_file_not_found), false);
                    }

                }
            });
            thread.start();

        } else if (status == 45) {
            downloadButton.setState(2);
            downloadButton.setProgress(rate);
            downloadButton.setResume();

        } else if (status == 44) {
            downloadButton.setState(1);
            downloadButton.setProgress(rate);
        }
        else if (status == 43) {
            downloadButton.setState(1);
            downloadButton.setPrepare();
        } else if (status == 42) {
            downloadButton.setState(1);
            downloadButton.setWaiting();
        } else {
            downloadButton.setState(0);
            downloadButton.setStart();
        }

    }

    /**
     * Derives the button from the install state. Not installed: an APK already at mFilePath gives
     * state 3 with the install label, otherwise state 0 with the price. Installed: a matching
     * upgrade record or a version differing from the installed PackageInfo gives state 0 labelled
     * update and clears installed; otherwise state 3 labelled open. Needs downloadInfo, so
     * prepareDownloadInfo must run first.
     */
    public final void refreshButtonState() {
        boolean isAvilible;
        final String packageName = (String) productDetail.get("packagename");
        if (productDetail == null) {
            isAvilible = false;
        } else {
            isAvilible = AppItem.isAvilible(this, (String) productDetail.get("packagename"));
        }

        //判断手机是否已安装该应用
        if (!isAvilible) {
            // An APK left by an earlier download counts as ready to install even before any stored
            // FileInfo is consulted.
            if (new File(downloadInfo.mFilePath).exists()) {
                downloadButton.setState(3);
                downloadButton.setButtonText(getString(R.string.text_magic_install));
                return;
            }
            downloadButton.setState(0);
            downloadButton.setCheckPrice(price);
        } else {
            installed = true;

            HashMap<String, UpgradeInfo> update_lists = AppInstallRecords.getUpgradeInfos(context);
            Iterator<String> itr = update_lists.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr .next();
                UpgradeInfo info = update_lists.get(key);
                if(info!=null){
                    Logger.logDebugMessage("zt", "info："+info.toString());
                    // pid and appid are both parsed as integers, so "0042" and "42" match. A
                    // non-numeric value throws NumberFormatException.
                    int installedVersionCode = Integer.parseInt(info.pid);
                    int currentVersionCode = Integer.parseInt((String)productDetail.get("appid"));
                    if(installedVersionCode==currentVersionCode){
                        downloadButton.setState(0);
                        downloadButton.setButtonText(getString(R.string.text_update));
                        installed = false;
                        return;
                    }
                }

            }
            String version_code = (String) productDetail.get("version_code");
            String version_name = (String) productDetail.get("version_name");
            PackageManager manager = appContext.getPackageManager();
            try {
                PackageInfo packageinfo = manager.getPackageInfo(packageName, 0);
                int versionCode = packageinfo.versionCode;
                String versionName = packageinfo.versionName;
                // The version code is compared as text. For example, detail "12" against installed
                // code 11 compares "12" with "11" and mismatches, so a difference in either
                // direction offers the update.
                if(!version_name.equals(versionName)||!version_code.equals(String.valueOf(versionCode))) {
                    downloadButton.setState(0);
                    downloadButton.setButtonText(getString(R.string.text_update));
                    installed = false;
                    return;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            downloadButton.setState(3);
            downloadButton.setButtonText(getString(R.string.text_open));
        }

    }

    /**
     * Fills the header, description, price and screenshot strip from the detail map. size must be
     * an integer string for FileSizeFormatter. Price "0" replaces the number with the free text.
     */
    public final void bindProductInfo(HashMap<String, Object> product) {
        String iconUrl = (String) product.get("icon_url");
        String name = (String) product.get("name");
        String size = (String) product.get("size");
        String version_name = (String) product.get("version_name");
        String desc = (String) product.get("desc");
        String author = (String) product.get("author");
        String thumbs = (String) product.get("thumbs");
        String price = (String) product.get("price");
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader2.get().load(iconUrl).into(iconView);

        }
        versionLabelView.setText("版本：" + version_name);
        nameView.setText(name);
        sizeView.setText(FileSizeFormatter.formatSize(Integer.valueOf(size)));
        versionView.setText("V：" + version_name);

        // 有"rcmd_tip"时显示推荐语, 否则显示desc
        descView.setText(desc);
        if (initialDetail.containsKey("rcmd_tip")) {
            String rcmdTip = (String)initialDetail.get("rcmd_tip");
            recommendView.setText(rcmdTip);
        } else {
            recommendView.setText(desc);
        }

        authorView.setText(String.valueOf("" + author));
        priceView.setText(price);
        if (price.equals("0")) {
            priceView.setText(R.string.text_buy_none);
        }
        // thumbs is read as a JSON array of image URL strings. Unparseable JSON leaves the list
        // empty, and the adapter is still installed, so the strip simply has no items.
        List<String> thumbList = new ArrayList();
        try {
            JSONArray imgs = new JSONArray(thumbs);
            if (imgs.length() > 0) {
                for (int i = 0; i < imgs.length(); i++) {
                    thumbList.add(imgs.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageAdapter imageAdapter = new ImageAdapter(thumbList);
        this.imageAdapter = imageAdapter;

        screenshotsView.setAdapter(imageAdapter);

        // The horizontal layout makes the screenshots scroll sideways, with snapping handled by
        // CustomSnapHelper.
        screenshotsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(screenshotsView);
        screenshotsView.addOnItemTouchListener(new RecyclerViewClickListener(this, screenshotsView, new RecyclerViewClickListener.ItemClickCallback() {
            public void onItemClick(View view, int position){
                // A tap opens V2ScreenshotActivity, passing the whole detail map and the tapped
                // index.
                if (ClickGuard.isValidClick()) {
                    Intent i = new Intent(getApplicationContext(), V2ScreenshotActivity.class);
                    i.putExtra("extra.product.detail", ProductDetailActivityV3.this.productDetail);
                    i.putExtra("extra.screenshot.id", position);
                    ProductDetailActivityV3.this.startActivity(i);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Handles the code 5 detail reply, and the order of steps matters. productDetail must be set
     * before prepareDownloadInfo, which reads packagename from it for the file path.
     * prepareDownloadInfo must run before setupButtonListener, whose refreshButtonState checks
     * downloadInfo.mFilePath. A stored FileInfo for the same appid is applied last, so a running,
     * paused or finished download overrides the install-based state.
     */
    public final void bindDetailData(Object data) {
        this.productDetail = (HashMap<String, Object>) data;

        HashMap<String, Object> product = (HashMap<String, Object>) data;
        price = (String) product.get("price");
        titleView.setText((String) productDetail.get("name"));

        AnalyticsEvents.reportAppDetail(this, (String) productDetail.get("name"));
        bindProductInfo(this.productDetail);
        prepareDownloadInfo(product);

        setupButtonListener();
        knobEncoder.setScrollView(scrollView);
        currentFileInfo = this.fileInfoManager.getFileInfo((String) product.get("appid"));
        // The switch repeats updateButtonState's mapping, except that status 46 only shows the
        // install label and does not start an install when the page opens.
        if (currentFileInfo != null && currentFileInfo.getId().equals((String) product.get("appid"))) {
            int rate = (int) (100.0f * (currentFileInfo.getSize() == 0 ? 0.0f : (float) (currentFileInfo.getDownloadLocation() * 1.0 / currentFileInfo.getSize())));
            int status = currentFileInfo.getDownloadStatus();
            Logger.logDebugMessage("ztmarket", "======initData.status=" + status);
            switch (status) {
                case 44:
                    downloadButton.setState(1);
                    downloadButton.setProgress(rate);
                    break;
                case 45:
                    downloadButton.setState(2);
                    downloadButton.setProgress(rate);
                    downloadButton.setResume();
                    break;
                case 46:
                    downloadButton.setState(3);
                    downloadButton.setButtonText(getString(R.string.text_magic_install));
                    break;
                case 43:
                    downloadButton.setState(1);
                    downloadButton.setPrepare();
                    break;
                case 42:
                    downloadButton.setState(1);
                    downloadButton.setWaiting();
                    break;
                default:
                    downloadButton.setState(0);
                    downloadButton.setStart();
                    break;
            }
        }
        Logger.logInfo("jx", "mDownloadInfo=" + this.downloadInfo.toString());
    }

    /**
     * Builds the DownloadInfo once; later detail replies keep the first one. The APK path is the
     * external storage root plus jx/market/ and the package name, e.g. com.example.app becomes
     * .../jx/market/com.example.app.apk, and that directory is created if missing. appid and size
     * must be integer strings. mStatus starts at 42, the value the button shows as waiting.
     */
    public final void prepareDownloadInfo(HashMap<String, Object> product) {
        if (this.downloadInfo == null) {
            this.downloadInfo = new DownloadInfo();
            this.downloadInfo.id = Integer.parseInt((String) product.get("appid"));
            this.downloadInfo.mDownloadUrl = (String) product.get("download_url");
            this.downloadInfo.mTotalSize = Integer.parseInt((String) product.get("size"));
            this.downloadInfo.mVersion = (String) product.get("version_code");
            this.downloadInfo.mCurrentSize = 0;
            this.downloadInfo.mProgressNumber = 0;
            this.downloadInfo.mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market" + File.separator + productDetail.get("packagename") + ".apk";
            this.downloadInfo.mStatus = 42;
            this.downloadInfo.mAppName = (String) product.get("name");
            this.downloadInfo.mDescrible = (String) product.get("desc");
            this.downloadInfo.mIconUrl = product.get("icon_url");
            this.downloadInfo.mPackageName = (String) product.get("packagename");
            this.downloadInfo.mfileMD5 = (String) product.get("filemd5");
            String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market" + File.separator;
            File filedir = new File(fileDir);
            if (!filedir.exists())
                filedir.mkdirs();

        }
    }
    /**
     * Presses are handled on ACTION_DOWN by a touch listener that consumes every event by
     * returning true. On API 23 and above, the press first requests MANAGE_EXTERNAL_STORAGE
     * through PermissionRequester and proceeds only in onGranted; a denial does nothing.
     * ClickGuard.isValidClick gates both paths. The method ends with refreshButtonState, so the
     * button shows the right state as soon as it becomes pressable.
     */
    public final void setupButtonListener() {
        downloadButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        PermissionRequester requester = PermissionRequester.with(ProductDetailActivityV3.this);
                        requester.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                        requester.request(new PermissionCallback() {
                            public void onDenied(List<String> permissions, boolean never) {
                            }

                            public void onGranted(List<String> permissions, boolean all) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN && ClickGuard.isValidClick()) {
                                    ProductDetailActivityV3.this.onButtonClick();
                                }

                            }
                        });
                    }else{
                        if (event.getAction() == MotionEvent.ACTION_DOWN && ClickGuard.isValidClick()) {
                            onButtonClick();
                        }

                    }

                }
                return true;
            }
        });
        refreshButtonState();

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebugMessage("zt", "====onStart=======");
    }
    @Override
    public void onResume() {
        super.onResume();

    }


        /**
         * Opens AboutActivity with the description. openVersionHistory opens the same activity
         * with the appid instead, and both need productDetail from the detail reply.
         */
        private void openAbout(View view) {
        String desc = (String) productDetail.get("desc");
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("desc", desc);
        intent.putExtra("title", "关于");
        startActivity(intent);
        }

    /**
     * Looks up views from whichever layout onCreate chose. The refresh layout has refresh and
     * load-more turned off but overscroll drag on, so it only gives a bounce with a 2000 ms
     * rebound. Circle users get a MyV view fed with the scroll offset and the icon row height;
     * other users get BarView bound to the scroll view and the refresh layout.
     */
    public final void initViews() {
        refreshLayout = findViewById(R.id.id_sfl);
        titleView = findViewById(R.id.tv_title);
        barView = findViewById(R.id.id_bar_view);
        scrollView = findViewById(R.id.id_nsv_view);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        versionView = findViewById(R.id.tv_version);
        sizeView = findViewById(R.id.tv_size);
        authorView = findViewById(R.id.tv_author);
        descView = findViewById(R.id.tv_desc);
        screenshotsView = findViewById(R.id.rv_screenshots);
        authorView = findViewById(R.id.tv_author);
        priceView = findViewById(R.id.tv_price);
        ShapeLinearLayout llAbout = findViewById(R.id.ll_about);
        versionLabelView = findViewById(R.id.tv_version_label);
        subtitleView = findViewById(R.id.tv_subtitle);
        recommendView = findViewById(R.id.tv_recommend);
        downloadButton = findViewById(R.id.btn_download); // 下载按钮
        downloadButton.setButtonColorBlue();
        llAbout.setOnTouchListener(new ScaleTouechListener());
        llAbout.setOnClickListener(this::openAbout);

        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_48px));
        refreshLayout.setRefreshHeader(header);

        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_48px));
        refreshLayout.setRefreshFooter(footer);

        knobEncoder.setScrollView(scrollView);
        subtitleView.setVisibility(View.INVISIBLE);
        this.backButton = findViewById(R.id.iv_title_back);
        this.backButton.setOnTouchListener(new ScaleTouechListener());
        this.backButton.setOnClickListener(this::onBackClicked);

        this.historyButton = findViewById(R.id.tv_btn_version_history);
        this.historyButton.setOnTouchListener(new ScaleTouechListener());
        this.historyButton.setOnClickListener(this::openVersionHistory);


        if(MyApplication.getInstance().isCircleUser()) {
            MyV mCpbProgressbar1 = findViewById(R.id.cpb_progressbar1);
            AppBarLayout appBarLayout = findViewById(R.id.id_body_app_bar);
            appBarLayout.setExpanded(true);
            LinearLayout    layout2 = findViewById(R.id.ll_icon);
            mCpbProgressbar1.setIsEncoder(false);
            mCpbProgressbar1.setActivity(this);
            mCpbProgressbar1.setCount(1);
            ViewTreeObserver vto = layout2.getViewTreeObserver();
            // The pre-draw listener returns true so drawing always continues, and it only updates
            // the MyV view when the icon row's height changes.
            vto.addOnPreDrawListener(() -> syncTotalHeight(layout2,mCpbProgressbar1));
            // Touching the scroll view resets the encoder flag on the MyV view and returns false,
            // so the scroll view still handles the touch itself.
            scrollView.setOnTouchListener((v, event) -> {
                if (mCpbProgressbar1 != null) {
                    mCpbProgressbar1.setIsEncoder(false);
                }
                return false;
            });
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (mCpbProgressbar1 != null) {
                    mCpbProgressbar1.setScrollViewMYscroll(scrollY);
                }
            });
        }else {
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
        }
    }
    /**
     * Last measured height of the icon row; 0 means it has not been measured yet.
     */
    public int lastHeight = 0;
    /**
     * Called before each draw. The first measurement and any later change pass the height minus 80
     * to the MyV view, e.g. 1200 gives 1120. An unchanged height returns without doing anything.
     */
    private boolean syncTotalHeight(LinearLayout layout2,MyV mCpbProgressbar1){
        int totalHeight = layout2.getMeasuredHeight();
        if (lastHeight == 0) {
            lastHeight = totalHeight;
            if(mCpbProgressbar1==null) return true;
        } else if (lastHeight != totalHeight) {
            lastHeight = totalHeight;
            if(mCpbProgressbar1==null) return true;
        } else {
            return true;
        }
        totalHeight = totalHeight - 80;

        mCpbProgressbar1.setTotalHeight(totalHeight);
        return true;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openVersionHistory(View view) {
        String appid = (String) productDetail.get("appid");
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("title", "版本历史记录");
        startActivity(intent);
    }


    /**
     * The order of steps is fixed. The layout and views must exist before the loading dialog shows
     * and the intent map is read, and the receivers are registered only once that map is known to
     * be present. The loading dialog stays up until onSuccess or onError dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyApplication.getInstance().isCircleUser() ? R.layout.activity_product_detail_v3_circle : R.layout.activity_product_detail_v3);
        initViews();
        loadingDialog.show();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.END); //设置从哪边进入
        slide.setDuration(300); //动画持续时间
        getWindow().setEnterTransition(slide);  //跳转到本页面的动画
        getWindow().setReturnTransition(slide); //返回到上一个页面的动画

        this.context = this;
        this.downloadManager = DownloadController.getInstance();
        this.fileInfoManager = new DownloadInfoDao(this);
        new ArrayList<>();

        LayoutInflater.from(this);


        CircleProgressBar.enabled = false;
        Intent intent = getIntent();

        // A wrong type in the extra throws ClassCastException and an absent extra gives null. Both
        // close the page before any receiver is registered.
        try {
            this.initialDetail = (HashMap<String, Object>) intent.getSerializableExtra("extra.product.detail");
        } catch (Throwable e) {
            finish();
            return;
        }
        if(initialDetail ==null){
            finish();
            return;
        }
        Boolean isCircleUser = MyApplication.getInstance().isCircleUser();
        subtitleView.setText((String)this.initialDetail.get("name"));

        {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so this filter only matches them once
            // the scheme is added.
            packageFilter.addDataScheme("package");
            registerReceiver(this.installReceiver, packageFilter);
        }
        {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("download_helper_download_action");
            downloadFilter.addAction("install_fail_action");
            registerReceiver(this.downloadReceiver, downloadFilter);
        }

        updateTitleBar(0, this.getResources().getString(R.string.text_detail), view -> finish());

        // onSuccess passes a code 5 reply to bindDetailData, which fills the page.
        MarketApi.getAppDetail(this, this, (String) initialDetail.get("appid"));
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPage(this, (String) initialDetail.get("packagename"), (String) initialDetail.get("name"));
    }

    @Override
    public void onDestroy() {
        // 接收器只在 onCreate 拿到详情数据后才注册
        if (initialDetail != null) {
            unregisterReceiver(this.installReceiver);
            unregisterReceiver(this.downloadReceiver);
        }
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Closes both the page loading dialog and the bind check dialog, so neither stays up after a
     * failed call, and shows the raw error code as a toast.
     */
    @Override
    public void onError(int code, int errorCode) {
        loadingDialog.dismiss();
        AppUtils.showToast(this.getApplicationContext(), errorCode + "", false);
        if (this.bindCheckDialog != null) {
            this.bindCheckDialog.dismiss();
        }
    }

    /**
     * Dispatches by request code through separate if blocks, after first dismissing the page
     * loading dialog for every reply.
     */
    @Override
    public void onSuccess(int code, Object data) {
        this.loadingDialog.dismiss();
        // For codes 7 and 17, status "0" starts the download. Any other status opens
        // V2AccountActivity with the product's id, name and price, then closes this page.
        if (code == 7 || code == 17) {
            String status = (String) ((HashMap) data).get("status");
            if ("0".equals(status)) {
                startDownloadTask();
            } else {
                Intent intent = new Intent(this, V2AccountActivity.class);
                intent.putExtra("product_id", (String) productDetail.get("appid"));
                intent.putExtra("product_name", (String) productDetail.get("name"));
                intent.putExtra("product_price", (String) productDetail.get("price"));
                startActivity(intent);
                AppUtils.showCustomToast(this.getApplicationContext(), getString(R.string.text_user_unbin));
                AnalyticsEvents.reportPayPage(this, getString(R.string.report_event_download_bind_acount_title));
                finish();
            }

        }

        // Code 13 is the bind check from checkBind. A missing reply counts as unbound
        // because phone stays "NULL".
        if (code == 13) {
            HashMap<String, String > info = (HashMap) data;
            String status="0";
            String phone="NULL";
            if(info!=null) {
                status = info.get("status");
                phone = info.get("phone");
            }
            // Continuing requires status "0" and a non-empty phone other than "NULL". For example,
            // status "0" with phone "NULL" still goes to V2WeixinOpenActivity.
            if ("0".equals(status)&&!"NULL".equals(phone)&&!TextUtils.isEmpty(phone)) {
                handleDownloadClick();
            } else {
                Intent intent = new Intent(this, V2WeixinOpenActivity.class);
                startActivity(intent);
                AppUtils.showToast(this.getApplicationContext(), getString(R.string.text_weixin_unbin), false);
            }
            if (this.bindCheckDialog != null) {
                this.bindCheckDialog.dismiss();
            }
        }
        // Code 5 carries the product detail map. A null map is ignored, and the page stays
        // unfilled.
        if (code == 5) {
            HashMap<String, Object> product = (HashMap) data;
            if (product != null) {
                bindDetailData(product);
            }
        }
        // Code 8 shows the purchase-failed toast when the returned appid differs from this
        // product's appid.
        if (code == 8) {
            HashMap<String, String> result = (HashMap) data;
            if (!((String) this.productDetail.get("appid")).equals((String) result.get("appid"))) {
                AppUtils.showToast(this.getApplicationContext(), getString(R.string.html_purchase_failed), false);
            }
        }
    }

    /**
     * Queues the full download with its total size and the shared broadcast action, submits it,
     * then reports the start both to analytics and to MarketApi with this as callback. Needs
     * downloadInfo and productDetail, so it can only run after bindDetailData.
     */
    public final void startDownloadTask() {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
        this.downloadManager.addTask(this.downloadInfo.id, this.downloadInfo.mDownloadUrl, new File(this.downloadInfo.mFilePath), "download_helper_download_action",
                this.downloadInfo.mPackageName, this.downloadInfo.mVersion, this.downloadInfo.mfileMD5, this.downloadInfo.mAppName, this.downloadInfo.mTotalSize);
        this.downloadManager.submit(this);
        AnalyticsEvents.reportDownloadStart(this.context, (String) productDetail.get("name"));
        MarketApi.reportDownload(this.context, (String) productDetail.get("appid"), (String) productDetail.get("packagename"), this);
        reportDownloadPage();
    }

    /**
     * Calls showLibaoDialog(2) and reports the page to analytics with the watch user id as a
     * string.
     */
    public final void reportDownloadPage() {
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(this, "下载页", "" + MyApplication.getInstance().getWatchUserId());
    }


    /**
     * Ignores packages other than this product's. Marks the product installed, then looks for an
     * upgrade record whose pid equals this appid. A match offers the update and clears installed;
     * otherwise the button switches to open. installReceiver has already removed this package's
     * record before calling here.
     */
    public void onPackageAdded(String packageName) {
        if (productDetail == null) {
            return;
        }
        if (!((String) productDetail.get("packagename")).equals(packageName)) {
            return;
        }
        installed = true;

        HashMap<String, UpgradeInfo> update_lists = AppInstallRecords.getUpgradeInfos(appContext);
        Iterator<String> itr = update_lists.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr .next();
            UpgradeInfo info = update_lists.get(key);
            int installedVersionCode = Integer.parseInt(info.pid);
            int currentVersionCode = Integer.parseInt((String)productDetail.get("appid"));
            if(installedVersionCode==currentVersionCode){
                downloadButton.setState(0);
                downloadButton.setButtonText(getString(R.string.text_update));
                installed = false;
                return;
            }
        }
        Logger.logDebugMessage("zt", "onInstallAppWithPackageName:" + packageName);
        downloadButton.setState(3);
        downloadButton.setButtonText(getString(R.string.text_open));
    }


    /**
     * Only this product's package resets the button to the start state, whether or not an APK is
     * still on disk.
     */
    public void onPackageRemoved(String packageName) {
        if (productDetail == null) {
            return;
        }
        if (!((String) productDetail.get("packagename")).equals(packageName)) {
            return;
        }
        installed = false;
        downloadButton.setState(0);
        downloadButton.setStart();
    }

    /**
     * Click listener for the dialog's open action. activity must be assigned before the listener
     * is attached, and the dialog is dismissed before the app starts.
     */
    static class OpenAppClickListener implements View.OnClickListener {
        public ProductDetailActivityV3 activity;

        @Override
        public void onClick(View view) {
            ProductDetailActivityV3.getDialog(activity).dismiss();
            ProductDetailActivityV3.openAppFromDialog(activity);
        }
    }

    /**
     * Click listener for the dialog's download action. It calls handleDownloadClick directly,
     * without checkBind, so the bind check is not run on this path.
     */
    static class DownloadClickListener implements View.OnClickListener {
        public ProductDetailActivityV3 activity;

        @Override
        public void onClick(View view) {
            ProductDetailActivityV3.getDialog(activity).dismiss();
            ProductDetailActivityV3.startDownloadFromDialog(activity);
        }
    }
}

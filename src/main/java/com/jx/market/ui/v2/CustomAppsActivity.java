/*
 * Shows one category of market apps as a paged, pull-to-refresh list whose rows can be opened,
 * bought, downloaded, paused, resumed, installed or launched. onCreate reads the category from the
 * intent, builds the views, attaches the adapter's row actions, registers package, download-task
 * and connectivity receivers, and then calls loadInstalledState. loadInstalledState takes a
 * snapshot of installed packages, upgrade records and stored download tasks before it requests a
 * page. When a page of products arrives, onSuccess tags each product map with an app_status, a
 * file path and any saved progress, then replaces or extends the adapter items. The receivers
 * later patch those same maps and row buttons, and onDestroy unregisters them.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.tu.loadingdialog.LoadingDailog;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.jx.chargelib.Charge;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.ProductDetailActivityV3;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yaoxiaowen.download.FileInfo;

import app.market.api.HttpClientHolder;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.Logger;
import app.device.PackageUtils;
import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

// 定制
public class CustomAppsActivity extends com.jx.market.common.widget.BaseActivity implements ApiAsyncTask.ApiCallback {

    public HomeRecyclerAdapter adapter;
    public SwipeMenuRecyclerView recyclerView;

    public SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with the next list request. Refresh and reconnect reset it to 1, and each
     * reply overwrites it from next_page, where 0 turns load-more off.
     */
    public int nextPage = 1;
    /**
     * Category id from the extra.cate.id intent extra; it stays 0 when the extra is absent.
     */
    public int cateId = 0;
    public String cateName = "";

    public NestedScrollView scrollView;

    // 获取本地应用状态
    public DownloadController mDownloadController;
    /**
     * Stored download tasks, queried again by every loadInstalledState call.
     */
    public DownloadInfoDao downloadDao;
    /**
     * Pending tasks left after loadInstalledState drops those already installed at the same
     * version code; onSuccess copies their status, path and progress into matching products.
     */
    public ArrayList<FileInfo> downloadingFiles;

    /**
     * Upgrade records from AppInstallRecords; a listed product is marked update when any record's
     * pid equals its appid.
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;

    /**
     * Package names installed when loadInstalledState last ran; onSuccess treats a product as
     * installed only if its packagename is in this list.
     */
    public List<String> installedPackageNames;


    /**
     * Row most recently acted on through the download button; purchase replies in onSuccess start
     * or charge for this product, so it must be set before any buy call.
     */
    public HashMap<String, Object> currentProduct;

    public TitleBar titleBar;
    public ImageView backImage;

    public BarView barView;

    public TextView titleView;
    public LinearLayout networkTipLayout;

    /**
     * Set to this activity in onCreate; the purchase helper classes use it as their context.
     */
    public Context activityContext;

    /**
     * Last measured height of the list's parent view, where 0 means it has not been measured yet.
     */
    public int lastMyVHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("分类列表", "进入CustomAppsActivity的onCreate");
        super.onCreate(savedInstanceState);
        // Circle users get the layout with the scroll progress view and the others get the
        // title-bar layout; setupViews branches on the same flag, so both must agree on which
        // views exist.
        setContentView(MyApplication.getInstance().isCircleUser() ? R.layout.v2_activity_lunbo_custom_apps : R.layout.v2_activity_biaoti_custom_apps);
        mDownloadController = DownloadController.getInstance();
        activityContext = this;

        // The loading dialog comes from the base class and is dismissed only when a list reply or
        // an error arrives.
        loadingDialog.show();

        downloadDao = new DownloadInfoDao(this);

        // The category must be read before setupViews, which writes cateName into the title views.
        cateId = getIntent().getIntExtra("extra.cate.id", 0);
        cateName = getIntent().getStringExtra("extra.cate.name");

        // Order matters: setupViews creates the adapter and refresh layout that
        // setupAdapterListener and the receivers use.
        setupViews();
        setupAdapterListener();
        registerReceivers();

        // The offline tip is only shown here at start; networkReceiver hides or shows it on later
        // connectivity changes.
        if (!NetworkType.isConnected(this)) {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        loadInstalledState();
    }

    /**
     * Pre-draw hook that passes the list parent's measured height, less 80 pixels, to the scroll
     * progress view whenever it differs from the last height seen. It always returns true so
     * drawing continues. For example, a first measure of 1200 stores 1200 and sets a total of
     * 1120; a later measure of 1200 returns without resetting, and 1500 sets 1420.
     */
    private boolean updateMyVHeight(LinearLayout myViewGroup, MyV scrollProgressView) {
        int height = myViewGroup.getMeasuredHeight();
        if (lastMyVHeight == 0) {
            lastMyVHeight = myViewGroup.getMeasuredHeight();
            if (scrollProgressView == null) return true;
        } else if (lastMyVHeight == myViewGroup.getMeasuredHeight()) {
            return true;
        } else {
            lastMyVHeight = myViewGroup.getMeasuredHeight();
            if (scrollProgressView == null) return true;
        }
        scrollProgressView.setTotalHeight(height - 80); // 设置实际可滚动像素高度
        return true;
    }

    // 设置效果
    private void applyScaleEffect(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bottom shader is redrawn on every scroll step, because it was given this scroll view
        // in setupViews.
        barView.invalidate();
        int maxHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View itemView = recyclerView.getChildAt(i);
            float sa = 1.0f;
            int[] location = new int[2];

            itemView.getLocationInWindow(location);

            if (location[1] < (-itemView.getHeight() * 2 / 3)) {
                sa = (float) (location[1] + itemView.getHeight() * 2 / 3) / (float) itemView.getHeight() + 1.0f;
            } else if (location[1] + itemView.getHeight() > (maxHeight + itemView.getHeight() * 2 / 3)) {
                sa = (float) (maxHeight - location[1] + itemView.getHeight() * 2 / 3) / (float) itemView.getHeight();
            } else {
                itemView.setPivotX(itemView.getWidth() / 2);
                itemView.setPivotY(0);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setAlpha(1.0f);
                continue;
            }
            itemView.setPivotX(itemView.getWidth() / 2);
            itemView.setPivotY(0);
            itemView.setAlpha(sa);
            itemView.setScaleX(sa);
            itemView.setScaleY(sa);
        }
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Acts on a row's button state: 0 starts or buys, 1 pauses, 2 resumes and 3 verifies and
     * installs the downloaded file. Every value comes from the product map, so appid and price
     * must be numeric strings or the parse calls throw, while size may be a String or a Long.
     */
    public final void handleDownloadAction(IosDownButton downView, HashMap<String, Object> data) {
        long id = Long.parseLong((String) data.get("appid"));
        String url = (String) data.get("download_url");
        String filePath = (String) data.get("filePath");
        String packageName = (String) data.get("packagename");
        String fileMd5 = (String) data.get("filemd5");
        String versionCode =  (String) data.get("version_code");
        long size = parseSize(data.get("size"));
        String name = (String) data.get("name");

        // In state 0, a price of "0" downloads at once. A paid app with a watch user id and the
        // wallet installed first checks an earlier purchase through PurchaseCallback. Without the
        // wallet it uses buyAppV2, and without a user id it uses buyApp, passing this activity as
        // the callback for the reply.
        if (downView.getState() == 0) {
            if (Integer.parseInt((String) data.get("price")) == 0) {
                startDownloadAfterReport(data);
                AnalyticsEvents.reportCustomDownload(this, (String) data.get("packagename"), (String) data.get("name"), "start", "download_start");
            } else {
                if (MyApplication.getInstance().getWatchUserId() > 0) {
                    if (isWalletInstalled()) {
                        checkBuy2((String) data.get("appid"), new PurchaseCallback(CustomAppsActivity.this, data));
                    } else {
                        MarketApi.buyAppV2(CustomAppsActivity.this, CustomAppsActivity.this, (String) data.get("price"), (String) data.get("name"), (String) data.get("appid"), getPackageName());
                    }
                } else {
                    MarketApi.buyApp(CustomAppsActivity.this, CustomAppsActivity.this, (String) data.get("appid"));
                }
            }
        } else if (downView.getState() == 1) {
            // Pause passes a size of 0 while resume passes the parsed size; each task change is
            // followed by submit so the controller acts on it.
            mDownloadController.pauseTask(id, url, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, 0);
            mDownloadController.submit(CustomAppsActivity.this);
            AnalyticsEvents.reportDownload(CustomAppsActivity.this, packageName, name, "pause");
        } else if (downView.getState() == 2) {
            mDownloadController.addTask(id, url, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, size);
            mDownloadController.submit(CustomAppsActivity.this);
            AnalyticsEvents.reportDownload(activityContext, packageName, name, "resume");
        } else if (downView.getState() == 3) {
            // The file is hashed on a worker thread, and its MD5 is compared with the product's
            // filemd5 before the install is started.
            if (filePath != null) {
                LoadingDailog.Builder builder2 = new LoadingDailog.Builder(this)
                        .setMessage("Loading...")
                        .setCancelable(true)
                        .setCancelOutside(true);
                final LoadingDailog dialog = builder2.create();
                dialog.show();

                final String appName = name;

                new Thread(new Runnable() {
                    public void run() {
                        File apkFile = new File(filePath);
                        if (apkFile.exists()) {
                            String fileMD5 = FileDigest.md5Hex(apkFile);
                            dialog.dismiss();
                            // 对比下载完成的md5和文件的MD5的一致性
                            AppUtils.installVerifiedApkChecked(CustomAppsActivity.this, apkFile, fileMD5, fileMd5, appName);
                        } else {
                            AppUtils.showToast(CustomAppsActivity.this, getString(R.string.file_not_exists), false);
                        }
                    }
                }).start();
            }
            // The end event is reported for state 3 even when there is no file path.
            AnalyticsEvents.reportCustomDownload(this, packageName, name, "end", "download_end");
        }
    }

    /**
     * The package filter needs the package data scheme because package broadcasts carry a package:
     * URI and would not match without it. Each receiver registered here is unregistered once by
     * unregisterReceivers from onDestroy.
     */
    public final void registerReceivers() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        IntentFilter taskFilter = new IntentFilter();
        taskFilter.addAction("download_helper_download_action");
        taskFilter.addAction("install_fail_action");
        registerReceiver(taskReceiver, taskFilter);

        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Row taps open the detail screen with the product map as an extra. Download taps launch
     * installed apps, install downloaded files or fall through to handleDownloadAction.
     */
    public final void setupAdapterListener() {
        adapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> data) {
                // The detail screen opens only for a non-null map and when ClickGuard.isValidClick
                // allows it.
                if (data != null && ClickGuard.isValidClick()) {
                    Intent intent = new Intent(CustomAppsActivity.this, ProductDetailActivityV3.class);
                    Logger.logInfo("换断网下载", "data=" + data);
                    intent.putExtra("extra.product.detail", data);
                    startActivity(intent);
                }
            }

            @Override
            public void onDownload(IosDownButton downView, HashMap<String, Object> data) {
                // Stored first so that a later purchase reply in onSuccess refers to this row.
                currentProduct = data;

                // 已安装
                if ("installed".equals((String) data.get("app_status"))) {
                    String pkgName = (String) data.get("packagename");

                    // 检测App禁用
                    boolean forbidden = MyApplication.getInstance().isPackageForbidden(pkgName);
                    // A forbidden package shows a non-cancelable notice and is not launched or
                    // reported.
                    if (forbidden) {
                        IosAlertDialog alterDialog = new IosAlertDialog(activityContext);
                        alterDialog.builder();
                        alterDialog.setCancelable(false);
                        alterDialog.setTitle(getString(R.string.tips));
                        alterDialog.setMessage(getString(R.string.package_forbidden));
                        alterDialog.setPositiveButton(getString(R.string.ok), v -> {

                        });
                        alterDialog.show();
                        return;
                    }

                    // getLaunchIntentForPackage returns null for packages without a launcher
                    // entry; then nothing opens, but the start is still reported.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    AnalyticsEvents.reportStartApp(CustomAppsActivity.this, (String) data.get("packagename"), (String) data.get("name"));
                }

                // 已下载
                else if (downView.getState() == 3) {
                    // Only a product with a non-null filePath can be verified; otherwise the tap
                    // does nothing.
                    if (data.containsKey("filePath") && data.get("filePath") != null) {
                        LoadingDailog.Builder builder = new LoadingDailog.Builder(CustomAppsActivity.this)
                                .setMessage("Loading...")
                                .setCancelable(true)
                                .setCancelOutside(true);
                        final LoadingDailog dialog = builder.create();
                        dialog.show();

                        // Like handleDownloadAction, this hashes off the UI thread, but passes an
                        // empty app name.
                        final File apkFile = new File((String) data.get("filePath"));
                        new Thread(() -> {
                            if (apkFile.exists()) {
                                String fileMD5 = FileDigest.md5Hex(apkFile);
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    // 对比下载完成的md5和文件的MD5的一致性
                                    AppUtils.installVerifiedApkChecked(CustomAppsActivity.this, apkFile, fileMD5, String.valueOf(data.get("filemd5")), "");
                                });
                            } else {
                                runOnUiThread(() -> AppUtils.showToast(CustomAppsActivity.this, getString(R.string.file_not_exists), false));
                            }
                        }).start();
                    }
                }

                // 其他状态，走下载流程
                else {
                    handleDownloadAction(downView, data);
                }
            }
        });
    }

    /**
     * Rebuilds the installed-package list, upgrade records and pending downloads, then requests
     * page nextPage. Refresh, load-more and install failures all pass through here, so product
     * status is always computed against fresh device state.
     */
    public final void loadInstalledState() {
        List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
        installedPackageNames = new ArrayList<>();
        // The null check makes a missing package list produce an empty name list.
        for (int i=0; installedPackages!=null && i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            String packName = packageInfo.packageName;
            installedPackageNames.add(packName);
        }
        upgradeInfos = AppInstallRecords.getUpgradeInfos(this);

        // 检查已下载的App，如果已安装，则从下载列表中移除
        downloadingFiles = downloadDao.queryAll();
        if (downloadingFiles != null) {
            // Removes tasks whose package is installed at exactly the task's version, which must
            // parse as an int. Stepping i back revisits the slot the next task shifted into. For
            // example, removing index 2 of 5 moves the old index 3 to 2, so the decrement and the
            // loop increment check 2 again. A package that is not installed throws
            // NameNotFoundException, which is caught, so its task stays.
            for (int i = 0; i < downloadingFiles.size(); i++) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(downloadingFiles.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    if (packageInfo.versionCode == Integer.parseInt(downloadingFiles.get(i).getVersion())) {
                        downloadingFiles.remove(i);
                        i--;
                    }
                }
            }
        }

        loadProductList();
    }

    /**
     * True replaces the adapter items with the next page and false appends it; the refresh,
     * load-more and reconnect paths set it before loading.
     */
    public boolean isRefresh = true;

    public final void setLoadingVisible(boolean b) {

    }

    /**
     * Runs after each started download: shows the base class dialog with argument 2 and reports
     * the current watch user id.
     */
    public final void reportDownloadPage() {
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(this, "下载页", MyApplication.getInstance().getWatchUserId() + "");
    }

    /**
     * Queues the product as a download task, then reports the start to analytics and the market
     * server. It is used for free apps and after a purchase succeeds through onSuccess,
     * PurchaseCallback or PurchaseResultListener. The filePath must not be null, since new
     * File(null) throws; onSuccess gives every listed product one.
     */
    public final void startDownloadAfterReport(HashMap<String, Object> itemData) {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");

        long id = Long.parseLong((String) itemData.get("appid"));
        String url = (String) itemData.get("download_url");
        String filePath = (String) itemData.get("filePath");
        String packageName = (String) itemData.get("packagename");
        String fileMd5 = (String) itemData.get("filemd5");
        String versionCode =  (String) itemData.get("version_code");
        long size = parseSize(itemData.get("size"));
        String name = (String) itemData.get("name");
        mDownloadController.addTask(id, url, new File(filePath), "download_helper_download_action", packageName, versionCode, fileMd5, name, size);
        mDownloadController.submit(CustomAppsActivity.this);

        AnalyticsEvents.reportDownloadStart(activityContext, (String) itemData.get("name"));
        MarketApi.reportDownload(activityContext, (String) itemData.get("appid"), (String) itemData.get("packagename"), CustomAppsActivity.this);
        reportDownloadPage();
    }

    /**
     * Accepts the server's String form or a Long. Any other type, including null, yields 0, while
     * a non-numeric string throws NumberFormatException.
     */
    private long parseSize(Object size) {
        if (size instanceof String) {
            return Long.parseLong((String) size);
        } else if (size instanceof Long) {
            return (Long) size;
        }
        return 0;
    }

    /**
     * Requests page nextPage of category cateId; the result comes back through this activity's
     * onSuccess or onError.
     */
    public final void loadProductList() {
        // appContext comes from BaseActivity and is not the activityContext field.
        MarketApi.getCustomApps(appContext, this, nextPage, cateId);
    }

    /**
     * Mirrors registerReceivers and is called from onDestroy.
     */
    public final void unregisterReceivers() {
        unregisterReceiver(packageReceiver);
        unregisterReceiver(taskReceiver);
        unregisterReceiver(networkReceiver);
    }
    /**
     * On install, drops the upgrade record and marks the first list item with that package as
     * installed, with state 3 and an open label. On removal, it resets that item to uninstalled,
     * with state 0 and the start look. The button is looked up through the recycler child at the
     * same index as the item.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is closing, so work stops once it is
            // finishing or destroyed.
            if (CustomAppsActivity.this.isFinishing() || CustomAppsActivity.this.isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            // Package broadcast data has the form package:<name>, so the scheme-specific part is
            // the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logInfo("换断网下载", "packageName=" + packageName);

            AppInstallRecords.removeUpgradeRecord(CustomAppsActivity.this, packageName);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                List<HashMap<String, Object>> datas = adapter.getItems();
                for (int i=0 ;i < datas.size(); i++) {
                    HashMap<String, Object> data = datas.get(i);
                    if (packageName.equals((String)data.get("packagename"))) {
                        data.put("downloadStatus", 3);
                        data.put("app_status", "installed");
                        View v = recyclerView.getChildAt(i);
                        IosDownButton btn = v.findViewById(R.id.download_button);
                        btn.setState(3);
                        btn.setButtonText(getString(R.string.open));
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                List<HashMap<String, Object>> datas = adapter.getItems();
                for (int i=0 ;i < datas.size(); i++) {
                    HashMap<String, Object> data = datas.get(i);
                    if (packageName.equals((String)data.get("packagename"))) {
                        data.put("downloadStatus", 0);
                        data.put("app_status", "uninstalled");
                        View v = recyclerView.getChildAt(i);
                        IosDownButton btn = v.findViewById(R.id.download_button);
                        btn.setState(0);
                        btn.setStart();
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                AppInstallRecords.removeUpgradeRecord(CustomAppsActivity.this, packageName);
            }
        }
    };

    /**
     * Download broadcasts carry FileInfo extras keyed by appid. The first item whose appid key is
     * present and whose package matches gets the new status and percent progress, and is rebound
     * with payload "1". An install failure reruns loadInstalledState, which also requests a page
     * with the current isRefresh and nextPage.
     */
    public BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            if (CustomAppsActivity.this.isFinishing() || CustomAppsActivity.this.isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            if ("download_helper_download_action".equals(action)) {
                List<HashMap<String, Object>> datas = adapter.getItems();
                for (int i=0; i < datas.size(); i++) {
                    HashMap<String, Object> data = datas.get(i);
                    String extraId = (String) data.get("appid");
                    String packageName = (String) data.get("packagename");
                    FileInfo mFileInfo = (FileInfo) intent.getSerializableExtra(extraId);
                    if (mFileInfo != null && packageName.equals(mFileInfo.getPackageName())) {
                        Logger.logInfo("任务列表", "mFileInfo=" + mFileInfo);
                        // Percent of bytes done: for example, 2,500,000 of 10,000,000 gives 0.25,
                        // then 25.
                        int progress = (int) (((float) (mFileInfo.getDownloadLocation() * 1.0 / mFileInfo.getSize())) * 100);
                        data.put("downloadStatus", mFileInfo.getDownloadStatus());
                        data.put("progress", progress);
                        adapter.notifyItemChanged(i, "1");
                        break;
                    }
                }
            } else if ("install_fail_action".equals(action)) {
                loadInstalledState();
            }
        }
    };

    /**
     * On connectivity changes it reloads or shows the offline tip, and passes the broadcast to
     * NetworkType.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CustomAppsActivity.this.isFinishing() || CustomAppsActivity.this.isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 检查网络状态
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // Each time connectivity comes back, the list is reloaded from page 1.
                    isRefresh = true;
                    refreshLayout.setEnableLoadMore(true);
                    nextPage = 1;
                    loadProductList();
                    networkTipLayout.setVisibility(View.GONE);
                } else {
                    networkTipLayout.setVisibility(View.VISIBLE);
                }

                NetworkType.onNetworkChanged(context, intent);
            }

            // The proxy lookup runs for every broadcast that gets past the finishing check, and
            // the shared HTTP client gets the proxy only when one is found.
            HttpHost proxyHost = AppUtils.getProxyHost(getApplicationContext());
            if (proxyHost != null) {
                HttpClientHolder.getInstance().getHttpClient().setProxy(proxyHost);
            }
        }
    };

    /**
     * Events 7 and 17 carry a purchase status for currentProduct. Status "0" starts the download;
     * anything else opens V2AccountActivity with the product's id, name and price and shows the
     * diamond_not_enough message. Event 10 carries a page of products.
     */
    @Override
    public void onSuccess(int event, Object data) {
        if (event == 7 || event == 17) {
            HashMap<String, String> priceData = (HashMap<String, String>) data;
            if ("0".equals(priceData.get("status"))) {
                startDownloadAfterReport(currentProduct);
            } else {
                Intent intent = new Intent(this, V2AccountActivity.class);
                intent.putExtra("product_id", (String) currentProduct.get("appid"));
                intent.putExtra("product_name", (String) currentProduct.get("name"));
                intent.putExtra("product_price", (String) currentProduct.get("price"));
                startActivity(intent);
                AppUtils.showCustomToast(getApplicationContext(), getString(R.string.diamond_not_enough));
                AnalyticsEvents.reportPayPage(this, getString(R.string.buy_app));
            }
        }
        if (data instanceof HashMap) {
            if (event == 10) {
                HashMap<String, Object> response = (HashMap<String, Object>) data;

                // Both animations are finished because either a refresh or a load-more gesture can
                // have caused this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) response.get("product_list");
                if (products != null && products.size() != 0) {
                    for (HashMap<String, Object> product: products) {
                        String packageName = (String) product.get("packagename");

                        // An installed product is marked update if an upgrade record has the same
                        // pid as its appid; otherwise it is marked installed. It is then marked
                        // update again whenever the installed versionCode differs from the
                        // server's version_code string. For example, server "12" against installed
                        // 11 gives update; equal values keep installed. Both pid and appid must
                        // parse as int.
                        if (installedPackageNames.contains(packageName)) {
                            for (String key : upgradeInfos.keySet()) {
                                if (Integer.parseInt(upgradeInfos.get(key).pid) == Integer.parseInt((String) product.get("appid"))) {
                                    product.put("app_status", "update");
                                    break;
                                }
                            }

                            if (!product.containsKey("app_status")) {
                                product.put("app_status", "installed");
                            }

                            String newVersionCode = (String) product.get("version_code");
                            String oldVersionCode = "";
                            PackageManager pm = appContext.getPackageManager();
                            try {
                                PackageInfo info = pm.getPackageInfo(packageName, 0);
                                int versionCode = info.versionCode;
                                oldVersionCode = info.versionName;
                                if (!newVersionCode.equals(String.valueOf(versionCode)))
                                    product.put("app_status", "update");
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            product.put("app_status", "uninstalled");
                        }
                        // Default download location is jx/market/<packagename>.apk under external
                        // storage; a matching stored task replaces it below.
                        String pathRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        product.put("filePath", pathRoot + File.separator + "jx/market" + File.separator + product.get("packagename") + ".apk");
                    }

                    // 更新下载状态和进度
                    if (downloadingFiles != null) {
                        for (int i=0; i<downloadingFiles.size(); i++) {
                            for (HashMap<String, Object> product: products) {
                                if (((String)product.get("appid")).equals(downloadingFiles.get(i).getId())) {
                                    product.put("downloadStatus", downloadingFiles.get(i).getDownloadStatus());
                                    String filePath = downloadingFiles.get(i).getFilePath();
                                    if (filePath != null) {
                                        product.put("filePath", filePath);
                                    }
                                    product.put("download_url", downloadingFiles.get(i).getDownloadUrl());
                                    int progress = (int) (((float) (downloadingFiles.get(i).getDownloadLocation() * 1.0 / downloadingFiles.get(i).getSize())) * 100);
                                    product.put("progress", progress);
                                    product.put("filemd5", downloadingFiles.get(i).getFileMD5());
                                    product.put("version_code", downloadingFiles.get(i).getVersion());
                                    product.put("size", downloadingFiles.get(i).getSize());
                                    break;
                                }
                            }
                        }
                    }
                    // An empty page is handled in the else branch below.
                    if (isRefresh) {
                        adapter.setItems(products);
                    } else {
                        adapter.addItems(products);
                    }
                    loadingDialog.dismiss();
                } else {
                    if (isRefresh) {
                        adapter.setItems(new ArrayList<HashMap<String, Object>>());
                    }
                    loadingDialog.dismiss();
                }

                // If the reply has no next_page, nextPage keeps its old value. A next_page of 3
                // makes the next load-more ask for page 3, and 0 disables load-more until a
                // refresh or a reconnect turns it back on.
                boolean empty = products == null || products.isEmpty();
                if (response.get("next_page") != null) {
                    nextPage = (int) response.get("next_page");
                }
                if (nextPage == 0) {
                    refreshLayout.setEnableLoadMore(false);
                }
                // Tells the recycler whether this page was empty and whether more pages remain.
                recyclerView.loadMoreFinish(empty, nextPage != 0);
                setLoadingVisible(false);
            }
        }
    }

    @Override
    public void onError(int event, int ret) {
        setLoadingVisible(false);
        loadingDialog.dismiss();
    }

    /**
     * Finds and configures the views. Both the title and the back view close the screen. The
     * adapter and its layout manager use the application context. The refresh header and footer
     * text sizes are set in pixels from the historyFinishedHeight dimension. The circle branch
     * follows the scroll position with the progress view, and only the other branch installs the
     * refresh and load-more listeners and the row scaling.
     */
    public final void setupViews() {
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = findViewById(R.id.title);
        titleView.setText(cateName);

        networkTipLayout = findViewById(R.id.tip_layout);

        recyclerView = findViewById(R.id.swip_recycle_view);
        adapter = new HomeRecyclerAdapter(appContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setAdapter(adapter);
        recyclerView.useDefaultLoadMore();
        knobEncoder.setScrollView(recyclerView);

        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.product_list_scroll_view);
        titleBar = findViewById(R.id.title_bar_3);
        backImage = findViewById(R.id.back_image);
        barView = findViewById(R.id.v_bottom_shader);

        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setFooterHeight(80);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        int refreshHeight = getResources().getDimensionPixelSize(R.dimen.historyFinishedHeight);
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, refreshHeight);
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, refreshHeight);
        refreshLayout.setRefreshFooter(classicsFooter);
        knobEncoder.setScrollView(scrollView);

        backImage.setOnClickListener(view -> {
            onBackClick(view);
        });

        backImage.setOnTouchListener(new ScaleTouechListener());

        if (MyApplication.getInstance().isCircleUser()) {
            titleBar.setTitle(cateName);
            final MyV scrollProgressView = findViewById(R.id.scroll_progress_view);
            final AppBarLayout appBarLayout = findViewById(R.id.appbar_layout_01);
            appBarLayout.setExpanded(true);
            LinearLayout linearLayout = findViewById(R.id.recycler_view_parent);
            scrollProgressView.setIsEncoder(false); // 触摸屏
            scrollProgressView.setActivity(this);
            scrollProgressView.setCount(1);
            // The pre-draw listener runs before every frame, so the progress view's total height
            // follows each layout change of the list parent.
            linearLayout.getViewTreeObserver().addOnPreDrawListener(() -> updateMyVHeight(linearLayout, scrollProgressView));
            // A touch switches the progress view back to touch mode; returning false lets the
            // scroll view still handle the touch.
            scrollView.setOnTouchListener((v, event) -> {
                if (scrollProgressView != null) {
                    scrollProgressView.setIsEncoder(false);
                }
                return false;
            });
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollProgressView != null) {
                        scrollProgressView.setScrollViewMYscroll(scrollY);
                    }
                }
            });
        } else {
            // 下滑渐变区域
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);

            titleBar.setLeftTitle(cateName);

            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    isRefresh = false;
                    loadInstalledState();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    isRefresh = true;
                    CustomAppsActivity.this.refreshLayout.setEnableLoadMore(true);
                    nextPage = 1;
                    loadInstalledState();

                    // After starting the reload, the scroll view is nudged 10 pixels down once the
                    // queued layout has run.
                    scrollView.post(() -> {
                        scrollDown();
                    });
                }

                private void scrollDown() {
                    scrollView.smoothScrollBy(0, 10);
                }
            });
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> applyScaleEffect(v, scrollX, scrollY, oldScrollX, oldScrollY));
        }
    }


    @Override
    public boolean isWalletInstalled() {
        return PackageUtils.isPackageInstalled(this, "com.jx.wallet");
    }

    @Override
    public void checkBuy2(final String buyitem, com.jx.market.common.widget.BaseActivity.BuyCheckCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + buyitem + ",userid=" + MyApplication.getInstance().getWatchUserId() + "," + getPackageName());
                String result = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), buyitem, getPackageName());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + result);
                        JSONObject object = new JSONObject(result);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + object.toString());
                        if (object.getInt("result") == 1) {
                            if (callback != null) callback.onBuyChecked(object.getInt("activate"), buyitem);
                        } else {
                            if (callback != null) callback.onBuyChecked(0, buyitem);
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if (callback != null) callback.onBuyChecked(0, buyitem);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().removeActivity(this);
        unregisterReceivers();
    }

}

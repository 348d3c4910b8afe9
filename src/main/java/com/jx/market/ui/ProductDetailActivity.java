/*
 * Shows one market app's details and drives its free download or purchase, pause, resume, install
 * and launch from two controls, a download button and a circular progress bar. It starts from a
 * product map in the launching intent, asks the server for the full detail, and once that reply
 * arrives fills the views, binds the control listeners and picks a control state from the
 * session's download map or the installed-package check. After that the state moves through three
 * inputs: session observer updates carrying download maps, package added/removed broadcasts, and
 * server callbacks, which onSuccess tells apart by request type. The button states 0/1/2/3 are
 * kept paired with progress-bar states 0/3/2/4.
 */
package com.jx.market.ui;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.jx.market.common.download.DownloadManager;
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
import com.jx.market.ui.view.DownloadProgressButton;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.FileSizeFormatter;
import app.device.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves as both the session observer and the callback for every MarketApi call it
 * makes, so every server reply, including the download report sent by startDownload, passes
 * through onSuccess.
 */
public class ProductDetailActivity extends BaseActivity implements Observer, ApiAsyncTask.ApiCallback {
    /**
     * Full detail map from the type 5 reply; null until then, which is why update and the package
     * handlers return early while it is unset.
     */
    public HashMap<String, Object> productInfo;
    public ImageAdapter imageAdapter;
    public DownloadProgressButton downloadButton;
    public DownloadManager downloadManager;
    /**
     * Session download entry for this package; the pause, resume and install branches of both
     * click handlers read it.
     */
    public DownloadInfo downloadInfo;
    /**
     * Switches both click handlers to launching the app; set by updateInstallState and
     * onPackageAdded, and cleared only by onPackageRemoved.
     */
    public Boolean installed = false;
    /**
     * Built lazily on the first progress-bar click and reused after that; dismissed on any error
     * and after a type 13 reply.
     */
    public LoadingDailog loadingDialog = null;
    /**
     * Product map from the intent; onDestroy treats it being non-null as the sign that the package
     * receiver was registered.
     */
    public HashMap<String, Object> initialProductDetail = null;
    public CircleProgressBar progressBar;

    @Override
    public void onError(int requestType, int errorCode) {
        // The numeric error code is appended to the message, and the loading dialog is closed
        // whichever request failed.
        AppUtils.showToast(getApplicationContext(), getString(R.string.error_message) + errorCode, false);
        if (loadingDialog != null) loadingDialog.dismiss();
    }
    @Override
    public void onSuccess(int requestType, Object resultObj) {
        // A type 7 reply starts the download only for status "0"; any other value, null included
        // since the literal is the receiver of equals, opens the account screen with a
        // registration tip.
        if (requestType == 7) {
            String status = (String)((HashMap)resultObj).get("status");
            if ("0".equals(status)) {
                startDownload();
            }else{
                startActivity(new Intent(ProductDetailActivity.this, V2AccountActivity.class));
                AppUtils.showCustomToast(getApplicationContext(), getString(R.string.no_reg_tips));
                AnalyticsEvents.reportMessage(this, getString(R.string.no_reg_tips));
            }
        }
        if (requestType == 13) {
            HashMap<String, Object> jsonObj = (HashMap<String, Object>) resultObj;
            String status = (String)jsonObj.get("status");
            String phone = (String)jsonObj.get("phone");
            // The progress-bar action runs only for status "0" with a phone that is neither null,
            // empty nor the text "NULL"; otherwise the V2WeixinOpenActivity screen opens, and the
            // dialog is closed in both branches.
            if("0".equals(status) && !"NULL".equals(phone) && !TextUtils.isEmpty(phone)) {
                onProgressButtonClick();
            }else{
                startActivity(new Intent(ProductDetailActivity.this, V2WeixinOpenActivity.class));
                AppUtils.showToast(getApplicationContext(), getString(R.string.wx_bind_tips), false);
            }
            if (loadingDialog != null) loadingDialog.dismiss();
        }
        if (requestType == 5) {
            onDetailLoaded((HashMap<String, Object>) resultObj);
        }
        if (requestType == 8) {
            HashMap<String, Object> hashMap = (HashMap<String, Object>) resultObj;
            // A type 8 reply is accepted only when its appid matches the loaded product; a
            // mismatch shows the purchase-failed toast.
            if (!((String) productInfo.get("appid")).equals((String) hashMap.get("appid"))) {
                AppUtils.showToast(getApplicationContext(), getString(R.string.purchase_failed), false);
            }
        }
    }
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after the activity is finishing or destroyed are dropped. The
            // package name is the scheme-specific part of the package: URI, and changed broadcasts
            // match neither branch.
            if (!isFinishing() && !isDestroyed()) {
                String action = intent.getAction();
                Uri uri = intent.getData();
                String pkg = uri.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    onPackageAdded(pkg);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    onPackageRemoved(pkg);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        final Intent intent = getIntent();
        try{
            // Reading the extra can throw when it cannot be deserialized; both a throw and a
            // missing extra finish before the receiver is registered, which matches the check in
            // onDestroy.
            initialProductDetail = (HashMap<String, Object>) intent.getSerializableExtra("extra.product.detail");
        }catch (Throwable e){
            finish();
            return;
        }
        if(initialProductDetail == null) {
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        // downloadManager is taken from the session only when one exists, and the observer added
        // here is removed in onDestroy.
        if(session != null){
            session.addObserver(this);
            downloadManager = session.getDownloadManager();
        }
        updateTitleBar(0, getResources().getString(R.string.product_detail_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views stay unfilled and the controls stay unbound until this detail request, keyed by
        // the intent's appid, comes back.
        MarketApi.getAppDetail(this, this, (String)initialProductDetail.get("appid"));
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPage(this, (String)initialProductDetail.get("packagename"),
                (String)initialProductDetail.get("name"));
    }
    @Override
    public void onDestroy() {
        // the receiver is only registered once the product extra was read
        if (initialProductDetail != null) {
            unregisterReceiver(packageReceiver);
        }
        if (session != null) {
            session.deleteObserver(this);
        }
        super.onDestroy();
    }

    /**
     * When there is no product or its package is not installed, it resets to download state 0/0
     * with zero progress. Otherwise it marks the app installed and shows the paired open states
     * 3/4. It never clears installed.
     */
    public final void updateInstallState() {
        if(productInfo == null || !AppItem.isAvilible(this, (String)productInfo.get("packagename"))) {
            downloadButton.setState(0);
            downloadButton.setProgressText(getString(R.string.download_button_state_download), 0, false);
            progressBar.setStatue(0);
            progressBar.setProgress(0);
        } else {
            installed = true;
            downloadButton.setState(3);
            downloadButton.setProgressText(getString(R.string.download_button_state_open_1), 0, false);
            progressBar.setFinishBitmap(R.drawable.cir_icon_pressbar_open);
            progressBar.setProgress(0);
            progressBar.setStatue(4);
        }
    }
    /**
     * Maps a download status to the paired states. Status 200 gives 3/4 with the bar at 100.
     * Status 193, or any status DownloadManager.Impl counts as completed, gives 2/2 with the
     * resume text. Anything else gives 1/3 with live progress. For example, status 200 gives
     * button 3 and bar 4 full.
     */
    public final void updateProgressUi(DownloadInfo download) {
        if(download == null) return;
        int status = download.mStatus;
        if (status == 200) {
            downloadButton.setState(3);
            downloadButton.setProgressText(download.mProgress, 100, true);
            progressBar.setStatue(4);
            progressBar.setProgress(100);
        } else {
            if(status == 193 || DownloadManager.Impl.isStatusCompleted(status)){
                downloadButton.setState(2);
                downloadButton.setProgressText(getString(R.string.download_button_state_resume), download.mProgressNumber, true);
                progressBar.setStatue(2);
            } else {
                downloadButton.setState(1);
                downloadButton.setProgressText(download.mProgress, download.mProgressNumber, false);
                progressBar.setStatue(3);
            }
            progressBar.setProgress(download.mProgressNumber);
        }
    }

    /**
     * Every field is cast to String, so the detail map must hold strings for these keys.
     */
    public final void showProductDetail(HashMap<String, Object> p) {
        String icon_url = (String) p.get("icon_url");
        String name = (String) p.get("name");
        String size = (String) p.get("size");
        String version_name = (String) p.get("version_name");
        String desc = (String) p.get("desc");
        String developer = (String) p.get("author");
        String thumbs = (String) p.get("thumbs");
        String price = (String) p.get("price");

        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.title);
        TextView version = findViewById(R.id.version);
        TextView filesize = findViewById(R.id.filesize);
        TextView developedby = findViewById(R.id.developedby);
        TextView apk_desc = findViewById(R.id.item_desc);
        RecyclerView detailGallery = findViewById(R.id.detail_gallery);
        TextView developedbyCopy = findViewById(R.id.developedby);
        TextView rating = findViewById(R.id.rating);
        TextView t1 = findViewById(R.id.t1);

        // 图标
        if(!TextUtils.isEmpty(icon_url)) ImageLoader2.get().load(icon_url).into(icon);
        title.setText(name);
        // size must be decimal integer text, because Integer.valueOf throws on anything else
        // before formatting.
        String tip1 = FileSizeFormatter.formatSize(Integer.valueOf(size));
        filesize.setText(tip1);
        String versionStr = "V：" + version_name;
        version.setText(versionStr);
        apk_desc.setText(desc);
        // Concatenating with an empty string shows a missing author as the text null instead of
        // throwing.
        developer = "" + developer;
        developedby.setText(developer);
        rating.setText(price);
        // Only the exact text "0" is shown as Free; any other price text is displayed as given.
        if(price.equals("0")) rating.setText("Free");

        // 截图
        List<String> uriList = new ArrayList<String>();
        try{
            // thumbs is JSON array text; on a parse error, the URLs read before the failure stay
            // in the list and the exception is only printed.
            JSONArray img_arr = new JSONArray(thumbs);
            if(img_arr.length() > 0) {
                for (int i = 0; i < img_arr.length(); i++) {
                    uriList.add(img_arr.getString(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        imageAdapter = new ImageAdapter(uriList);
        detailGallery.setAdapter(imageAdapter);
        // A horizontal list with the snap helper pages through screenshots one item at a time.
        detailGallery.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(detailGallery);
        //设置监听事件
        detailGallery.addOnItemTouchListener(new RecyclerViewClickListener(this, detailGallery, new RecyclerViewClickListener.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // Taps rejected by ClickGuard are ignored. The full product map and the tapped
                // position go to the screenshot screen, under the same extra key that this
                // activity reads.
                if(ClickGuard.isValidClick()) {
                    Intent intent1 = new Intent(getApplicationContext(), V2ScreenshotActivity.class);
                    intent1.putExtra("extra.product.detail", productInfo);
                    intent1.putExtra("extra.screenshot.id", position);
                    startActivity(intent1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
    /**
     * Order matters: bindViewListeners assigns downloadButton and progressBar, and
     * updateProgressUi and updateInstallState then write to them. When the session returns no
     * download map, neither runs and the controls keep their layout state.
     */
    public final void onDetailLoaded(Object resultObj) {
        productInfo = (HashMap<String, Object>) resultObj;
        AnalyticsEvents.reportDetail(this, (String)productInfo.get("name"));
        String appidentity = (String)productInfo.get("packagename");
        showProductDetail(productInfo);
        bindViewListeners();
        HashMap<String, DownloadInfo> downloads = session.getDownloads();
        if (downloads != null) {
            AppUtils.logError("ProductDetailActivity: initData: download size=" + downloads.size());
            HashMap<String, UpgradeInfo> upgrades = session.getUpgradeList();
            // A package that also has an entry in the upgrade list ignores its download entry and
            // shows the install state instead, the same rule update applies.
            if(downloads.containsKey(appidentity) && !upgrades.containsKey(appidentity)) {
                downloadInfo = downloads.get(appidentity);
                updateProgressUi(downloadInfo);
            }else{
                updateInstallState();
            }
        }
    }
    public final void bindViewListeners() {
        downloadButton = findViewById(R.id.download_button);
        // Acts on ACTION_DOWN and returns true for every touch event, so the button consumes the
        // whole gesture and runs its action as the finger lands.
        downloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DownloadProgressButton button = (DownloadProgressButton)v;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    onDownloadButtonClick(button);
                return true;
            }
        });

        progressBar = findViewById(R.id.progressBar1);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isValidClick()) onProgressBarClick();
            }
        });
    }
    /**
     * The progress-bar twin of onDownloadButtonClick, keyed on bar state. State 0 downloads a free
     * app (price parsed as integer 0) or starts a purchase. State 3 pauses, state 2 resumes, and
     * state 4 installs the downloaded file. Integer.parseInt throws for non-integer price text.
     */
    public final void onProgressButtonClick() {
        if (progressBar.getStatue() == 0) {
            String pkg, app, opt = "";
            if (Integer.parseInt((String)productInfo.get("price")) == 0) { // 免费
                startDownload();
                pkg = (String) productInfo.get("packagename");
                app = (String) productInfo.get("name");
                opt = "start";
            }else{  // 收费
                MarketApi.buyApp(this, this, (String)productInfo.get("appid"));
                pkg = (String) productInfo.get("packagename");
                app = (String) productInfo.get("name");
                opt = "needpay";
            }
            AnalyticsEvents.reportDownload(this, pkg, app, opt);
        } else if(progressBar.getStatue() == 3) {
            downloadManager.pauseDownload(downloadInfo.id);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "pause");
        } else if(progressBar.getStatue() == 2) {
            downloadManager.resumeDownload(downloadInfo.id);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "resume");
        } else if(progressBar.getStatue() == 4) {
            String name = downloadInfo.mPackageName;
            if (downloadInfo.mFilePath != null) {
                File file = new File(downloadInfo.mFilePath);
                // The install is passed the stored MD5 to check against; when there is no file
                // path nothing is installed, yet the end event is still reported.
                AppUtils.installVerifiedApk(this, file, downloadInfo.mfileMD5, downloadInfo.mAppName);
            }
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end");
        }
    }
    /**
     * Observer hook from the session. A HashMap argument is the download map keyed by package
     * name, and it is applied only when this product is loaded, present in the map and has no
     * upgrade entry. Integer arguments are only logged.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (productInfo == null) return;
        if (arg instanceof HashMap) {
            HashMap<String, DownloadInfo> downloads = (HashMap<String, DownloadInfo>) arg;
            if (downloads != null) {
                String appidentity = (String)productInfo.get("packagename");
                if(downloads.containsKey(appidentity)) {
                    HashMap<String, UpgradeInfo> upgrades = session.getUpgradeList();
                    if(upgrades.containsKey(appidentity))
                        return;
                    downloadInfo = downloads.get(appidentity);
                    updateProgressUi(downloadInfo);
                }
            }
        } else if (arg instanceof Integer) {
            Logger.logDebugMessage("ProductDetailActivity", "update: arg=" + (Integer) arg);
        }
    }
    public final void onDownloadButtonClick(DownloadProgressButton button) {
        // Launching comes first whenever installed is set, whatever the button state. With no
        // launch intent for the package nothing starts, but the launch event is still reported.
        if(installed) {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage((String)productInfo.get("packagename"));
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            AnalyticsEvents.reportStartApp(this, (String)productInfo.get("packagename"), (String)productInfo.get("name"));
        } else if(downloadButton.getState() == 0) {
            // 判断是否免费,转到支付或下载
            String pkg, app, opt = "";
            // As in onProgressButtonClick, price text "0" downloads at once; any other integer
            // sends a purchase request, whose reply comes back through onSuccess.
            if (Integer.parseInt((String)productInfo.get("price")) == 0) { // 免费
                startDownload();
                pkg = (String) productInfo.get("packagename");
                app = (String) productInfo.get("name");
                opt = "start";
            } else {  // 收费
                MarketApi.buyApp(this, this, (String)productInfo.get("appid"));
                pkg = (String) productInfo.get("packagename");
                app = (String) productInfo.get("name");
                opt = "needpay";
            }
            AnalyticsEvents.reportDownload(this, pkg, app, opt);
        } else if(downloadButton.getState() == 1) {
            downloadManager.pauseDownload(downloadInfo.id);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "pause");
        } else if(downloadButton.getState() == 2) {
            downloadManager.resumeDownload(downloadInfo.id);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "resume");
        } else if(downloadButton.getState() == 3) {
            String name = downloadInfo.mPackageName;
            if (downloadInfo.mFilePath != null) {
                File file = new File(downloadInfo.mFilePath);
                AppUtils.installVerifiedApk(this, file, downloadInfo.mfileMD5, downloadInfo.mAppName);
            }
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end");
        }
    }
    /**
     * When the app is not installed, nothing runs directly: the dialog is shown and a bind check
     * is sent. The actual step happens later, when onSuccess gets a type 13 reply with status "0"
     * and a usable phone and calls onProgressButtonClick.
     */
    public final void onProgressBarClick() {
        if (installed) {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage((String)productInfo.get("packagename"));
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            AnalyticsEvents.reportStartApp(this, (String) productInfo.get("packagename"), (String) productInfo.get("name"));
        } else {
            if(loadingDialog == null){
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                loadingDialog = loadBuilder.create();
            }
            loadingDialog.show();
            MarketApi.checkBind(this, this);
        }
    }
    /**
     * It reacts only to this product's package, and sets the paired open states 3/4 without
     * touching the progress value.
     */
    public void onPackageAdded(String packageName) {
        if (productInfo == null) return;
        if (!((String)productInfo.get("packagename")).equals(packageName)) return;
        installed = true;
        downloadButton.setState(3);
        downloadButton.setProgressText(getString(R.string.download_button_state_open_1), 0, true);
        progressBar.setFinishBitmap(R.drawable.cir_icon_pressbar_open);
        progressBar.setStatue(4);
    }
    public void onPackageRemoved(String packageName) {
        if (productInfo == null) return;
        if (!((String)productInfo.get("packagename")).equals(packageName)) return;
        // It returns to the paired download states 0/0. Unlike updateInstallState, it leaves the
        // progress value as it was.
        installed = false;
        downloadButton.setState(0);
        downloadButton.setProgressText(getString(R.string.download_button_state_download), 0, true);
        progressBar.setStatue(0);
    }
    public final void startDownload() {
        // The request is built from the loaded map: URL, package, title, icon, MD5 and a
        // description made of the prefix plus the version. Progress for it then reaches this
        // screen through the session's observer updates.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse((String)productInfo.get("download_url")));
        request.setPackageName((String)productInfo.get("packagename"));
        request.setTitle((String)productInfo.get("name"));
        request.setIconUrl((String)productInfo.get("icon_url"));
        request.setMd5((String) productInfo.get("filemd5"));
        request.setDescription(getString(R.string.download_description_prefix) + (String) productInfo.get("version_name"));
        downloadManager.addDownload(request);
        AppUtils.showToast(getApplicationContext(), getString(R.string.start_download), false);
        AnalyticsEvents.reportDownloadStart(this, (String)productInfo.get("name"));
        // The server is told about the download with this activity as callback, so its reply also
        // lands in onSuccess.
        MarketApi.reportDownload(this, (String)productInfo.get("appid"), (String)productInfo.get("packagename"), this);
    }
}

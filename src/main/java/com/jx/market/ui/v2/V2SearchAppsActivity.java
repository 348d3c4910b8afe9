/*
 * Shows app search results and lets the user launch, download, pause, resume, buy or install each
 * listed app. On creation it builds the views, takes a snapshot of installed packages, upgrade
 * records and stored download records, then sends the search term from the launching intent.
 * onSuccess merges those snapshots into each result row's map (app_status, filePath,
 * downloadStatus, progress and more) before handing the list to the adapter. Row taps are routed
 * by the row's status and its button state, and currentMap remembers the tapped row for buy
 * replies that arrive later. Two receivers, registered in onCreate and removed in onDestroy, keep
 * rows current as packages change and download progress arrives.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.tu.loadingdialog.LoadingDailog;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.hjq.shape.view.ShapeButton;
import com.jx.chargelib.Charge;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.ProductDetailActivityV3;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yaoxiaowen.download.FileInfo;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.Logger;
import app.device.PackageUtils;
import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search replies and buy replies all come back through the same onSuccess and onError pair, told
 * apart only by the method number passed in.
 */
public class V2SearchAppsActivity extends BaseActivity implements ApiAsyncTask.ApiCallback {
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public SwipeMenuRecyclerView recyclerView;
    public ShapeButton backButton;

    public ImageView emptyImage;
    public TextView titleView;
    public BarView barView;

    public EditText searchEdit;
    public TextView tipView;

    public Context context;
    public HomeRecyclerAdapter adapter;
    public DownloadController downloadManager;

    /**
     * Package names of every installed package, filled by refreshInstalledState and read by
     * onSuccess with contains, so it must be filled before a search reply arrives.
     */
    public List<String> installedPackages;
    public DownloadInfoDao fileInfoStore;
    /**
     * Stored download records, minus any whose app is already installed at the recorded version;
     * onSuccess copies their state into matching result rows.
     */
    public ArrayList<FileInfo> downloadFiles;

    /**
     * Upgrade records whose pid values are compared with each result's appid to mark a row as
     * "update".
     */
    public HashMap<String, UpgradeInfo> upgradeMap;

    public String keyword = "";
    /**
     * Last measured height of the search tip layout; 0 means nothing has been measured yet, so the
     * next pass is treated as the first.
     */
    public int lastLayoutHeight = 0;
    /**
     * Row map of the last download tap, kept so onSuccess can start or buy the right app when an
     * asynchronous buy reply comes back.
     */
    public HashMap<String, Object> currentMap;

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onCloseButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Pre-draw hook for the circle layout: the measured height is cached, and the progress view's
     * total height is only pushed when it changes. It always returns true, because a pre-draw
     * listener that returns false cancels the frame. Example: a first pass measuring 500 stores
     * 500 and sets 420, a second 500 does nothing, and a later 620 stores 620 and sets 540.
     */
    private boolean adjustScrollHeight(LinearLayout searchTipLayout, MyV scrollProgressView) {
        int layoutHeight = searchTipLayout.getMeasuredHeight();
        // A measured height of 0 leaves the cache at 0, so the following pass also runs this
        // first-time branch.
        if(lastLayoutHeight == 0) {
            lastLayoutHeight = layoutHeight;
            if(scrollProgressView == null) {
                return true;
            }
        } else if(lastLayoutHeight == layoutHeight) {
            return true;
        } else {
            lastLayoutHeight = layoutHeight;
            if(scrollProgressView == null) {
                return true;
            }
        }
        // The progress view gets the layout height less 80, never the raw height.
        layoutHeight = layoutHeight -80;
        scrollProgressView.setTotalHeight(layoutHeight);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("搜索应用", "onCreate");
        super.onCreate(savedInstanceState);
        // The layout chosen here decides which views exist; initViews looks up circle-only views
        // such as the scroll progress view only when the same check is true.
        setContentView(MyApplication.getInstance().isCircleUser() ? R.layout.activity_search_apps_circle : R.layout.activity_search_apps);
        context  = V2SearchAppsActivity.this;
        downloadManager = DownloadController.getInstance();
        fileInfoStore = new DownloadInfoDao(context);
        downloadFiles = new ArrayList<FileInfo>();
        // initViews must run first, because it creates the adapter that setAdapterListener and the
        // receivers use.
        initViews();
        setAdapterListener();
        registerReceivers();
        // The loading dialog stays up until onSuccess or onError answers the search started below.
        loadingDialog.show();
        // Fills installedPackages, upgradeMap and downloadFiles, then starts the search, so the
        // reply always finds these snapshots ready.
        refreshInstalledState();//加载
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        // Pairs with registerReceivers in onCreate; each receiver must be unregistered exactly
        // once.
        unregisterReceivers();
    }

    public void hideKeyboard(Context context, View view) {
        Logger.logInfo("搜索应用", "开始隐藏输入法");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is closed through the window token of the given view; flag 0 applies no
        // extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示搜索结果列表
     */
    public final void showSearchResult() {
        // The search term comes from the "content" extra of the launching intent and becomes both
        // the title text and the query.
        String keyword = getIntent().getStringExtra("content");
        String searchTitle = "”" + keyword + "”的结果";
        titleView.setText(searchTitle);
        searchRemote(keyword);
    }

    /**
     * 刷新安装状态
     */
    public final void refreshInstalledState() {
        // Flag 0 asks only for basic package info; only the package names are kept.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        installedPackages = new ArrayList<String>();
        for(int i=0; packageInfos != null && (i < packageInfos.size()); i++) {
            String installedPackageName = packageInfos.get(i).packageName;
            installedPackages.add(installedPackageName);
        }
        upgradeMap = AppInstallRecords.getUpgradeInfos(this);

        // The stored records are reloaded on each call, replacing the list built in onCreate.
        downloadFiles = fileInfoStore.queryAll();
        if(downloadFiles != null) {
            for(int i=0; i<downloadFiles.size(); i++) {
                PackageInfo pInfo = null;
                try {
                    // A package that is not installed throws NameNotFoundException, leaves pInfo
                    // null and keeps its record.
                    pInfo = getPackageManager().getPackageInfo(downloadFiles.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pInfo != null) {
                    // The record's version must be a decimal string; it is compared with the
                    // installed versionCode, so a record for version "12" is dropped when version
                    // 12 is installed.
                    if (pInfo.versionCode == Integer.parseInt(downloadFiles.get(i).getVersion())) {
                        downloadFiles.remove(i);
                        // Stepping back after a removal keeps the loop on the element that shifted
                        // into slot i.
                        i--;
                    }
                }
            }
        }
        // Runs the search only after all snapshots above are in place.
        showSearchResult();
    }

    public final void setAdapterListener() {
        adapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onDownload(IosDownButton downView, HashMap<String, Object> map) {
                // Stored before any branch so a buy reply handled in onSuccess acts on this row.
                currentMap = map;
                // An installed row launches the app, unless the package is forbidden, in which
                // case a dialog with an empty confirm action is shown and nothing is launched.
                if ("installed".equals((String) map.get("app_status"))) {
                    String packageName = (String) map.get("packagename");
                    if(MyApplication.getInstance().isPackageForbidden(packageName)) {
                        final IosAlertDialog mDailyClockDialog = new IosAlertDialog(context);
                        mDailyClockDialog.builder();
                        mDailyClockDialog.setCancelable(false);
                        mDailyClockDialog.setTitle(getString(R.string.forbidden_title));
                        mDailyClockDialog.setNegativeText(getString(R.string.action_cancel));
                        mDailyClockDialog.setPositiveButton(getString(R.string.action_confirm), v-> {

                        });
                        mDailyClockDialog.show();
                        return;
                    }
                    // Apps without a launcher activity return no intent, so nothing starts, but
                    // the start event is still reported below.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if(intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    AnalyticsEvents.reportStartApp(V2SearchAppsActivity.this, (String) map.get("packagename"), (String) map.get("name"));
                } else {
                    // With button state 3 and a stored file path, the APK's MD5 is computed here
                    // on the calling thread and passed with the expected filemd5 to the verified
                    // install; a missing file only shows a toast.
                    if (downView.getState() == 3) {
                        if (map.containsKey("filePath") && map.get("filePath") != null) {
                            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(V2SearchAppsActivity.this);
                            loadBuilder.setMessage("Loading...");
                            loadBuilder.setCancelable(true);
                            loadBuilder.setCancelOutside(true);
                            Dialog loadingDialog = loadBuilder.create();
                            loadingDialog.show();

                            File file = new File((String) map.get("filePath"));
                            if (file.exists()) {
                                String realMd5 = FileDigest.md5Hex(file);
                                loadingDialog.dismiss();
                                AppUtils.installVerifiedApkChecked(V2SearchAppsActivity.this, file, realMd5, String.valueOf(map.get("filemd5")), "");
                            } else {
                                AppUtils.showToast(V2SearchAppsActivity.this, getString(R.string.file_not_exist),false);
                            }
                        }
                    } else {
                        // Every other button state goes to onDownloadButtonClick, which handles
                        // states 0, 1 and 2.
                        onDownloadButtonClick(downView, map);
                    }
                }
            }

            @Override
            public void onItemClick(int position, HashMap<String, Object> map) {
                // Position is shown one-based in the log, so the first row logs as item 1.
                Logger.logInfo("搜索应用", "点击搜索列表的第" + (position+1) +  "项");
                // ClickGuard filters out rapid repeat taps so one tap opens the detail page once.
                if (map != null && ClickGuard.isValidClick()) {
                    Intent intent = new Intent();
                    intent.setClass(V2SearchAppsActivity.this, ProductDetailActivityV3.class);
                    intent.putExtra("extra.product.detail", map);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * All row fields are read up front, so each row map must hold an appid that parses as a long
     * and a size stored as a Long; otherwise the parse or the cast throws before any branch runs.
     */
    public final void onDownloadButtonClick(IosDownButton downView, HashMap<String, Object> map) {
        long id = Long.parseLong((String) map.get("appid"));
        String url = (String) map.get("download_url");
        String path = (String) map.get("filePath");
        String packageName = (String) map.get("packagename");
        String md5 = (String) map.get("filemd5");
        String version = (String) map.get("version_code");
        long fileSize = (Long) map.get("size");
        String fileName = (String) map.get("name");
        if (downView.getState() == 0) { //原始状态
            // Price is parsed as an integer string; only a price of exactly 0 starts the download
            // without a buy check.
            if (Integer.parseInt((String) map.get("price")) == 0) { // 免费,添加任务
                addDownloadTask(map);
                AnalyticsEvents.reportCustomDownload(this, (String) map.get("packagename"), (String) map.get("name"), "start", "download_start");
            } else { // 收费
                // A positive watch user id selects the account buy path; otherwise buyApp is
                // called with just the appid.
                if (MyApplication.getInstance().getWatchUserId() > 0) {
                    if (isWalletInstalled()) {
                        // The charge check answers through the callback with an order value; any
                        // value above 0 starts the download, and 0 or less opens the account page
                        // with the product's id, name and price.
                        checkBuy2((String) map.get("appid"), new BuyCheckCallback() {
                            @Override
                            public void onBuyChecked(int orderId, Object appId) {
                                if(orderId > 0) {
                                    addDownloadTask(map);
                                } else {
                                    Intent intent = new Intent(V2SearchAppsActivity.this, V2AccountActivity.class);
                                    intent.putExtra("product_id", (String) map.get("appid"));
                                    intent.putExtra("product_name", (String) map.get("name"));
                                    intent.putExtra("product_price", (String) map.get("price"));
                                    startActivity(intent);
                                    AppUtils.showCustomToast(V2SearchAppsActivity.this.getApplicationContext(), getString(R.string.account_confirm_continue));
                                }
                            }
                        });
                    } else {
                        // The activity is passed as the reply target, so a buy reply comes back to
                        // onSuccess, which uses currentMap to pick the row.
                        MarketApi.buyAppV2(V2SearchAppsActivity.this, this, (String) map.get("price"), (String) map.get("name"), (String) map.get("appid"), getPackageName());
                    }
                } else {
                    MarketApi.buyApp(V2SearchAppsActivity.this, V2SearchAppsActivity.this, (String) map.get("appid"));
                }
            }
        } else if (downView.getState() == 1) { // 下载中,暂停
            // Pause and resume pass the same action string as new tasks, so progress for all three
            // keeps reaching downloadReceiver.
            downloadManager.pauseTask(id, url, new File(path), "download_helper_download_action", packageName, version, md5, fileName, fileSize);
            downloadManager.submit(this);
            AnalyticsEvents.reportDownload(this, packageName, fileName, "pause");
        } else if (downView.getState() == 2) { // 恢复下载原任务
            // Resuming re-adds the task with the same id, URL and file, so the download continues
            // into the existing path.
            downloadManager.addTask(id, url, new File(path), "download_helper_download_action", packageName, version, md5, fileName, fileSize);
            downloadManager.submit(this);
            AnalyticsEvents.reportDownload(context, packageName, fileName, "resume");
        } else if (downView.getState() == 3) {
            if (path != null) {
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(V2SearchAppsActivity.this);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                LoadingDailog loadingDialog = loadBuilder.create();
                loadingDialog.show();

                // Here the MD5 is computed on a worker thread; the dialog dismiss, the install
                // call and the toast also run on that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(path);
                        if (file.exists()) {
                            String realMd5 = FileDigest.md5Hex(file);
                            loadingDialog.dismiss();
                            AppUtils.installVerifiedApkChecked(V2SearchAppsActivity.this, file, realMd5, md5, fileName);
                        } else {
                            AppUtils.showToast(V2SearchAppsActivity.this, getString(R.string.file_not_exist), false);
                        }
                    }
                }).start();
            }
            // The download-end event is reported whether or not a path was present.
            AnalyticsEvents.reportCustomDownload(this, packageName, fileName, "end", "download_end");
        }
    }

    /**
     * 注册广播接收
     */
    public final void registerReceivers() {
        // The package actions carry a "package:" URI, so the filter needs the package data scheme
        // or none of them would match.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);

        // These actions match the action string given to the download tasks and the
        // install-failure broadcast.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("download_helper_download_action");
        downloadFilter.addAction("install_fail_action");
        registerReceiver(downloadReceiver, downloadFilter);
    }

    public BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is closing are ignored, so no views are
            // touched after teardown.
            if(isFinishing() || isDestroyed()) return;
            String action = intent.getAction();
            // The package name is the scheme-specific part of the "package:" URI carried by the
            // intent.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logInfo("换断网下载", "packageName="+packageName);
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) { //安装
                List<HashMap<String, Object>> data = adapter.getItems();
                // Only the first row with a matching package is updated, because of the break
                // below.
                for (int i = 0; i < data.size(); i++) {
                    HashMap<String, Object> map = data.get(i);
                    if (packageName.equals((String) map.get("packagename"))) {
                        // The map is updated as well as the view, so a row that scrolls back into
                        // view is bound with the new state.
                        map.put("downloadStatus", 3);
                        map.put("app_status", "installed");
                        // The row view is looked up by adapter position; a row off screen has no
                        // view and is drawn from the updated map when it is bound again.
                        View mChild = recyclerView.getLayoutManager().findViewByPosition(i);
                        if (mChild != null) {
                            IosDownButton mDownView = mChild.findViewById(R.id.download_button);
                            mDownView.setState(3);
                            mDownView.setButtonText(getString(R.string.install));
                        }
                        break;
                    }
                }
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {  //卸載
                List<HashMap<String, Object>> data = adapter.getItems();
                for (int i = 0; i < data.size(); i++) {
                    HashMap<String, Object> map = data.get(i);
                    if (packageName.equals((String) map.get("packagename"))) {
                        // Resets the row to status 0 and "uninstalled", so the next tap takes the
                        // download path again.
                        map.put("downloadStatus", 0);
                        map.put("app_status", "uninstalled");
                        //刷新Item显示
                        View mChild = recyclerView.getLayoutManager().findViewByPosition(i);
                        if (mChild != null) {
                            IosDownButton mDownView = mChild.findViewById(R.id.download_button);
                            mDownView.setState(0);
                            // The button text is reset through setStart rather than setButtonText.
                            mDownView.setStart();
                        }
                        break;
                    }
                }
            } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) { //覆盖安装
                // After a reinstall over an existing app, its upgrade record is dropped, so a
                // later search no longer marks it "update".
                AppInstallRecords.removeUpgradeRecord(V2SearchAppsActivity.this, packageName);
            }
        }
    };

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            if(isFinishing() || isDestroyed()) return;
            String action = intent.getAction();
            if ("download_helper_download_action".equals(action)) {//这里是下载进度过程回调
                List<HashMap<String, Object>> data = adapter.getItems();
                for (int i=0; i<data.size(); i++) {
                    HashMap<String, Object> map = data.get(i);
                    String appid = (String) map.get("appid");
                    String packageName = (String) map.get("packagename");
                    // Progress extras are keyed by appid, so each row looks up its own entry; a
                    // row with no entry in this broadcast is skipped.
                    FileInfo mFileInfo = (FileInfo) intent.getSerializableExtra(appid);
                    if (mFileInfo != null) {
                        Logger.logInfo("任务列表", "mFileInfo="+mFileInfo);
                        // The package name must also match, and only the first matching row is
                        // updated per broadcast.
                        if (packageName.equals(mFileInfo.getPackageName())) {
                            // Bytes done divided by total size, scaled to percent and truncated;
                            // for example 3,000,000 of 12,000,000 gives 0.25, so progress is 25,
                            // and 0.999 gives 99.
                            int progress = (int) ((float) (mFileInfo.getDownloadLocation() * 1.0 / mFileInfo.getSize()) * 100.0F);
                            map.put("downloadStatus", mFileInfo.getDownloadStatus());
                            map.put("progress", progress);
                            // Notifies just this position with a payload, so only that row is
                            // rebound rather than the whole list.
                            adapter.notifyItemChanged(i, "1");
                            break;
                        }
                    }
                }
            } else if ("install_fail_action".equals(action)) {
                // After a failed install, all snapshots are rebuilt and the search is sent again,
                // so row states come from fresh data.
                refreshInstalledState();
            }
        }
    };

    /**
     * 注销广播注册
     */
    public final void unregisterReceivers() {
        unregisterReceiver(installReceiver);
        unregisterReceiver(downloadReceiver);
    }

    public final void setListLoading(boolean isLoading) {
        //TODO：UI laod状态还没处理
    }

    /**
     * Sends the query with the activity as reply target, so the reply lands in onSuccess or
     * onError.
     */
    public final void searchRemote(String keyword) {
        MarketApi.searchApp(appContext, this, null, keyword);
        AnalyticsEvents.reportSearchApp(appContext, this.keyword);
    }

    //EditText过滤带有表情的输入数据
    public void setInputFilter (EditText inputEdit) {
        // A null box gets no filter.
        if(inputEdit == null) return;
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Any inserted text with a character in these ranges is rejected as a whole, not
                // stripped character by character.
                Pattern pattern = Pattern
                        .compile(
                                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = pattern.matcher(source);
                Log.i("搜索应用", "source =" + source);
                if (emojiMatcher.find()) {
                    AppUtils.showToast(context, getString(R.string.action_emjio), false);
                    // Returning an empty string drops the whole inserted text and shows a toast.
                    return "";
                }
                // Returning null keeps the input as typed.
                return null;
            }
        };
        // setFilters replaces the box's whole filter array, so any filter set earlier, such as a
        // length limit, no longer applies.
        inputEdit.setFilters(new InputFilter[]{inputFilter});
    }

    public final void initViews() {
        searchEdit = findViewById(R.id.search_edit);
        tipView = findViewById(R.id.search_tip);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Submitting checks the box text against punctuation and spaces; a match shows
                    // a toast and no search runs. Otherwise the list is cleared and the typed
                    // text is searched.
                    String matchSpcial = "[ `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“'。，、？]";
                    Logger.logInfo("搜索应用xu", "输入了回车键");
                    String source2 = searchEdit.getText().toString();
                    Pattern p = Pattern.compile(matchSpcial);
                    Matcher m = p.matcher(source2);
                    Log.i("搜索应用", "source2 =" + source2);

                    if (m.find()) {
                        AppUtils.showToast(context, getString(R.string.action_emjio), false);
                    } else {
                        hideKeyboard(context, textView);//隐藏虚拟键盘
                        // Old results are cleared and the tip shown before the request, so the
                        // list is empty until the reply arrives.
                        adapter.clearItems();
                        Logger.logInfo("搜索应用", "searchAdapter.getItemCount()=" + adapter.getItemCount());
                        adapter.notifyDataSetChanged();
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(R.string.search_done);
                        searchRemote(source2);
                    }
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });
        setInputFilter(searchEdit);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the keyboard action, the button ignores an empty box and sends nothing.
                if (searchEdit.getText().toString().equals("") ) {
                    return;
                }
                String matchSpcial = "[ `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“'。，、？]";

                String source2 = searchEdit.getText().toString();
                Pattern p = Pattern.compile(matchSpcial);
                Matcher m = p.matcher(source2);
                Log.i("搜索应用", "source2 =" + source2);

                // Same punctuation and space check as the keyboard action; a match leaves the
                // current results on screen.
                if (m.find()) {
                    AppUtils.showToast(context, getString(R.string.action_emjio), false);
                } else {
                    Logger.logInfo("搜索应用", "点击搜索按钮");
                    hideKeyboard(context, view);//隐藏虚拟键盘
                    adapter.clearItems();
                    Logger.logInfo("搜索应用", "searchAdapter.getItemCount()=" + adapter.getItemCount());
                    adapter.notifyDataSetChanged();
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.search_done);
                    searchRemote(source2);
                }
            }
        });

        // 初始化控件
        // 加载搜索结果列表
        recyclerView = findViewById(R.id.search_list);
        adapter = new HomeRecyclerAdapter(appContext);
        adapter.setShowThumbs(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setAdapter(adapter);
        // The list uses the default load-more footer, while pull-to-refresh and load-more on the
        // refresh layout are turned off below.
        recyclerView.useDefaultLoadMore();

        refreshLayout = findViewById(R.id.refreshLayout);
        backButton = findViewById(R.id.back_button);
        backButton.setOnTouchListener(new ScaleTouechListener());
        backButton.setOnClickListener(v-> V2SearchAppsActivity.this.onBackButtonClick(v));
        scrollView = findViewById(R.id.scrollview);
        TitleBar titleBar = findViewById(R.id.title);
        emptyImage = findViewById(R.id.close_image);
        barView = findViewById(R.id.barview_custom);
        titleView = findViewById(R.id.title_text);
        emptyImage.setOnTouchListener(new ScaleTouechListener());
        emptyImage.setOnClickListener(v-> V2SearchAppsActivity.this.onCloseButtonClick(v));

        refreshLayout.setReboundDuration(2000);
        // With refresh and load-more disabled but overscroll drag enabled, the layout only gives a
        // rebound effect, lasting 2000 ms.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x128));
        refreshLayout.setRefreshHeader(header);

        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x128));
        refreshLayout.setRefreshFooter(footer);

        // The scroll view is handed over on both layouts, before the circle-layout branch.
        knobEncoder.setScrollView(scrollView);
        if(MyApplication.getInstance().isCircleUser()) {
            MyV scrollProgressView = findViewById(R.id.scroll_progressview);
            AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
            LinearLayout searchTipLayout = findViewById(R.id.search_tip_layout);

            scrollProgressView.setIsEncoder(false);
            scrollProgressView.setActivity(this);
            scrollProgressView.setCount(1);
            // The listener stays registered and runs before every draw; it only does work when the
            // tip layout's height changes.
            searchTipLayout.getViewTreeObserver().addOnPreDrawListener(()-> {
                return adjustScrollHeight(searchTipLayout, scrollProgressView);
            });

            // Any touch on the scroll view turns off encoder mode in the progress view; returning
            // false lets the scroll view still handle the touch.
            scrollView.setOnTouchListener((v, event)-> {
                if (scrollProgressView != null) {
                    scrollProgressView.setIsEncoder(false);
                }
                return false;
            });

            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if(scrollProgressView != null) {
                        // Each scroll offset is passed to the progress view so its indicator
                        // follows the scroll position.
                        scrollProgressView.setScrollViewMYscroll(scrollY);
                    }
                }
            });
        } else {
            // The non-circle layout hands the scroll view and refresh layout to the bar view
            // instead.
            barView.setNsvView(this.scrollView);
            barView.setSmartRefreshView(this.refreshLayout);
        }
    }

    @Override
    public void onSuccess(int method, Object result) {
        // Methods 7 and 17 are treated as buy-status replies: status "0" starts the download for
        // currentMap, and any other status opens the account page for that row.
        if (method == 7 || method == 17) {
            HashMap<String, Object> buyStateStatus = (HashMap<String, Object>) result;
            if ("0".equals((String) buyStateStatus.get("status"))) {
                addDownloadTask(currentMap);
            } else {
                //购买入口
                Intent intent = new Intent(V2SearchAppsActivity.this, V2AccountActivity.class);
                intent.putExtra("product_id", (String) currentMap.get("appid"));
                intent.putExtra("product_name", (String) currentMap.get("name"));
                intent.putExtra("product_price", (String) currentMap.get("price"));
                startActivity(intent);
                AppUtils.showCustomToast(V2SearchAppsActivity.this.getApplicationContext(), getString(R.string.account_confirm_continue));
                AnalyticsEvents.reportPayPage(V2SearchAppsActivity.this, getString(R.string.app_detail));
            }
        }
        Logger.logInfo("搜索应用", "获取成功");
        Logger.logInfo("搜索应用","method=" + method);
        // A buy reply is also a map, so it makes the list visible and then leaves at the method
        // check below without dismissing the loading dialog.
        if (result instanceof HashMap) {
            recyclerView.setVisibility(View.VISIBLE);
            // 只处理搜索结果
            if (method != 14) {
                return;
            }
            HashMap<String, Object> appItems = (HashMap<String, Object>) result;
            Logger.logInfo("搜索应用", "result="+appItems);

            ArrayList<HashMap<String, Object>> appList = (ArrayList<HashMap<String, Object>>) appItems.get("product_list");
            // A reply without "product_list" shows the empty-result tip and hides the title and
            // close image.
            if(appList == null) {
                recyclerView.setVisibility(View.GONE);
                setListLoading(false);
                titleView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.search_empty_tip);
                loadingDialog.dismiss();
                return;
            }
            for(HashMap<String, Object> map : appList) {
                String packageName = (String) map.get("packagename");
                // Each row gets app_status: installed apps with an upgrade record whose pid equals
                // the row's appid become "update", other installed apps "installed", and the rest
                // "uninstalled". For example, appid "42" with a record pid "42" gives "update".
                boolean isAppInstalled = installedPackages.contains(packageName);
                if (isAppInstalled) {
                    // 判断是否可更新,升级记录,安装记录
                    for (String key : upgradeMap.keySet()) {
                        // 查询
                        if (Integer.parseInt(upgradeMap.get(key).pid) == Integer.parseInt((String)map.get("appid"))) {
                            map.put("app_status", "update");
                            break;
                        }
                    }
                    // A status already present in the reply map is kept as it is.
                    if (!map.containsKey("app_status")) {
                        map.put("app_status", "installed");
                    }
                } else {
                    map.put("app_status", "uninstalled");
                }
                // Every row first gets a default APK path under external storage, named after its
                // package; a matching download record below may replace it.
                String fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market"
                        + File.separator + map.get("packagename") + ".apk";
                map.put("filePath", fileLocation);
            }
            if(downloadFiles != null) {
                for(int i=0; i<downloadFiles.size(); i++) {
                    for(HashMap<String, Object> map : appList) {
                        // Download records are matched to rows by appid; each record fills only
                        // the first matching row and overrides its status, path, URL, MD5, version
                        // and size.
                        if(((String)map.get("appid")).equals(downloadFiles.get(i).getId())) {
                            map.put("downloadStatus", downloadFiles.get(i).getDownloadStatus());
                            String path = downloadFiles.get(i).getFilePath();
                            if (path!=null) {
                                map.put("filePath", path);
                            }

                            map.put("download_url", downloadFiles.get(i).getDownloadUrl());
                            // Progress comes from the record with the same formula as
                            // downloadReceiver, so a record at 512 of 2048 bytes shows 25.
                            int progress = (int) ((float) (downloadFiles.get(i).getDownloadLocation() * 1.0 / downloadFiles.get(i).getSize()) * 100.0F);
                            map.put("progress", progress);
                            map.put("filemd5", downloadFiles.get(i).getFileMD5());
                            map.put("version_code", downloadFiles.get(i).getVersion());
                            map.put("size", downloadFiles.get(i).getSize());
                            break;
                        }
                    }
                }
            }
            // The merged maps replace the adapter's items, and the download and install paths
            // later read these same maps.
            adapter.setItems(appList);
        } else {
            // A reply that is not a map gets the same empty-result view as a missing product list.
            recyclerView.setVisibility(View.GONE);
            setListLoading(false);
            titleView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.search_empty_tip);
        }
        // Reached on both the list path and the non-map path, closing the dialog opened in
        // onCreate.
        loadingDialog.dismiss();
    }

    @Override
    public void onError(int method, int statusCode) {
        Logger.logInfo("搜索应用","获取失败");
        titleView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.tips_net_error);
        setListLoading(false);
        loadingDialog.dismiss();
    }

    @Override
    public void checkBuy2(final String itemId, final BaseActivity.BuyCheckCallback callback) {
        // The charge check runs on the main thread, and the callback runs there too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + itemId + ",userid=" + MyApplication.getInstance().getWatchUserId()+","+getPackageName());
                String result = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), itemId, getPackageName());
                // An empty reply calls no callback, so the tap neither downloads nor opens the
                // account page.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + result);
                        JSONObject data = new JSONObject(result);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + data.toString());
                        // Only result 1 passes the "activate" value on as the order value; any
                        // other result, and any JSON error, reports 0, which the caller treats as
                        // not bought.
                        if (data.getInt("result") == 1) {
                            if(callback != null) {
                                callback.onBuyChecked(data.getInt("activate"), itemId);
                            }
                        } else {
                            if(callback != null) {
                                callback.onBuyChecked(0, itemId);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if(callback != null) {
                            callback.onBuyChecked(0, itemId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the row map as its parameter, so the buy path can pass currentMap while the free path
     * passes the tapped row; it needs the same numeric appid and Long size as
     * onDownloadButtonClick.
     */
    public final void addDownloadTask(HashMap<String, Object> currentMap) {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
        long id = Long.parseLong((String) currentMap.get("appid"));
        String url = (String) currentMap.get("download_url");
        String path = (String) currentMap.get("filePath");
        String packageName = (String) currentMap.get("packagename");
        String md5 = (String) currentMap.get("filemd5");
        String version = (String) currentMap.get("version_code");
        long fileSize = (Long) currentMap.get("size");
        String fileName = (String) currentMap.get("name");
        // The task's action string is the one downloadReceiver listens for, which is how progress
        // for this task reaches the list.
        downloadManager.addTask(id, url, new File(path), "download_helper_download_action", packageName, version, md5, fileName, fileSize);
        downloadManager.submit(this);
        AnalyticsEvents.reportDownloadStart(context, (String) currentMap.get("name"));
        // The activity is given as reply target, so this report's reply also passes through
        // onSuccess.
        MarketApi.reportDownload(context, (String) currentMap.get("appid"), (String) currentMap.get("packagename"), this);

        // Each started download also shows dialog type 2 and reports the download-page event.
        reportDownloadPage();
    }

    public final void reportDownloadPage() {
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(this, "下载页", "" + MyApplication.getInstance().getWatchUserId());
    }

    @Override
    public boolean isWalletInstalled() {
        return PackageUtils.isPackageInstalled(this, "com.jx.wallet");
    }

}

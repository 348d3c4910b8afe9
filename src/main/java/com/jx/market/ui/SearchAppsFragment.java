/*
 * Shows app search results for a keyword given at creation, and lets the user open, buy, download,
 * pause, resume or install each listed app. initData needs the context and views set by initView:
 * it registers two broadcast receivers, reads installed packages, upgrade records and saved
 * download tasks, then starts the first search with the keyword from the arguments. Search results
 * arrive in onSuccess, where each item map gets an install status and a target apk path and is
 * merged with any saved download task before going to the adapter. These item maps are shared,
 * mutable state: the button handlers read their keys, and the download and package broadcasts
 * rewrite status and progress in place, then refresh rows. Tapping a row slides a detail fragment
 * in over a blurred, shrunken list, and a RefreshEvent from the event bus slides it back out.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.tu.loadingdialog.LoadingDailog;
import com.hjq.shape.view.ShapeButton;
import com.jx.chargelib.Charge;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.ui.dialog.MessageInputDialog;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yaoxiaowen.download.FileInfo;

import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.Logger;
import app.device.PackageUtils;
import app.jx.market.ui.event.RefreshEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.center.blurview.ShapeBlurView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppsFragment extends BaseFragment implements ApiAsyncTask.ApiCallback {

    /**
     * Shared by the open-detail and close-detail animations so that the shrink, the fade and the
     * slide run in step.
     */
    public static final int ANIMATION_DURATION_MS = 600;

    public BarView barView;

    public HomeRecyclerAdapter searchAdapter;

    public SwipeMenuRecyclerView appRecyclerView;

    /**
     * 下载
     */
    public DownloadController downloadManager;
    public Context context;
    /**
     * 打开的存储应用已安装的包名
     */
    public List<String> installedPackageNames;

    public ShapeButton searchButton;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public ArrayList<FileInfo> downloadTasks;
    public TextView titleTextView;
    public TextView emptyTipView;
    public ShapeBlurView blurView;
    public FrameLayout detailContainer;
    public EditText searchEditText;
    public String searchKeyword = "";
    public DownloadInfoDao downloadInfoDao;
    /**
     * Upgrade records loaded in loadInstalledState; onSuccess compares each value's pid with an
     * item's appid to mark that item as "update".
     */
    public HashMap<String, UpgradeInfo> upgradeInfos;
    /**
     * The item last acted on by a download button; onSuccess reads it when a purchase response
     * arrives, so it must be set before any buy request is sent.
     */
    public HashMap<String, Object> currentItem;

    /**
     * Keeps the visible result list in line with package installs and removals made outside this
     * screen, such as installs started from the download button.
     */
    public BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment is detached or the activity is
            // closing; returning early keeps the handlers below from touching views or the session
            // then.
            if (isDetached() || getActivity() == null ||
                    getActivity().isFinishing()) {
                return;
            }

            String action = intent.getAction();
            // The filter registers the "package" data scheme, so the scheme-specific part of the
            // data URI is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logInfo("换断网下载", "packageName="+packageName);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                List<HashMap<String, Object>> items = searchAdapter.getItems();
                HashMap<String, Object> item;
                // Finds the first listed item for the package; only that item is updated, and the
                // loop stops there.
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    final String packageName1 = (String) item.get("packagename");
                    if (packageName.equals(packageName1)) {
                        item.put("downloadStatus", 3);
                        item.put("app_status", "installed");
                        // Takes the child at the item's adapter index and updates its button
                        // directly, as well as the map, so the row changes without a full rebind.
                        View childView = appRecyclerView.getChildAt(i);
                        final IosDownButton progressButton = childView.findViewById(R.id.download_button);
                        progressButton.setState(3);
                        progressButton.setButtonText(getString(R.string.installed));
                        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                        // After a successful install, the package is no longer waiting to be
                        // installed.
                        session.getPendingInstalls().remove(packageName);

                        // A replacing install is an upgrade, so the pending upgrade count goes
                        // down by one and the stored upgrade record is dropped. A fresh install is
                        // added to the session's installed list instead.
                        if (isReplacing) {
                            session.setUpgradeCount(session.getUpgradeCount() - 1);
                            AppInstallRecords.removeUpgradeRecord(getContext(), packageName);
                        } else {
                            session.addInstalledApp(packageName);
                        }
                        Logger.logInfo("换断网下载", "安装完成后进行删除安装包");
                        session.getPendingInstalls().remove(packageName1);
                        // This must come after addInstalledApp: deleteInstalledApkFile only
                        // deletes when the package is already in the session's installed list.
                        deleteInstalledApkFile(packageName);
                        removeAddedApk(packageName);
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                List<HashMap<String, Object>> items = searchAdapter.getItems();
                HashMap<String, Object> item;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    final String packageName1 = (String) item.get("packagename");
                    if (packageName.equals(packageName1)) {
                        // Status 0 and "uninstalled" put the row back to its first download state,
                        // so the next tap on the button starts a new download.
                        item.put("downloadStatus", 0);
                        item.put("app_status", "uninstalled");
                        View childView = appRecyclerView.getChildAt(i);
                        final IosDownButton progressButton = childView.findViewById(R.id.download_button);
                        progressButton.setState(0);
                        progressButton.setStart();
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // A replaced package counts as upgraded, so its upgrade record is removed.
                AppInstallRecords.removeUpgradeRecord(SearchAppsFragment.this.context, packageName);
            }
        }
    };


    /**
     * The search button does not search by itself; it opens a text input dialog through
     * openDrawer.
     */
    private void onSearchClick(View view) {
        openDrawer();
    }


    /**
     * Linked to the activity's about icon in onShown; it scrolls the results back to the top.
     */
    private void onNavButtonClick(View view) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * The keyword is stored under "content", and showSearchKeyword reads it back. A fragment
     * created any other way has no arguments, and the first search would then fail.
     */
    public static SearchAppsFragment newInstance(String content) {
        SearchAppsFragment fragment = new SearchAppsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 下载应用完成后，会在数据库里面添加代表此apk下载信息的记录，需要删除
     */
    public final void removeAddedApk(String APKName) {
        // Looks for the first stored download record with this package name, deletes that record
        // and then the file at its saved path. Nothing happens when the DAO has not been created
        // yet or when no record matches.
        if (downloadInfoDao == null) {
            return;
        }
        List<FileInfo> fileInfos = downloadInfoDao.queryAll();

        for (FileInfo fileInfo : fileInfos) {
            if (APKName.equals(fileInfo.getPackageName())) {
                Logger.logInfo("zt", "removeAddApk fileInfo=" + fileInfo.toString());
                downloadInfoDao.delete(fileInfo.getId());
                String filePath = fileInfo.getFilePath();
                File apkFile = new File(filePath);
                if (apkFile.exists()) {
                    Logger.logInfo("zt", "removeAddApk filePath=" + filePath);
                    apkFile.delete();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the event bus holds no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        // unregisterReceiver throws when a receiver is not registered, for example if initData
        // never ran; the exception is caught and logged so onDestroy still finishes.
        try {
            unregisterReceivers();
        } catch (Exception e) {
            Logger.logWarningWithThrowable("UnregisterReceiver", "Already unregistered", e);
        }
    }

    /**
     * Sends the search request with this fragment as callback, so results come back through
     * onSuccess or onError. The search is also reported for analytics.
     */
    public final void loadSearchResults(String searchKeyword) {
        MarketApi.searchApp(context, this, null, searchKeyword);
        AnalyticsEvents.reportSearchApp(context, searchKeyword);
    }


    /**
     * Needs the host to be MainActivity; the cast fails in any other activity.
     */
    public final void openDrawer() {
        MainActivity mainActivity = (MainActivity) getActivity();
        new MessageInputDialog(mainActivity).show();
    }


    /**
     * The filter runs on every edit. Returning "" drops the whole inserted chunk when any
     * character matches, so pasting "ab" followed by a matching symbol inserts nothing. Returning
     * null keeps the input as typed. setFilters replaces every filter already on the field,
     * including any set in the layout.
     */
    public void setEmojiFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Matches characters in the listed surrogate-pair blocks and in the symbol block;
                // the pattern is compiled again on each edit.
                Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);
                Log.i("搜索应用", "source =" + source);
                if (emojiMatcher.find()) {
                    AppUtils.showToast(context, getString(R.string.not_enter_emoji), false);
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{emojiFilter});
    }


    /**
     * Hands the scroll view to the activity's knob encoder so knob turns scroll the results. A
     * dispatched knob event turns the bar view green; the other two callbacks ignore their events.
     * It runs each time the fragment is shown or unhidden, so the encoder always points at this
     * screen.
     */
    public final void bindKnobEncoder() {
        MainActivity activity = (MainActivity) getActivity();
        KnobEventEncoder encoder = activity.getKnobEncoder();
        encoder.setScrollView(scrollView);
        encoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void onScrollEvent(int deltaY) {

            }

            @Override
            public void overScrollEvent(int direction, float speed) {
            }

            @Override
            public void dispatchEvent(int direction, long duration, float[] speeds) {
                barView.setGreenColor(true);
            }
        });
    }

    public final void setLoadingVisible(boolean visible) {
    }

    /**
     * The encoder is shared with other screens, so it is bound to this screen again when the
     * fragment comes back into view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindKnobEncoder();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_apps;
    }

    /**
     * Uses context, which initView sets, and loadInstalledState ends by calling showSearchKeyword,
     * which writes to titleTextView; initView has to run first.
     */
    @Override
    public void initData() {
        downloadManager = DownloadController.getInstance();
        downloadInfoDao = new DownloadInfoDao(context);
        downloadTasks = new ArrayList<>();
        registerReceivers();
        loadInstalledState();

    }

    @Override
    public void initView() {
        context = getContext();
        searchEditText = findView(R.id.search_edit);
        emptyTipView = findView(R.id.search_error_content);

        // Only the keyboard's search action is handled. The text is checked against the same
        // character class as the delete icon handler, then the old results are cleared before a
        // new request is sent.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.logInfo("搜索应用xu", "输入了回车键");
                    final String s = searchEditText.getText().toString();

                    // The class includes a space, so "hello world" is rejected with a toast and no
                    // search runs.
                    Pattern p = Pattern.compile("[ `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“'。，、？]");
                    Matcher m = p.matcher(s);
                    Log.i("搜索应用", "source2 =" + s);
                    if (m.find()) {
                        AppUtils.showToast(context, getString(R.string.not_enter_emoji), false);
                        return false;
                    }
                    hideKeyboard(context, view);
                    searchAdapter.clearItems();
                    Logger.logInfo("搜索应用", "searchAdapter.getItemCount()=" + searchAdapter.getItemCount());
                    searchAdapter.notifyDataSetChanged();
                    // Non-empty text updates the title and starts the search, and returning true
                    // consumes the action. Empty text leaves the list cleared and shows the
                    // "please enter" prompt.
                    if (!TextUtils.isEmpty(s)) {
                        titleTextView.setText("”" + s + "”" + getString(R.string.title_tip));
                        loadSearchResults(s);
                        return true;
                    }
                    emptyTipView.setVisibility(View.VISIBLE);
                    emptyTipView.setText(R.string.please_enter_search);
                }
                return false;
            }
        });

        setEmojiFilter(searchEditText);
        final View deleteView = findView(R.id.delete_icon);
        // Does nothing on empty text or text with a listed symbol. Otherwise it hides the
        // keyboard, clears the results and shows the prompt; the text in the field is left as it
        // is.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText.getText().toString().equals("")) {
                    return;
                }
                final String s = searchEditText.getText().toString();
                Pattern p = Pattern.compile("[ `~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“'。，、？]");
                Matcher m = p.matcher(s);
                Log.i("搜索应用", "source2 =" + s);
                if (m.find()) {
                    AppUtils.showToast(context, getString(R.string.not_enter_emoji), false);
                    return;
                }
                Logger.logInfo("搜索应用", "点击搜索按钮");
                hideKeyboard(context, v);
                searchAdapter.clearItems();
                Logger.logInfo("搜索应用", "searchAdapter.getItemCount()=" + searchAdapter.getItemCount());
                searchAdapter.notifyDataSetChanged();
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText(R.string.please_enter_search);
            }
        });

        appRecyclerView = findView(R.id.search_rv);
        searchAdapter = new HomeRecyclerAdapter(context);
        searchAdapter.setShowThumbs(true);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        appRecyclerView.setAdapter(searchAdapter);
        // Lets the list use its default load-more behaviour; refreshLayout below has both refresh
        // and load-more turned off.
        appRecyclerView.useDefaultLoadMore();

        refreshLayout = findView(R.id.refresh_layout);

        searchButton = findView(R.id.search_button);
        searchButton.setOnTouchListener(new ScaleTouechListener());
        searchButton.setOnClickListener(this::onSearchClick);
        scrollView = findView(R.id.scroll_view);
        barView = findView(R.id.bar_view);

        titleTextView = findView(R.id.result_title);

        // Pull to refresh and load more are both off, but over-scroll drag stays on, so the layout
        // only gives the bounce; the long rebound time slows the spring-back.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);


        //使用经典刷新风格
        ClassicsHeader header = new ClassicsHeader(getContext());
        // The header and footer title size comes from a dimension resource converted to pixels, so
        // it is set in pixel units.
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x80));
        refreshLayout.setRefreshHeader(header);//设置顶部

        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x80));
        refreshLayout.setRefreshFooter(footer);//设置底部

        // The bar view gets both scroll containers, so it can follow the position of the nested
        // scroll view and of the refresh layout.
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);


        blurView = findView(R.id.blur_view);
        detailContainer = findView(R.id.detail_container);
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        // Moves the detail container one screen width to the right, off screen, so
        // showProductDetail can slide it in from there to 0.
        detailContainer.animate().translationX(screenWidth).start();


        setItemListener();
    }


    /**
     * Checks a fixed package name; handleDownloadButton uses the result to choose between the
     * on-device purchase check and web payment.
     */
    @Override
    public boolean isWalletInstalled() {
        return PackageUtils.isPackageInstalled(context, "com.jx.wallet");
    }

    /**
     * Runs each time the fragment is shown. It binds the knob encoder and points the activity's
     * shared about icon at this fragment's scroll-to-top handler.
     */
    @Override
    public void onShown(boolean isFirstResumed) {
        super.onShown(isFirstResumed);
        bindKnobEncoder();
        MainActivity activity = (MainActivity) getActivity();
        activity.getAboutIcon().setOnClickListener(this::onNavButtonClick);
    }

    /**
     * Handles failure of any request sent with this fragment as callback, not only searches: it
     * always hides the title and shows the network error text.
     */
    @Override
    public void onError(int method, int error) {
        Logger.logInfo("搜索应用", "获取失败");
        titleTextView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setText(R.string.search_net_notconnect);
        setLoadingVisible(false);
        loadingDialog.dismiss();
    }

    /**
     * The method number says which request answered. Responses 7 and 17 carry a status map for a
     * purchase of currentItem, and 14 carries search results.
     */
    @Override
    public void onSuccess(int method, Object result) {
        if (method == 7 || method == 17) {
            HashMap<String, String> data = (HashMap<String, String>) result;
            String status = data.get("status");
            // Status "0" starts the download for the item the purchase was made for. Any other
            // status opens the recharge dialog with that item's id, name and price.
            if ("0".equals(status)) {
                startDownloadTask(currentItem);
            } else {
                //显示账号充值弹窗
                final V2AccountDialog v2AccountDialog = new V2AccountDialog(getContext(), (String) currentItem.get("appid"), (String) currentItem.get("name"), (String) currentItem.get("price"));
                v2AccountDialog.show();
                AppUtils.showCustomToast(context, getString(R.string.account_recharge));
            }
        }

        if (method == 14) {
            Logger.logInfo("搜索应用", "获取成功");
            Logger.logInfo("搜索应用", "method=" + method);

            // A map result is a search reply. The branch with a product list fills the adapter; a
            // missing list, or a result that is not a map, shows the "no app" text instead.
            if (result instanceof HashMap) {
                appRecyclerView.setVisibility(View.VISIBLE);
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                Logger.logInfo("搜索应用", "result=" + map);
                ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) map
                        .get("product_list");
                if (items == null) {
                    appRecyclerView.setVisibility(View.GONE);
                    setLoadingVisible(false);
                    titleTextView.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    emptyTipView.setText(R.string.no_app);
                    loadingDialog.dismiss();
                    return;
                }
                for (HashMap<String, Object> item : items) {
                    final String packageName = (String) item.get("packagename");
                    // An installed package becomes "update" when an upgrade record's pid, parsed
                    // as an int, equals the item's appid, and "installed" otherwise. Both values
                    // have to be numeric strings, or parseInt throws.
                    if (installedPackageNames.contains(packageName)) {
                        for (String key : upgradeInfos.keySet()) {
                            int pid = Integer.parseInt(upgradeInfos.get(key).pid);
                            int appId = Integer.parseInt((String) item.get("appid"));
                            if (pid == appId) {
                                item.put("app_status", "update");
                                break;
                            }
                        }
                        if (!item.containsKey("app_status")) {
                            item.put("app_status", "installed");
                        }
                    } else {
                        item.put("app_status", "uninstalled");
                    }
                    // The apk name is the last path segment of the package name, so
                    // "com.example.app" gives <external storage>/jx/market/com.example.app.apk. A
                    // null package name becomes "null".
                    String apkFileName = new File(String.valueOf(packageName)).getName();
                    item.put("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx/market" + File.separator + apkFileName + ".apk");
                }

                //正在下载的
                if (downloadTasks != null) {
                    // Saved download tasks overwrite status, path, url, progress, md5, version and
                    // size on the item with the same appid, so rows for unfinished downloads come
                    // back in their last state.
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        for (HashMap<String, Object> map1 : items) {
                            String id = (String) map1.get("appid");
                            if (id.equals(downloadTasks.get(i).getId())) {
                                map1.put("downloadStatus", downloadTasks.get(i).getDownloadStatus());
                                String filePath = downloadTasks.get(i).getFilePath();
                                if (filePath != null) {
                                    map1.put("filePath", filePath);
                                }
                                map1.put("download_url", downloadTasks.get(i).getDownloadUrl());
                                // Progress is bytes done over total size, as a percent cut to an
                                // int: 512 of 2048 bytes gives 0.25 and then 25.
                                int progress = (int) (Float.parseFloat((float) (downloadTasks.get(i).getDownloadLocation() * 1.0 / downloadTasks.get(i).getSize()) + "") * 100);
                                map1.put("progress", progress);
                                map1.put("filemd5", downloadTasks.get(i).getFileMD5());
                                map1.put("version_code", downloadTasks.get(i).getVersion());
                                map1.put("size", downloadTasks.get(i).getSize());
                                break;
                            }
                        }

                    }

                }


                // Replaces the adapter's items with the list that was just marked up; the search
                // button and empty text are hidden only when a list came back.
                searchAdapter.setItems(items);
                searchButton.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);

            } else {
                appRecyclerView.setVisibility(View.GONE);
                setLoadingVisible(false);
                titleTextView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText(R.string.no_app);
            }
            loadingDialog.dismiss();
        }
    }


    /**
     * The check runs through runOnUiThread, so it runs on the main thread. A "result" of 1 passes
     * the "activate" value to the callback, any other result or bad JSON passes 0, and an empty
     * reply never calls the callback.
     */
    public void checkPurchase(final String buyItem, BaseActivity.BuyCheckCallback callback) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugMessage("zf", "CheckBuyData buyitem :" + buyItem + ",userid="
                        + MyApplication.getInstance().getWatchUserId() + "," + context.getPackageName());
                String checkResult = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(),
                        buyItem, context.getPackageName());
                if (!TextUtils.isEmpty(checkResult)) {
                    JSONObject checkdata;
                    try {
                        Logger.logDebugMessage("zf", "CheckBuyData result:" + checkResult);
                        checkdata = new JSONObject(checkResult);
                        Logger.logDebugMessage("zf", "CheckBuyData:" + checkdata.toString());

                        int result = checkdata.getInt("result");
                        if (1 == result) {
                            if (callback != null)
                                callback.onBuyChecked(checkdata.getInt("activate"), buyItem);
                        } else {
                            if (callback != null) callback.onBuyChecked(0, buyItem);
                        }
                    } catch (JSONException e) {
                        Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
                        if (callback != null) callback.onBuyChecked(0, buyItem);
                    }
                }
            }
        });

    }


    /**
     * 安装完成后删除apk
     */
    public final void deleteInstalledApkFile(String APKName) {
        // Does something only if the package is in the session's installed list. It then deletes
        // the first download record for the package and the apk at the fixed market path built
        // from the package name.
        Logger.logInfo("安装回调", "APKName=" + APKName);
        ArrayList<String> installedApps = session.getInstalledApps();

        Logger.logInfo("安装回调", "安装完成后获取安装的所有应用" + session.getInstalledApps());
        String APKPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jx" + File.separator + "market" + File.separator + APKName + ".apk";
        Logger.logInfo("安装回调", "APKPath=" + APKPath);

        // The loop goes on after a match, so a package listed twice in the session repeats the
        // delete, which finds nothing the second time.
        if (installedApps != null) {
            for (String installedApp : installedApps) {
                if (APKName.equals(installedApp)) {
                    DownloadInfoDao dao = new DownloadInfoDao(getContext());
                    ArrayList<FileInfo> readInfoList = null;
                    readInfoList = dao.queryAll();
                    Logger.logInfo("安装回调", "readInfoList=" + readInfoList);
                    if (readInfoList != null) {
                        for (FileInfo fileInfo : readInfoList) {
                            if (APKName.equals(fileInfo.getPackageName())) {
                                Logger.logInfo("安装回调", "删除数据库中记录");
                                dao.delete(fileInfo.getId());


                                break;
                            }
                        }
                    }
                    File apkFile = new File(APKPath);
                    if (apkFile.exists()) {
                        Logger.logInfo("安装回调", "file=" + apkFile);
                        apkFile.delete();
                    }
                }
            }
        }
    }


    /**
     * The window token of the passed view tells the input method manager which window's keyboard
     * to hide.
     */
    public void hideKeyboard(Context context, View view) {
        Logger.logInfo("搜索应用", "开始隐藏输入法");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Reverses showProductDetail: the list returns to full size and full opacity, the blur layer
     * is hidden once that animation ends, and the detail container slides back off to the right.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        // 恢复 refreshLayout 的缩放和透明度
        refreshLayout.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        blurView.setVisibility(View.GONE);
                    }
                })
                .start();

        // 缓慢移动 FrameLayout 到屏幕右侧之外
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
        detailContainer.animate()
                .translationX(screenWidth)
                .setDuration(ANIMATION_DURATION_MS)
                .start();
    }

    /**
     * Reads the keyword stored by newInstance, puts it in quotes at the start of the title, and
     * runs the first search; it expects the arguments bundle to be present.
     */
    public final void showSearchKeyword() {
        Bundle argument = getArguments();
        String searchKeyword = argument.getString("content");
        String titleTip = "”" + searchKeyword + "”" + getString(R.string.title_tip);
        titleTextView.setText(titleTip);
        loadSearchResults(searchKeyword);
    }


    /**
     * 加载安装状态
     */
    public final void loadInstalledState() {
        // Builds the installed package list, loads upgrade records, and reloads saved download
        // tasks, then runs the search again, so onSuccess marks up the results against fresh
        // state. It also runs when an install fails.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packInfos;
        // On API level 30 and above the packages are asked for with GET_META_DATA; older levels
        // pass no flags. Only the package names are kept.
        if (Build.VERSION.SDK_INT >= 30) {
            packInfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        } else {
            packInfos = pm.getInstalledPackages(0);
        }
        installedPackageNames = new ArrayList<>();
        if (packInfos != null) {
            for (int i = 0; i < packInfos.size(); i++) {
                String packName = packInfos.get(i).packageName;
                installedPackageNames.add(packName);
            }
        }

        upgradeInfos = AppInstallRecords.getUpgradeInfos(context);


        //删除已安装过的
        downloadTasks = downloadInfoDao.queryAll();
        // Drops saved tasks whose package is installed at the same version code as the task, so a
        // finished install does not show as a download. Each task's version has to parse as an
        // int.
        if (downloadTasks != null) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                PackageInfo info = null;
                try {
                    info = context.getPackageManager().getPackageInfo(downloadTasks.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (info != null && info.versionCode == Integer.parseInt(downloadTasks.get(i).getVersion())) {
                    // Stepping the index back after a removal keeps the next task from being
                    // skipped: with tasks [A, B] and A removed at index 0, i goes to -1 and the
                    // loop checks B at 0.
                    downloadTasks.remove(i);
                    i--;
                }
            }
        }

        showSearchKeyword();
    }


    /**
     * Row taps open the detail view, with ClickGuard dropping taps that come too close together.
     * The download button either opens an installed app, installs a finished download, or passes
     * the item to handleDownloadButton.
     */
    public final void setItemListener() {
        searchAdapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> item) {
                Logger.logInfo("搜索应用", "点击搜索列表的第"+(position+1)+"项");
                if (item != null) {
                    if (ClickGuard.isValidClick()) {
                        showProductDetail(item);
                    }
                }

            }

            @Override
            public void onDownload(IosDownButton progressButton, final HashMap<String, Object> item) {
                // Stored first, so a purchase reply that arrives later in onSuccess knows which
                // item it is for.
                currentItem = item;
                if ("installed".equals(item.get("app_status"))) {//已安装 打开应用
                    String packageName = (String) item.get("packagename");
                    // Forbidden packages are not launched; an alert with only a cancel button is
                    // shown instead.
                    if (MyApplication.getInstance().isPackageForbidden(packageName)) {
                        IosAlertDialog iosAlertDialog = new IosAlertDialog(context);
                        iosAlertDialog.builder();
                        iosAlertDialog.setCancelable(false);
                        iosAlertDialog.setTitle(getString(R.string.computer_security));
                        iosAlertDialog.setMessage(getString(R.string.employeephone_noopen));
                        iosAlertDialog.setNegativeButton(getString(R.string.cancel), view -> {
                        });
                        iosAlertDialog.show();
                        return;
                    }
                    // getLaunchIntentForPackage returns null for packages with no launcher
                    // activity; then nothing opens, but the start is still reported.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    AnalyticsEvents.reportStartApp(context, (String) item.get("packagename"), (String) item.get("name"));
                } else if (progressButton.getState() == 3) {
                    //安装 ,此处需要传递String类型名称字段给安装方法进行双重验证，这里先let为空字符串
                    if (item.containsKey("filePath") && item.get("filePath") != null) {
                        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(context);
                        loadBuilder.setMessage("Loading...");
                        loadBuilder.setCancelable(true);
                        loadBuilder.setCancelOutside(true);
                        LoadingDailog dialog = loadBuilder.create();
                        dialog.show();
                        File file = new File((String) item.get("filePath"));
                        if (isFileReadable(file)) {

                            String sign = FileDigest.md5Hex(file);
                            dialog.dismiss();
                            // A new single-thread executor per install; shutdown still lets the
                            // task already submitted finish, and then the thread ends.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(() -> {
                                AppUtils.installVerifiedApkChecked(context, file, sign, String.valueOf(item.get("filemd5")), "");
                            });
                            executorService.shutdown();
                            Log.d("TAG", "onDownLoadClick: " + file.getAbsolutePath());
                        } else {
                            AppUtils.showToast(context, getString(R.string.no_exist_dir), false);
                        }
                    }

                } else {
                    handleDownloadButton(progressButton,item);
                }
            }
        });
    }


    /**
     * Null, missing and unreadable files all return false, so callers can pass a file built from
     * any saved path.
     */
    public final boolean isFileReadable(File file) {
        return file != null && file.exists() && file.canRead();
    }

    /**
     * Registering here, not in a later lifecycle step, means RefreshEvent posts are received for
     * the whole life of the fragment until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    /**
     * Reads every download field from the item before checking the state, so in every state
     * "appid" and "price" must be numeric strings and "size" must hold a Long. Button state 0
     * starts or buys, 1 pauses, 2 resumes and 3 installs.
     */
    public final void handleDownloadButton(IosDownButton progressButton, HashMap<String, Object> item) {
        long mId = Long.parseLong((String) item.get("appid"));//文件id
        String mUrl = (String) item.get("download_url");//文件的url
        //简写的文件名称及下载位置
        String shortName = (String) item.get("packagename");
        String md5 = (String) item.get("filemd5");
        String version = (String) item.get("version_code");
        long size = (long) item.get("size");
        String name = (String) item.get("name");
        String path = (String) item.get("filePath");

        if (progressButton.getState() == 0) {
            //未下载 点击下载 开始

            int price = Integer.parseInt((String) item.get("price"));
            // A price of 0 downloads at once. A paid item with a watch user id above 0 goes to the
            // on-device check when the wallet package is installed, or else to web payment; with
            // no user id the older buy request is sent.
            if (price == 0) {
                startDownloadTask(item);
                AnalyticsEvents.reportCustomDownload(context, (String) item.get("packagename"), (String) item.get("name"), "start", "download_start");
            } else {
                //开始支付
                if (MyApplication.getInstance().getWatchUserId() > 0) {
                    if (isWalletInstalled()) {//手表钱包存在
                        checkPurchase((String) item.get("appid"), new BaseActivity.BuyCheckCallback() {
                            @Override
                            public void onBuyChecked(int result, Object buyItem) {
                                currentItem = item;

                                // Only an activation result of 1 starts the download; 0, from a
                                // failed or negative check, leaves the button as it is.
                                if (result == 1) {
                                    startDownloadTask(item);
                                }
                            }
                        });
                    } else {//跳转网页支付
                        MarketApi.buyAppV2(context, this, (String) item.get("price"),
                                (String) item.get("name"), (String) item.get("appid"), context.getPackageName());

                    }
                } else {
                    MarketApi.buyApp(context, this, (String) item.get("appid"));
                }
            }
        } else if (progressButton.getState() == 1) {
            //下载中 暂停
            DownloadController downloadController = downloadManager;
            // Pausing submits a pause task with the same id, url, file and metadata as the running
            // download, so the controller can find that task.
            downloadController.pauseTask(mId, mUrl, new File(path), "download_helper_download_action", shortName, version, md5, name, size);
            downloadController.submit(context);
            AnalyticsEvents.reportDownload(context, (String) item.get("packagename"), (String) item.get("name"), "pause");
        } else if (progressButton.getState() == 2) {
            //暂停 继续下载
            DownloadController downloadController = downloadManager;
            // Resuming adds the task again with the same id and file, so the download picks up the
            // same entry.
            downloadController.addTask(mId, mUrl, new File(path), "download_helper_download_action", shortName, version, md5, name, size);
            downloadController.submit(context);
            AnalyticsEvents.reportDownload(context, (String) item.get("packagename"), (String) item.get("name"), "resume");
        } else if (progressButton.getState() == 3) {
            //安装 ,此处需要传递String类型名称字段给安装方法进行双重验证，这里先let为空字符串
            if (item.get("filePath") != null) {
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(context);
                loadBuilder.setMessage("Loading...");
                loadBuilder.setCancelable(true);
                loadBuilder.setCancelOutside(true);
                LoadingDailog dialog = loadBuilder.create();
                dialog.show();
                // Unlike the row handler in setItemListener, the md5 here is computed on a
                // separate thread, and the install gets the item's md5 and name.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File((String) item.get("filePath"));
                        if (isFileReadable(file)) {

                            String sign = FileDigest.md5Hex(file);
                            dialog.dismiss();
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(() -> {
                                AppUtils.installVerifiedApkChecked(context, file, sign, md5, name);
                            });
                            executorService.shutdown();

                            Log.d("TAG", "onDownLoadClick: " + file.getAbsolutePath());
                        } else {
                            AppUtils.showToast(context, getString(R.string.no_exist_dir), false);
                        }
                    }
                }).start();
            }
            // Reported whenever the state is 3, even if the item has no file path.
            AnalyticsEvents.reportCustomDownload(context, (String) item.get("packagename"), (String) item.get("name"), "end", "download_end");
        }
    }

    /**
     * The package filter needs the "package" data scheme, or package broadcasts, which carry
     * package: URIs, would not match. The second receiver gets the download controller's progress
     * action and the install failure action.
     */
    public final void registerReceivers() {
        IntentFilter packageChangeFilter = new IntentFilter();
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageChangeFilter.addDataScheme("package");
        getContext().registerReceiver(packageChangeReceiver, packageChangeFilter);

        IntentFilter df = new IntentFilter();
        df.addAction("download_helper_download_action");
        df.addAction("install_fail_action");
        getContext().registerReceiver(downloadReceiver, df);
    }

    /**
     * Enqueues and submits the download using the item's saved file path, reports the start to
     * analytics and to the server with this fragment as callback, and finally calls
     * reportDownloadPage.
     */
    public final void startDownloadTask(HashMap<String, Object> item) {
        Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
        long mId = Long.parseLong((String) item.get("appid"));//文件id
        String mUrl = (String) item.get("download_url");//文件的url
        String path = (String) item.get("filePath");
        //简写的文件名称及下载位置
        String shortName = (String) item.get("packagename");
        String md5 = (String) item.get("filemd5");
        String version = (String) item.get("version_code");
        long size = (long) item.get("size");
        String name = (String) item.get("name");
        downloadManager.addTask(mId, mUrl, new File(path), "download_helper_download_action", shortName, version, md5, name, size);
        downloadManager.submit(context);
        AnalyticsEvents.reportDownloadStart(context, (String) item.get("name"));

        MarketApi.reportDownload(context, (String) item.get("appid"), (String) item.get("packagename"), this);

        reportDownloadPage();
    }

    /**
     * Applies progress broadcasts from the download controller to the matching result row, and
     * reloads install state when an install fails.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("任务列表", "进入广播回调");
            if (isDetached() || getActivity() == null ||
                    getActivity().isFinishing()) {
                return;
            }

            String action = intent.getAction();
            // Actions are compared with equals on constants, so a null action simply returns here.
            if (action == null) {
                // 记录警告或错误
                Logger.logWarning("mDifferentReceiver", "Received null action");
                return;
            }

            if ("download_helper_download_action".equals(action)) {
                try {
                    HomeRecyclerAdapter adapter = searchAdapter;
                    if (adapter == null) {
                        return;
                    }

                    List<HashMap<String, Object>> items = adapter.getItems();
                    if (items == null || items.isEmpty()) {
                        return;
                    }

                    HashMap<String, Object> item;

                    // Each FileInfo is stored in the intent under its appid, so every item looks
                    // up its own id; the first item whose package also matches is updated, and the
                    // loop stops.
                    for (int i = 0; i < items.size(); i++) {


                        item = items.get(i);
                        String id = (String) item.get("appid");
                        String packageName = (String) item.get("packagename");

                        FileInfo modelList = (FileInfo) intent.getSerializableExtra(id);
                        if (modelList != null) {
                            // 在这里处理下载信息，包含进度、状态等
                            Logger.logInfo("任务列表", "mFileInfo=" + modelList);
                            if (packageName.equals(modelList.getPackageName())) {
                                // Same percent as in onSuccess: bytes done over total size times
                                // 100, cut to an int.
                                int progress = (int) ((float) (modelList.getDownloadLocation() * 1.0 / modelList.getSize()) * 100);
                                item.put("downloadStatus", modelList.getDownloadStatus());
                                item.put("progress", progress);
                                // Passing a payload asks the adapter for a partial rebind of the
                                // row instead of a full rebind.
                                searchAdapter.notifyItemChanged(i, "1");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if ("install_fail_action".equals(action)) {
                // Rebuilds installed and download state and runs the search again, so the rows
                // show the failed install correctly.
                loadInstalledState();
            }

        }
    };

    /**
     * Both receivers were registered on the same context in registerReceivers; onDestroy wraps
     * this call because either unregister call throws if registration never happened.
     */
    public final void unregisterReceivers() {
        getContext().unregisterReceiver(packageChangeReceiver);
        getContext().unregisterReceiver(downloadReceiver);
    }

    /**
     * The detail fragment is a child fragment placed in detailContainer. The list shrinks to half
     * size and half opacity while the container slides from its off-screen position to 0.
     */
    public final void showProductDetail(HashMap<String, Object> item) {
        ((MainActivity) getActivity()).enterSearchDetails();
        blurView.setVisibility(View.VISIBLE);
        // 创建 ProductDetailFragment 的实例
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(item, 1);

        // 使用 FragmentTransaction 替换当前视图中的内容
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_container, fragment);
        transaction.commit();

        // 缩小并淡化 refreshLayout
        refreshLayout.animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(null)
                .start();

        // 缓慢移动 FrameLayout 到 X 轴 0 的位置
        detailContainer.animate()
                .translationX(0)
                .setDuration(ANIMATION_DURATION_MS)
                .start();
    }

    /**
     * Runs after each started download: it calls showLibaoDialog with 2 and reports the download
     * page with the current watch user id.
     */
    public final void reportDownloadPage() {
        showLibaoDialog(2);
        AnalyticsEvents.reportLibao(context,"下载页",""+MyApplication.getInstance().getWatchUserId());
    }
}

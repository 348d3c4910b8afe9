/*
 * Shows the recommended-apps screen: a banner header above a paged product list whose rows carry
 * an install status. Server replies arrive in onSuccess. Product lists go to SyncThread's looper,
 * which pulls out the list and next page and forwards them to messageHandler. There each row is
 * tagged "update", "installed" or "uninstalled" from installedPackageNames and upgradeInfos before
 * it is appended. The page field is shared by the load-more and pull-to-refresh listeners and the
 * reply handler, so each request asks for whatever page the last reply or a refresh set. A package
 * receiver keeps the installed list and row statuses current between loads.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.ui.ProductDetailActivityV3;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.jx.market.ui.v2.util.GlideImageLoader;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.v2.view.banner.Banner;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.Logger;
import app.market.core.ui.view.widget.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐页面
 */
public class MainHomeFragment extends Fragment implements ApiAsyncTask.ApiCallback {

    /**
     * List with built-in load-more support; messageHandler calls loadMoreFinish after each reply
     * to tell it whether another page exists.
     */
    public SwipeMenuRecyclerView recyclerView;
    public HomeRecyclerAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SyncThread syncThread;
    /**
     * Rebuilt together with upgradeInfos by loadInstalledPackages and read by messageHandler when
     * it tags each incoming row.
     */
    public List<String> installedPackageNames;
    public HashMap<String, UpgradeInfo> upgradeInfos;
    /**
     * Index of the next page to request. While it is 0, a reply replaces the list instead of
     * appending to it.
     */
    public int page = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = R.layout.activity_main_2_v2;
        // Circle users get their own layout variant; both variants must provide the ids that
        // initViews looks up.
        if(MyApplication.getInstance().isCircleUser()){
            layoutId = R.layout.activity_main_2_v2_circle;
        }
        View root = inflater.inflate(layoutId, container, false);
        Logger.logInfo("换断网下载","进入推荐页面");
        // initViews must run first because it creates the adapter that setupAdapterListener and
        // the reply handlers use.
        initViews(root);

        // Started once per fragment instance; the null check stops a recreated view from starting
        // a second looper thread.
        if (syncThread == null) {
            syncThread = new SyncThread();
            syncThread.start();
        }


        // Installed packages are loaded before the first product request, because messageHandler
        // reads both collections as soon as a reply arrives.
        loadInstalledPackages();
        setupAdapterListener();
        loadBanners();
        loadProductList();
        registerPackageReceiver();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPackageReceiver();
        // The handler is still null if run() has not reached Looper.prepare. Quitting the looper
        // makes Looper.loop return so the thread can end.
        if (syncThread != null && syncThread.handler != null) {
            syncThread.handler.getLooper().quit();
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy, both on the application context
     * that getContext returns.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits PACKAGE_CHANGED, but that action causes no refresh here. The
            // installed list is reloaded for later batches, and the package's rows take its new
            // status before they rebind.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (adapter != null) {
                    loadInstalledPackages();
                    // The filter only admits the "package" data scheme, so the scheme-specific
                    // part is the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    for (HashMap<String, Object> item : adapter.getItems()) {
                        if (packageName.equals(item.get("packagename"))) {
                            item.put("app_status", Intent.ACTION_PACKAGE_ADDED.equals(action) ? "installed" : "uninstalled");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Built when the fragment is constructed and bound to that thread's looper, so it runs there
     * and can touch the adapter and the views.
     */
    public Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 1){
                // A reply handled while page is still 0 answers a first-page or refresh request,
                // so the old rows are dropped before the new ones are added.
                if(page == 0){
                    adapter.clearItems();
                }
                ArrayList<HashMap<String,Object>> list = (ArrayList<HashMap<String,Object>>)msg.obj;

                if(list!=null){
                    for(HashMap<String,Object> productItem:list){
                        String packageName = (String) productItem.get("packagename");

                        String appStatus;
                        if (installedPackageNames.contains(packageName)) {
                            // The keys are not compared, only each entry's pid against the row's
                            // appid. For example, an entry with pid "105" and a row with appid
                            // "105" marks that row "update" and stops the scan.
                            Iterator<String> iterator = upgradeInfos.keySet().iterator();
                            while(iterator.hasNext()){
                                String upgradeProId = iterator.next();
                                int pid = Integer.parseInt(upgradeInfos.get(upgradeProId).pid);

                                if(pid ==Integer.parseInt((String) productItem.get("appid"))){
                                    //需要更新
                                    productItem.put("app_status", "update");
                                    break;
                                }
                            }

                            // A row that already holds app_status, from the upgrade match or from
                            // the server data, keeps it. Only rows without one become "installed".
                            if(!productItem.containsKey("app_status")){
                                appStatus = "installed";
                                productItem.put("app_status", appStatus);
                            }
                        } else {
                            appStatus = "uninstalled";
                            productItem.put("app_status", appStatus);
                        }
                    }

                    adapter.addItems(list);
                    adapter.notifyDataSetChanged();
                }
                boolean dataEmpty = list == null || list.isEmpty();
                // For example, next_page 2 gives loadMoreFinish(false, true), which leaves
                // load-more enabled, and the next request asks for page 2. When next_page is 0,
                // load-more is told no further page exists.
                page = msg.arg1;
                recyclerView.loadMoreFinish(dataEmpty, page != 0);
                setRefreshing(false);
            }
        }
    };

    /**
     * Background looper thread that receives product-list responses (what == 0). It passes on every
     * non-null list, so an empty response also reaches messageHandler and stops the refresh
     * spinner.
     */
    public class SyncThread extends Thread {
        public Handler handler;
        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare, so it is bound to this thread's looper. The field is
            // only assigned once run() starts, and onSuccess posts to it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        Object data = msg.obj;
                        if (data instanceof HashMap) {
                            HashMap<String, Object> hashMap = (HashMap<String, Object>) data;
                            if (hashMap.get("product_list") != null) {

                                ArrayList<HashMap<String, Object>> list = (ArrayList) hashMap.get("product_list");
                                // A missing next_page stays 0, which messageHandler reports as the
                                // last page.
                                int next_page = 0;
                                if (hashMap.get("next_page")!=null) {
                                    // The cast unboxes an Integer; any other numeric type in the
                                    // map would throw ClassCastException here.
                                    next_page = (int) hashMap.get("next_page");
                                }
                                if(list!= null){
                                    Message message = new Message();
                                    message.what = 1;
                                    message.arg1 = next_page;
                                    message.obj = list;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            };

            // Blocks for the life of the thread; onDestroy quits this looper.
            Looper.loop();
        }
    }

    public final void loadInstalledPackages() {
        // Uses getActivity, so this may only run while the fragment is attached.
        PackageManager pm = getActivity().getPackageManager();

        List<PackageInfo> packageInfos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageInfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        } else {
            packageInfos = pm.getInstalledPackages(0); // 安卓 11以下版本正常获取
        }


        // A fresh list replaces the old one, so removed packages drop out on each reload.
        installedPackageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                installedPackageNames.add(packageName);
            }
        }
        upgradeInfos =  AppInstallRecords.getUpgradeInfos(getActivity());
    }

    /**
     * A row tap opens ProductDetailActivityV3 with the row's map as the detail extra. ClickGuard
     * drops rapid repeat taps, and onDownload does nothing here.
     */
    public final void setupAdapterListener() {
        adapter.setItemActionListener(new HomeRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> data) {
                if(data!=null) {
                    if(ClickGuard.isValidClick()) {
                        Intent intent = new Intent(getContext(), ProductDetailActivityV3.class);
                        Logger.logInfo("换断网下载", "data=" + data);
                        intent.putExtra("extra.product.detail", data);
                        startActivity(intent);
                    }
                }
            }
            @Override
            public void onDownload(IosDownButton iosDownButton, HashMap<String, Object> data) {
            }
        });
    }

    public final void initViews(View root) {
        root.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent();
                intent.setClass(getContext(), V2SearchAppsActivity.class);
                startActivity(intent);
            }
        });
        View searchBtn = root.findViewById(R.id.search);
        // Marks the search entry as selected so it shows its selected state from the start.
        searchBtn.setSelected(true);

        recyclerView = root.findViewById(R.id.recyclerView);

        adapter = new HomeRecyclerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.useDefaultLoadMore();
        // Load-more simply reissues the request with the current page, which the last reply set to
        // its next_page.
        recyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadProductList();
            }
        });

        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the reply clear the old rows instead of appending to them.
                page = 0;
                loadProductList();
            }
        });
        // The spinner stays on until the first product reply or onError turns it off.
        swipeRefreshLayout.setRefreshing(true);
    }

    public final void registerPackageReceiver() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        receiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        receiverFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        receiverFilter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, receiverFilter);
    }

    public final void unregisterPackageReceiver() {
        getContext().unregisterReceiver(packageReceiver);
    }

    public final void loadBanners() {
        // The reply arrives in onSuccess as module 11 and becomes the banner header.
        MarketApi.getAdvList(getContext(), this);
    }

    /**
     * Requests the page currently held in page; the reply comes back through onSuccess as module
     * 4.
     */
    public final void loadProductList() {
        // 获取列表信息
        MarketApi.getProductList(getContext(), this, page, "0", 0);
    }


    /**
     * 接口返回数据的回调：4 为产品列表，11 为广告列表
     */
    @Override
    public void onSuccess(int module, Object data) {
        if (data instanceof HashMap) {
            switch (module) {
                case 4:
                    Message message = new Message();
                    message.what = 0;
                    message.obj = data;
                    // Heavy list handling moves off this thread. The handler exists only after
                    // SyncThread has entered run().
                    syncThread.handler.sendMessage(message);
                    break;
                case 11:
                    if(data instanceof HashMap){
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) data;
                        if(hashMap.get("list")!=null) {

                            ArrayList<HashMap<String,Object>> list = (ArrayList) hashMap.get("list");
                            // A missing or empty ad list adds no header at all.
                            if(list!=null&&list.size()>0) {
                                addBannerHeader(recyclerView,list);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Images are collected in the same order as data, so a banner click position indexes straight
     * into data.
     */
    public final void addBannerHeader(RecyclerView recyclerView,ArrayList<HashMap<String,Object>> data){
        View addBannerView  = LayoutInflater.from(getContext()).inflate(R.layout.home_header_v2, recyclerView, false);
        List images = new ArrayList();
        for(int i = 0;i<data.size();i++){
            images.add((String) data.get(i).get("adimg"));
        }
        Banner banner = addBannerView.findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void onBannerClick(int position) {
                if(ClickGuard.isValidClick()) {
                    HashMap<String, Object> hashMap = data.get(position);
                    Logger.logInfo("换断网下载", "data.get(position)=" + data.get(position));
                    String type = (String) hashMap.get("type");
                    // Type "3" treats url as an activity class name inside this app, type "2"
                    // opens url in WebViewActivity, and any other type opens the ad's app detail
                    // page. Each branch reports its own analytics event.
                    if ("3".equals(type)) {
                        String android_link = (String) hashMap.get("url");

                        Intent intent = new Intent();
                        intent.setClassName(getContext().getPackageName(), android_link);
                        startActivity(intent);
                        AnalyticsEvents.reportAdvOther(getContext(), android_link);
                    } else if ("2".equals(type)) {
                        String link = (String) hashMap.get("url");
                        Intent privacyPolicyIntent = new Intent(getContext(), WebViewActivity.class);
                        privacyPolicyIntent.putExtra("url", link);
                        startActivity(privacyPolicyIntent);
                        AnalyticsEvents.reportAdvWeb(getContext(), link);
                    } else {
                        Intent intent = new Intent(getContext(), ProductDetailActivityV3.class);
                        intent.putExtra("extra.product.detail", hashMap);

                        startActivity(intent);
                        AnalyticsEvents.reportAdvDetail(getContext(), (String) hashMap.get("appid"));
                    }
                }
            }
        });
        // The header is handed to the adapter, which adds it above the product rows.
        adapter.notifyHeaderInserted(addBannerView);
    }

    @Override
    public void onError(int code, int taskCode) {
        // Any failure stops the spinner; the toast appears only when the device has no network.
        setRefreshing(false);

        if (!NetworkType.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), getString(R.string.network_not_available), false);
        }
    }

    public final void setRefreshing(boolean isRefreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
    }

    @Override
    public Context getContext(){
        // Always returns the application context, even when the fragment is not attached, so
        // intents and the receiver registration do not depend on the host activity.
        return MyApplication.getInstance().getApplicationContext();
    }
}

/*
 * Lists the user-visible installed apps, as returned by AppUtils.getUserAppsFiltered, as rows in a
 * RecyclerView inside a NestedScrollView, and launches an app when its row is tapped. initView
 * builds the views and the adapter, then initData refreshes the session, loads the apps after a
 * short delay and registers a package broadcast receiver. That receiver adds or removes rows as
 * apps are installed or uninstalled, and onDestroy unregisters it. While the list scrolls, rows
 * leaving the top or bottom edge are shrunk and faded. Each time the fragment is shown, the
 * activity's shared knob encoder is pointed back at this scroll view.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import com.jx.market.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.LocalAppV2Adapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppUtils;

import java.util.List;

public class LocalAppFragment extends BaseFragment{
    public LocalAppV2Adapter adapter;

    public RecyclerView recyclerView;
    public View emptyView;

    public Session session3;

    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public BarView barView;

    /**
     * Static accessor used by the anonymous knob listener to reach the bar view of the enclosing
     * fragment.
     */
    public static BarView getBarView(LocalAppFragment localAppFragment) {
        return localAppFragment.barView;
    }

    public static LocalAppV2Adapter getAdapter(LocalAppFragment localAppFragment) {
        return localAppFragment.adapter;
    }

    /**
     * Runs from the 200 ms delayed main-thread post in initData.
     */
    private void loadAppsDelayed() {
        loadInstalledApps();
    }

    // 根据子项在窗口中的位置，对滑出上下边缘的子项做缩放和透明度渐变
    private void applyScrollAnimation(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        // Rows are tested against the visible height of the scroll view, not against the
        // RecyclerView, because the RecyclerView scrolls inside it.
        int nsvHeight = this.scrollView.getHeight();
        for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
            View child = this.recyclerView.getChildAt(i);
            int[] location = new int[2];
            child.getLocationInWindow(location);
            // Despite its name, x holds location[1], which is the row's top edge as a y coordinate
            // in the window.
            int x = location[1];
            int childHeight = child.getHeight();
            // The edge band is two fifths of the row height, using integer division. For
            // childHeight 100 the band is 40. A row at x = -60 passes this test and gets alpha and
            // scale 1 + (-60 + 40) / 100 = 0.8.
            if (x < (-((childHeight * 2) / 5))) {
                float alpha = 1.0f + (((float) (x + ((childHeight * 2) / 5))) / ((float) childHeight));
                // The pivot is at the top centre, so a row shrinks toward its top edge and stays
                // horizontally centred.
                child.setPivotX((float) (child.getWidth() / 2));
                child.setPivotY(0.0f);
                child.setAlpha(alpha);
                child.setScaleX(alpha);
                child.setScaleY(alpha);
            } else if (x + childHeight <= (nsvHeight + ((childHeight * 2) / 5))) {
                child.setPivotX((float) (child.getWidth() / 2));
                child.setPivotY(0.0f);
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
                child.setAlpha(1.0f);
            } else {
                // Bottom fade, mirroring the top one. With nsvHeight 800, childHeight 100 and x =
                // 760, the bottom edge is at 860, which is past 840, so alpha2 = (800 - 760 + 40)
                // / 100 = 0.8.
                float alpha2 = ((float) ((nsvHeight - x) + ((childHeight * 2) / 5))) / childHeight;
                child.setPivotX((float) (child.getWidth() / 2));
                child.setPivotY(0.0f);
                child.setAlpha(alpha2);
                child.setScaleX(alpha2);
                child.setScaleY(alpha2);
            }
        }
    }

    private void scrollToTop(View view) {
        // The about icon in MainActivity is wired to this method in onShown, and it jumps the list
        // back to its top.
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    public static LocalAppFragment newInstance() {
        return new LocalAppFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerPackageReceiver, which initData calls.
        getContext().unregisterReceiver(packageReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Knob events are bound again when the fragment is shown again, as well as in onShown.
        if(!hidden){
            bindKnobEvents();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_app_v2;
    }

    @Override
    public void initData() {
        session3 = Session.getInstance(getContext());
        session3.refresh();
        // Apps are loaded 200 ms later on the main looper rather than immediately. The receiver
        // below is still registered straight away.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            loadAppsDelayed();
        },200);
        registerPackageReceiver();
    }

    /***
     * 初始化View
     */
    @Override
    public void initView() {
        //初始化空页面
        emptyView  = findView(R.id.ll_empty_view);
        TextView tvEmptyTips = emptyView.findViewById(R.id.tv_empty_tips);
        tvEmptyTips.setText(R.string.you_have_not_download_app);
        //初始化列表
        initAdapter();

        //下拉刷新
        refreshLayout = findView(R.id.srl_refresh);
        scrollView = findView(R.id.nsv_view);
        barView = findView(R.id.bar_view);
        // Pull-to-refresh and load-more are both off. Over-scroll drag stays on, so the list can
        // be pulled and then springs back over 2000 ms.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        //头部
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        // The header and footer title size comes from a dimension resource in pixels, so
        // COMPLEX_UNIT_PX keeps it from being scaled a second time.
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_30));
        refreshLayout.setRefreshHeader(classicsHeader);

        //底部
        ClassicsFooter classicsFooter = new ClassicsFooter(getContext());
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_30));
        refreshLayout.setRefreshFooter(classicsFooter);

        //view
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        // The bar starts fully transparent. barView is invalidated on every scroll change in
        // applyScrollAnimation, using the scroll view and refresh layout set just above.
        barView.setAlpha(0f);

        //监听
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view,  scrollX, scrollY, oldScrollX, oldScrollY) -> {
            applyScrollAnimation(view,  scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    /**
     * 界面可见时重新绑定旋钮事件，并设置右侧按钮点击回到顶部
     */
    @Override
    public void onShown(boolean onCreated) {
        super.onShown(onCreated);
        bindKnobEvents();

        // The activity is cast to MainActivity, which supplies the about icon and the knob
        // encoder.
        MainActivity activity = (MainActivity) getActivity();
        activity.getAboutIcon().setOnClickListener(
                view -> scrollToTop(view)
        );

    }

    //初始化适配器，以及列表
    public final void initAdapter(){
        recyclerView = findView(R.id.rv_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no list. Rows arrive later through addApp, from
        // loadInstalledApps and onPackageAdded.
        adapter = new LocalAppV2Adapter(getContext(),null);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem item =getAdapter(LocalAppFragment.this).getApp(position);
                if (null != item) {
                    // ClickGuard.isValidClick filters out rapid repeated taps before the app is
                    // launched.
                    if (ClickGuard.isValidClick()) {
                        AppUtils.launchApp(getContext(), item.mPackageName);
                    }
                }
            }
        });

        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // 加载的所有应用
    public final void loadInstalledApps() {
        // For each package, one AppItem is built and keyed by its package name. That key is also
        // what onPackageRemoved passes to removeApp.
        List<PackageInfo> pInfoList = AppUtils.getUserAppsFiltered(getContext());
        PackageManager pm = getContext().getPackageManager();
        for (PackageInfo pInfo : pInfoList) {
            // 进行相关的项目数据等数据的填充
            AppItem item = new AppItem();
            // 根据应用的获取其程序图标
            Drawable drawable = null;
            // If decoding the icon runs out of memory, the error is only logged and the row keeps
            // a null icon, so one large icon cannot stop the rest of the list from loading.
            try {
                drawable = pInfo.applicationInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
            }
            item.mIcon = drawable;

            // 获取应用的名字
            String appName = pInfo.applicationInfo.loadLabel(pm).toString();
            item.mAppName = appName;
            // 获取其版本信息
            String pkgVersion = pInfo.versionName;
            // A missing or empty versionName is replaced by a placeholder string, so the "current
            // version" label always has text after its prefix.
            if (TextUtils.isEmpty(pkgVersion)) {
                pkgVersion = getString(R.string.aum_empty_package_version);
            }
            String versionText = pkgVersion;
            item.mCurrentVersion =versionText;
            item.mCurrentVersionString = getString(R.string.aum_current_version) + versionText;
            // 获取应用的包名
            String packageName = pInfo.packageName;
            item.mPackageName = packageName;
            item.mKey = packageName;
            if(null !=adapter) {
                adapter.addApp(item);
            }
        }

        // With no apps, the list is hidden and the empty-state view is shown. onPackageAdded
        // reverses this when an install arrives.
        if(null !=adapter && adapter.getItemCount()<=0){
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if(null != adapter){
            // refresh is called once after the whole batch has been added, not once per item.
            adapter.refresh();
        }
    }

    //有新的应用安装
    public void onPackageAdded(String pkgName) {
        if(null !=adapter) {
            // AppItem.getApkInfo builds the row for the newly installed package. When it returns
            // null, nothing changes.
            AppItem info = AppItem.getApkInfo(getContext(), pkgName);
            if (null != info) {
                adapter.addApp(info);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.refresh();
            }
        }
    }

    //有应用被卸载
    public void onPackageRemoved(String pkgName) {
        if(null !=adapter) {
            adapter.removeApp(pkgName);
            adapter.refresh();
        }
    }

    //包名变化广播
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
            // package name. The filter's data scheme guarantees that data is present.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            }
        }
    };

    //注册包名添加，移除，更改监听
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
    }

    public final void bindKnobEvents() {
        MainActivity activity = (MainActivity)getActivity();
        // The encoder belongs to the activity, so whichever fragment binds last receives its
        // events. That is why this runs both in onShown and whenever the fragment stops being
        // hidden.
        KnobEventEncoder knobEventEncoder = activity.getKnobEncoder();
        knobEventEncoder.setScrollView(scrollView);
        knobEventEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void onScrollEvent(int deltaScroll) {
            }
            @Override
            public void dispatchEvent(int eventCode, long mouseDownTime, float[] curPost) {
                //重新设置bar的颜色
                getBarView(LocalAppFragment.this).setGreenColor(true);
            }

            @Override
            public void overScrollEvent(int eventCode, float scrollPosition) {
            }
        });

    }
}

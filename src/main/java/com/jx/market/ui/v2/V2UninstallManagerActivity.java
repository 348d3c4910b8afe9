/*
 * Shows the user's installed apps as a list from which each can be uninstalled, and keeps that
 * list in step with package install and removal broadcasts. onCreate picks one of two layouts,
 * registers the package receiver, wires the views, builds the adapter and then fills it once from
 * AppUtils.getUserAppsFiltered. initRecyclerView must run before loadInstalledApps, because rows
 * are only put when the adapter exists. The uninstall button only passes the package name to
 * AppUtils.uninstallPackage; the row goes away later, when the removal broadcast reaches
 * onPackageRemoved. In the circle-user layout scrolling drives a custom pull-down view, while in
 * the other layout rows near the edges are shrunk and faded as the page scrolls.
 */
package com.jx.market.ui.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.UninstallManagerAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AnalyticsEvents;
import app.device.AppUtils;

import java.util.List;

public class V2UninstallManagerActivity  extends com.jx.market.common.widget.BaseActivity {
    public UninstallManagerAdapter adapter;
    public RecyclerView recyclerView;
    public TextView titleText, emptyView;
    public View backButton;
    public Session session8;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public TitleBar titleBar;
    public ImageView iconView;
    public BarView barView;



    /**
     * Handles package broadcasts from registration in onCreate until unregistration in onDestroy;
     * the filter adds the package data scheme, so the package name is the scheme-specific part of
     * the intent's data URI.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ensure the Activity is still active before handling UI updates
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // A package was added (installed)
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A package was removed (uninstalled)
                onPackageRemoved(packageName);
            }
        }
    };

    public V2UninstallManagerActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Choose the layout variant
        int layoutResId = R.layout.v2_uninstall_manager_page;
        // Circle users get the v1 layout, and initViews branches on the same flag; both layouts
        // must still supply every id initViews uses outside the branch, such as scroll_view,
        // smart_refresh_layout and imageView2.
        if (MyApplication.getInstance().isCircleUser()) {
            layoutResId = R.layout.v1_uninstall_manager_page;
        }

        // Set the content view to the determined layout
        setContentView(layoutResId);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the activity.
        registerReceiver(packageReceiver, filter);

        session8 = Session.getInstance(this);

        // Views first, then the adapter, then the data: loadInstalledApps skips putItem while the
        // adapter is null, so any other order leaves the list empty.
        initViews();//控件初始化
        initRecyclerView();
        // Load initial data
        loadInstalledApps();
        // The list is filled synchronously above, so the count is final here; if no user apps are
        // found, the list is hidden and the empty message shown instead.
        if (adapter.getItemCount() <= 0) {

            recyclerView.setVisibility(View.INVISIBLE);
            ((TextView)this.emptyView).setVisibility(View.VISIBLE);
        }
        //加进栈并上传页面名称
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this,"卸载页面");
        //从右向左
        Slide slide = new Slide();
        // Gravity.END makes the page slide in from the trailing edge over 300 ms, and the same
        // transition is reused when the page is closed.
        slide.setSlideEdge(Gravity.END);
        slide.setDuration(300);
        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
    }

    public final void loadInstalledApps() {
        // Each PackageInfo becomes one AppItem, keyed by its package name.
        List<PackageInfo> storedInstalledApps = AppUtils.getUserAppsFiltered(this);

        PackageManager pm = getPackageManager();
        for (int i = 0; i < storedInstalledApps.size(); i++) {
            AppItem listItem = new AppItem();
            try {
                // Decoding many icons can run out of memory; the error is logged and the row gets
                // a null icon instead of closing the page.
                listItem.mIcon = storedInstalledApps.get(i).applicationInfo.loadIcon(pm);
            } catch (OutOfMemoryError ex){
                AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
                listItem.mIcon = null;
            }
            listItem.mAppName = String.valueOf(storedInstalledApps.get(i).applicationInfo.loadLabel(pm));
            String versionName = storedInstalledApps.get(i).versionName;
            // A null or empty versionName falls back to the unknown label, so the version string
            // becomes the version label followed by that label.
            if (TextUtils.isEmpty(versionName)) {
                listItem.mCurrentVersion = getString(R.string.lable_unknown);
            } else {
                listItem.mCurrentVersion = versionName;
            }
            listItem.mCurrentVersionString = getString(R.string.lable_version) + listItem.mCurrentVersion;
            listItem.mPackageName = storedInstalledApps.get(i).packageName;
            // The key is the package name, so a later removal broadcast can find this row through
            // removeItemByKey.
            listItem.mKey = listItem.mPackageName;
            if (adapter != null)
                adapter.putItem(listItem);
        }
        // The adapter is refreshed once after all puts rather than once per item.
        if (adapter != null)
            adapter.refresh();
    }

    /**
     * Called when a new package is added.
     * @param packageName The package name of the added app.
     */
    public void onPackageAdded(String packageName) {
        // Handle the newly added package
        if (adapter != null) {
            // getApkInfo builds the row for the newly installed package; if it returns null,
            // nothing is added.
            AppItem listItem = AppItem.getApkInfo(this, packageName);
            if (listItem != null) {
                adapter.putItem(listItem);
                adapter.refresh();
            }
        }
    }

    /**
     * Called when a package is removed.
     * @param packageName The package name of the removed app.
     */
    public void onPackageRemoved(String packageName) {
        // Handle the removed package
        if (adapter != null) {
            adapter.removeItemByKey(packageName);
            adapter.refresh();
            // Posted so the scroll happens after the removal has been laid out; the small scroll
            // fires the scroll listener set in initViews, which then scales or tracks the rows
            // that moved up.
            scrollView.post(this::scrollDownSlightly);

        }
    }
    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.uninstall_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created with a null list; its rows come only from putItem in loadInstalledApps and
        // onPackageAdded.
        adapter = new UninstallManagerAdapter(this, null);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem listItem = adapter.getItem(position);
            }
        });
        adapter.setLongClickListener(new ItemLongClickListener() {
                                         @Override
                                         public void onItemLongClick(View view, int position) {

                                         }
                                     });


        // The per-row action button starts uninstalling; the list is not changed here but when the
        // removal broadcast arrives.
        adapter.setActionListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem listItem = adapter.getItem(position);
                AppUtils.uninstallPackage(V2UninstallManagerActivity.this, listItem.mPackageName);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public final void initViews() {
        //backButton
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.label_uninstall);
        titleText.setSelected(true);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        emptyView.setText(R.string.msg_empty_need_uninstall);

        //增加下拉刷新
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        scrollView = findViewById(R.id.scroll_view);
        titleBar = findViewById(R.id.titleBar5);
        iconView = findViewById(R.id.imageView2);
        barView = findViewById(R.id.tab_bar);

        // Refresh and load-more are both disabled while over-scroll drag stays on, so the list can
        // be pulled elastically and springs back over 2000 ms without starting a refresh.
        refreshLayout.setReboundDuration(2000);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setEnableOverScrollDrag(true);

        // 自定义下拉刷新视图
        ClassicsHeader header = new ClassicsHeader(this);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.min_pulldown_height);
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels, so the
        // size is not scaled a second time.
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, minHeight);
        refreshLayout.setRefreshHeader(header);

        // 自定义底部视图
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.min_pulldown_height));
        refreshLayout.setRefreshFooter(footer);

        knobEncoder.setScrollView(scrollView);
        // The icon acts as a second back control, with a touch-scale effect and a click that calls
        // onBackPressed.
        iconView.setOnTouchListener(new ScaleTouechListener());
        iconView.setOnClickListener(v -> onBackClick(v));

        if(MyApplication.getInstance().isCircleUser()){
            titleBar.setTitle(getString(R.string.label_uninstall));
            //设置下拉自定义的imageview
            MyV scrollProgressView = findViewById(R.id.pull_down_custom_view);
            AppBarLayout appBar = findViewById(R.id.appBar);
            LinearLayout linearLayout = findViewById(R.id.ll_active_view);
            //设置下拉动画View
            boolean isFis = false;
            // The pull-down view starts out of encoder mode; the touch listener below resets it to
            // false on every touch of the scroll view.
            scrollProgressView.setIsEncoder(isFis);

            scrollProgressView.setActivity(V2UninstallManagerActivity.this);

            scrollProgressView.setCount(1);

            // Runs before every draw of the container and passes its height to the pull-down view
            // only when that height changes; it returns true, so drawing is never cancelled.
            linearLayout.getViewTreeObserver().addOnPreDrawListener(
                    () -> adjustLayoutHeight(linearLayout, scrollProgressView)
            );
            //设置下拉位置
            scrollView.setOnTouchListener((v, event) -> {
                if (scrollProgressView != null) {
                    scrollProgressView.setIsEncoder(false);
                }
                return false;
            });
            //设置下拉动画效果
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener)(v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollProgressView != null) {
                    scrollProgressView.setScrollViewMYscroll(scrollY);
                }
            });


        }else{
            titleBar.setLeftTitle(getString(R.string.label_uninstall));
            // In the non-circle layout the bar view is given the scroll view and the refresh
            // layout to track, and scrolling rescales the rows.
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
            // 滚动时缩放列表项
            scrollView.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener)
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) ->{
                        scaleChildrenOnScroll(v, scrollX,scrollY, oldScrollX,oldScrollY);
                    });
        }
    }




    /**
     * The first measurement is stored and applied, and later calls only act when the height
     * differs; for example, a height of 600 sets a total of 520, and another 600 on the next frame
     * does nothing. A first height of 0 leaves the stored value at 0, so the next call is treated
     * as the first again.
     */
    private boolean adjustLayoutHeight(LinearLayout view, MyV scrollProgressView) {
        int currentHeight = view.getMeasuredHeight();
        // 仅在高度变化时才调用
        if (lastMeasuredHeight == 0) {
            lastMeasuredHeight = currentHeight;
            if(scrollProgressView==null)
                return true;
        }else if (lastMeasuredHeight == currentHeight){
            return true;
        }else{
            lastMeasuredHeight = currentHeight;
            if(scrollProgressView==null)
                return true;
        }
        scrollProgressView.setTotalHeight(currentHeight-80);
        return true;
    }
    public int lastMeasuredHeight = 0;

    /**
     * Each visible row is scaled and faded by how far it passes a margin of two-fifths of its own
     * height beyond the top of the window or the bottom of the scroll view. With a height of 100
     * (margin 40), a top at -60 gives 1 + (-60 + 40) / 100 = 0.8; with a parent height of 1000, a
     * top at 960 gives (1000 - 960 + 40) / 100 = 0.8. The margin uses integer arithmetic, so a
     * height of 101 also gives 40.
     */
    private void scaleChildrenOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();

        // 获取NestedScrollView的高度
        int parentHeight = scrollView.getHeight();

        // 遍历所有子View，计算缩放比例
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);


            // 获取子View在窗口中的位置
            int[] location = new int[2];
            child.getLocationInWindow(location);
            int childTop = location[1];
            int childHeight = child.getHeight();

            // 计算缩放因子
            float scaleFactor;

            // childHeight * 2 / 5 is integer division, done before the float division below.
            if (childTop < 0-childHeight *2/5 ) {
                // Child View is above the view's top boundary,
                // we need to adjust the scale factor to reflect how much of the child View is still visible
                scaleFactor = 1 + (childTop + childHeight * 2/5) / (float) childHeight;
            } else if ( childTop + childHeight  > parentHeight+ (childHeight *2/5)) {
                // 超出底部，按比例缩放
                // Child View is below the view's bottom boundary,
                scaleFactor = (parentHeight - childTop + (childHeight *2/5)) / (float) childHeight;
            } else {
                // 完全在可视范围内，恢复原始状态
                // 设置缩放中心点为子View顶部
                child.setPivotX(child.getWidth() / 2);
                child.setPivotY(0);

                // 恢复原始缩放
                child.setScaleX(1f);
                child.setScaleY(1f);
                // 恢复不透明
                child.setAlpha(1.0f);
                continue;
            }

            // 应用缩放
            // 设置缩放中心点为子View顶部
            child.setPivotX(child.getWidth() / 2);
            // The pivot sits at the horizontal centre and the top edge, so a shrinking row keeps
            // its top in place and narrows evenly on both sides.
            child.setPivotY(0); // 顶部为缩放中心

            //透明值加上
            child.setAlpha(scaleFactor);
            child.setScaleX(scaleFactor);
            child.setScaleY(scaleFactor);
        }
    }
    private void scrollDownSlightly() {
        // Ten pixels is enough to fire the scroll-change listener without moving the page
        // noticeably.
        scrollView.scrollBy(0, 10); // 向下滚动 10 像素
    }
    private void onBackClick(View model) {
        // Goes through onBackPressed rather than finish, so the return transition and any back
        // handling of the base activity apply.
        onBackPressed();
    }


}

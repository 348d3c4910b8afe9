/*
 * Lists the user's installed apps and keeps the list in step with installs and removals. initData
 * refreshes the session, fills the adapter from the filtered installed packages and shows the
 * empty view when nothing was added. It then registers a package broadcast receiver, which
 * onDestroy unregisters. initViews builds the list and picks one of two scroll behaviours by user
 * type. Circle users get a progress view fed with scroll offsets and content height. Others get a
 * bar view plus a scale-and-fade effect on items near the top or bottom edges. Tapping an item
 * launches that app.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.adapter.LocalAppV2Adapter;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AnalyticsEvents;
import app.device.AppUtils;

import java.util.List;

/**
 * 本地应用
 */
public class LocalAppV2Activity extends BaseActivity {

    /**
     * Shown instead of the list when the adapter holds no items after the initial load.
     */
    public View emptyView;
    public RecyclerView recyclerView;
    public LocalAppV2Adapter adapter;

    /**
     * Refreshed at the start of initData before the app list is built.
     */
    public Session session;

    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public ImageView backImage;
    public BarView barView;

    /**
     * Static accessor used by the item click listener to reach the adapter through the enclosing
     * instance.
     */
    public static LocalAppV2Adapter getAdapter(LocalAppV2Activity act) {
        return act.adapter;
    }

    /**
     * Ignores broadcasts after the activity starts finishing, so a late broadcast does not touch a
     * list that is being torn down.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            String action = intent.getAction();
            // The filter only accepts the "package" scheme, so the data is a package URI whose
            // scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // During an app update Android sends REMOVED and then ADDED for the same package,
                // so the entry is dropped and then rebuilt from the new install.
                onPackageRemoved(packageName);
            }
        }
    };

    public void onPackageAdded(String packageName) {
        if (adapter != null) {
            // getApkInfo can return null, in which case the broadcast leaves the list unchanged.
            AppItem aItem = AppItem.getApkInfo(this, packageName);
            if (aItem != null) {
                adapter.addApp(aItem);
                adapter.refresh();
            }
        }
    }

    public void onPackageRemoved(String packageName) {
        if (adapter != null) {
            adapter.removeApp(packageName);
            adapter.refresh();
        }
    }

    /**
     * PACKAGE_CHANGED is also accepted by the filter, but onReceive only acts on ADDED and
     * REMOVED.
     */
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Circle users get a layout that must also hold the scrollView_easyMode, appbar_easymode and
     * ll_content views used in initViews. Both layouts need every view that initViews looks up
     * unconditionally.
     */
    @Override
    public int getLayoutId() {

        if (MyApplication.getInstance().isCircleUser()) {
            return R.layout.activity_local_app_v2_circle;
        } else {
            return R.layout.activity_local_app_v2;
        }
    }

    /**
     * The adapter, recycler view and empty view come from initViews. If the adapter is still null
     * here, no apps are loaded and the empty-view check is skipped.
     */
    @Override
    public void initData() {
        session = Session.getInstance(this);
        session.refresh();

        loadInstalledApps();

        // The empty view is only switched on, never back off, so a later install does not hide it
        // here.
        if (this.adapter != null) {
            if (adapter.getItemCount() <= 0) {
                this.recyclerView.setVisibility(View.INVISIBLE);
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }

        // Registered after the initial load so broadcasts only add or remove entries on top of a
        // filled list.
        registerPackageReceiver();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "本地应用页面");
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A second tap target that closes the screen the same way as the back view.
        findViewById(R.id.view_146).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_layout);
        // The empty layout must contain a TextView with id textView, since the cast fails
        // otherwise.
        View emptyTextView = emptyView.findViewById(R.id.textView);
        ((TextView) emptyTextView).setText(R.string.local_app_empty);
        initRecyclerView();
        knobEncoder.setScrollView(this.recyclerView);

        refreshLayout = findViewById(R.id.refreshLayout);
        scrollView = findViewById(R.id.scrollView);
        TitleBar titBar = findViewById(R.id.title_bar);
        backImage = findViewById(R.id.backImage);
        barView = findViewById(R.id.barView);

        // Refresh and load-more are both turned off. With over-scroll drag left on and a 2000 ms
        // rebound, the layout only gives an elastic bounce and never fires a refresh.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        ClassicsHeader mClassicsHeader = new ClassicsHeader(this);
        mClassicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshHeader(mClassicsHeader);

        ClassicsFooter mClassicsFooter = new ClassicsFooter(this);
        mClassicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshFooter(mClassicsFooter);

        // This follows the earlier call with the recycler view, so the scroll view is the last one
        // passed to knobEncoder.
        knobEncoder.setScrollView(scrollView);

        backImage.setOnTouchListener(new ScaleTouechListener());

        // The back image goes through onBackPressed, while the back and view_146 views call finish
        // directly.
        backImage.setOnClickListener(v -> onBackClick(v));

        // The screen slides in from, and back out to, the end edge over 300 ms.
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.END);
        slideTransition.setDuration(300);
        getWindow().setEnterTransition(slideTransition);
        getWindow().setReturnTransition(slideTransition);

        if (MyApplication.getInstance().isCircleUser()) {
            MyV scrollProgressView = findViewById(R.id.scrollView_easyMode);
            AppBarLayout appBarLayout = findViewById(R.id.appbar_easymode);
            LinearLayout linearLayout = findViewById(R.id.ll_content);
            scrollProgressView.setIsEncoder(false);
            scrollProgressView.setActivity(this);
            // The count of 1 and the disabled encoder mode are set before the listeners below
            // start feeding scroll data.
            scrollProgressView.setCount(1);

            // Runs before every draw, so the progress view's total height follows content changes
            // such as items added or removed by broadcasts.
            linearLayout.getViewTreeObserver().
                    addOnPreDrawListener(() -> adjustTotalHeight(linearLayout, scrollProgressView));

            // Any touch switches the progress view out of encoder mode. Returning false lets the
            // scroll view still handle the touch.
            scrollView.setOnTouchListener((v, event) -> {
                if (scrollProgressView != null)
                    scrollProgressView.setIsEncoder(false);

                return false;
            });

            // Only the vertical offset is passed on, and the progress view uses it as its current
            // scroll position.
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollProgressView != null)
                    scrollProgressView.setScrollViewMYscroll(scrollY);
            });
        } else {
            // Non-circle layouts bind the bar view to the scroll view and refresh layout. Each
            // scroll change redraws the bar and rescales the visible items.
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    applyScaleEffect(v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Last content height seen by adjustTotalHeight, where 0 means no height has been recorded
     * yet.
     */
    public int lastHeight = 0;

    /**
     * Pushes a new total height only when the measured content height differs from lastHeight,
     * minus 80 px for the blank space at the bottom. For example, 1200 measured on the first frame
     * sets 1120. A later 1200 does nothing, and growth to 1500 sets 1420. While the measured
     * height is still 0, the first branch runs again on each frame and passes -80. It always
     * returns true so drawing goes on.
     */
    private boolean adjustTotalHeight(LinearLayout linearLayout, MyV scrollProgressView) {
        int contentRealHeight = linearLayout.getMeasuredHeight();

        if (lastHeight == 0) {
            lastHeight = contentRealHeight;
            if (scrollProgressView != null) {
                /*真实的ScrollView高度，即实际内容的高度；适用于ScrollView上方有留空的情况*/
                contentRealHeight -= 80;//将底部空留的部分减去
                scrollProgressView.setTotalHeight(contentRealHeight);
            }
            return true;
        }

        if (lastHeight == contentRealHeight) {
            return true;
        }

        lastHeight = contentRealHeight;

        if (scrollProgressView != null) {
            /*真实的ScrollView高度，即实际内容的高度；适用于ScrollView上方有留空的情况*/
            contentRealHeight -= 80;//将底部空留的部分减去

            scrollProgressView.setTotalHeight(contentRealHeight);
        }
        return true;
    }

    /**
     * For each list child currently attached, compares its window Y with a margin of 2/5 of its
     * height, using integer division. Items past the margin shrink and fade together, with the
     * pivot at top centre. With a height of 200 the margin is 80, and a top of -120 gives a rate
     * of (-120+80)/200+1 = 0.8. With a scroll view height of 1000 and a top of 980, the bottom
     * test holds because 1180 > 1080, and the rate is (1000-980+80)/200 = 0.5.
     */
    private void applyScaleEffect(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        // Height of the scroll view, used as the lower edge for the bottom test.
        int scrollViewHeight = scrollView.getHeight();
        //获取列表内的子控件
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            //view(当前需要进行缩放的列表项)
            View view = recyclerView.getChildAt(i);
            //获取view在当前界面的Y轴
            int[] location = new int[2];
            view.getLocationInWindow(location);
            //view当前位置
            int viewTop = location[1];
            //view的高度
            int viewH = view.getHeight();

            if (viewTop < -viewH * 2 / 5) {
                //向上超出一定范围
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(0);
                float rate = (float) (viewTop + viewH * 2 / 5) / viewH + 1;
                view.setAlpha(rate);
                view.setScaleX(rate);
                view.setScaleY(rate);
            } else if (viewTop + viewH > scrollViewHeight + viewH * 2 / 5) {
                //向下超出一定范围
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(0);
                float rate = (float) (scrollViewHeight - viewTop + viewH * 2 / 5) / viewH;
                view.setAlpha(rate);
                view.setScaleX(rate);
                view.setScaleY(rate);
            } else {
                //当前View在顶部和底部缩放需要进行清理
                view.setPivotX(view.getWidth() / 2);
                // Restores full scale and alpha, so an item moving back into the middle, or a
                // recycled view, does not keep a shrunken or faded look.
                view.setPivotY(0);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver stops calling into the adapter
        // once the activity is gone.
        unregisterReceiver(packageReceiver);
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Created before any apps are loaded. loadInstalledApps and the package receiver both add
        // to this instance.
        adapter = new LocalAppV2Adapter(this, null);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item from getApp is ignored. A valid item launches only when ClickGuard
                // accepts the tap.
                AppItem appItem = getAdapter(LocalAppV2Activity.this).getApp(position);
                if (appItem != null) {
                    // Launching an app only happens when ClickGuard passes; otherwise the tap
                    // does nothing here.
                    if (ClickGuard.isValidClick()) {
                        AppUtils.launchApp(LocalAppV2Activity.this, appItem.mPackageName);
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

    /**
     * Builds one AppItem per installed package from the filtered list and adds it to the adapter,
     * then refreshes once after the loop rather than per item. If the adapter is still null, the
     * packages are read but nothing is kept.
     */
    public final void loadInstalledApps(){
        final List<PackageInfo> localPkgs = AppUtils.getUserAppsFiltered(this);
        PackageManager pManager = this.getPackageManager();
        for (PackageInfo packageInfo : localPkgs){
            AppItem aItem = new AppItem();
            Drawable icon = null;
            // Running out of memory while loading an icon is logged, and that app keeps a null
            // icon instead of stopping the whole load.
            try {
                icon = packageInfo.applicationInfo.loadIcon(pManager);
            } catch (OutOfMemoryError e) {
                AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
            }
            aItem.mIcon = icon;
            aItem.mAppName = String.valueOf(packageInfo.applicationInfo.loadLabel(pManager));
            String version;
            // A missing or empty versionName is shown as the version_unknown string, and the same
            // text feeds the prefixed display string.
            if (TextUtils.isEmpty(packageInfo.versionName)) {
                version = getString(R.string.version_unknown);
            } else {
                version = packageInfo.versionName;
            }
            aItem.mCurrentVersion = version;
            aItem.mCurrentVersionString = getString(R.string.current_version_prefix) + version;
            aItem.mPackageName = packageInfo.packageName;
            // Both the key and the package name hold the package name, which matches removeApp
            // being called with a package name.
            aItem.mKey = packageInfo.packageName;
            if (adapter != null) {
                adapter.addApp(aItem);
            }
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }
}

/*
 * Shows the installed apps that have pending upgrades, built from the upgrade records kept by
 * AppInstallRecords. onCreate picks a round-watch or standard layout and wires the views through
 * initViews. setupRecyclerView then creates the adapter and fills it, and onResume rebuilds the
 * list each time the screen returns. An item's update control opens its product detail page and
 * closes this screen, while the confirm action deletes the item's stored records. A package
 * broadcast receiver and a Session observer are attached in onCreate and detached in onDestroy.
 */
package com.jx.market.ui.v2;

import com.yaoxiaowen.download.db.DownloadInfoDao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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
import com.jx.market.common.apapter.UpdateAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.ProductDetailActivityV3;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;

import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.FileSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

public class V2UpgradeActivityV2 extends BaseActivity implements Observer {
    public TextView titleText;
    public Context context;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public View backView;

    public TitleBar titleBar;
    public ImageView backImage;
    public UpdateAdapter adapter = null;
    /**
     * Shared backing list: refreshUpgradeList clears and refills it in place and hands it to the
     * adapter each time.
     */
    public ArrayList<AppItem> appItems = new ArrayList<AppItem>();
    public DownloadInfoDao tracker;
    public TextView emptyView;
    public BarView barView;

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Returns early once the activity is finishing or destroyed, so late broadcasts do not reach
     * its views.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String action = intent.getAction();
            Uri data = intent.getData();
            // For a package: URI the scheme-specific part is the package name, e.g.
            // package:com.example.app gives com.example.app.
            String pkgName = data.getSchemeSpecificPart();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(pkgName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(pkgName);
            }
        }
    };

    public void onPackageAdded(String pkgName) {

    }

    public void onPackageRemoved(String pkgName) {

    }

    /**
     * The package scheme is required because these broadcasts carry a package: URI, and a filter
     * without data schemes would not match them. Changed events are delivered too, but they match
     * neither branch in onReceive.
     */
    public void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    public void unregisterPackageReceiver() {
        unregisterReceiver(packageReceiver);
    }

    public void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UpdateAdapter(this, appItems, 2);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The update control goes through dispatchItemClick to openProductDetail; the confirm
        // action below goes to onUninstallClick.
        adapter.setUpdateListener(new ChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                dispatchItemClick(V2UpgradeActivityV2.this, view, position);
            }
        });

        adapter.setConfirmListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onUninstallClick(position);
            }
        });

        recyclerView.setAdapter(adapter);
        refreshUpgradeList();
    }

    /**
     * Rebuilds appItems from the upgrade records, one AppItem per record, with the package name as
     * its key. It runs from setupRecyclerView and again from every onResume, so the first start
     * fills the list twice. adapter and context must already be set.
     */
    public void refreshUpgradeList() {
        appItems.clear();
        HashMap<String, UpgradeInfo> installPkgs = AppInstallRecords.getUpgradeInfos(context);
        for (String key : installPkgs.keySet()) {
            UpgradeInfo upgradeInfo = installPkgs.get(key);
            AppItem item = new AppItem();
            item.mKey = upgradeInfo.pkgName;
            item.mPackageName = upgradeInfo.pkgName;
            item.mAppName = upgradeInfo.name;
            item.mIcon = upgradeInfo.icon_url;
            item.mDownloadUrl = upgradeInfo.download_url;
            // Version label followed directly by versionName, e.g. label plus 2.3.1, with no
            // separator added here.
            item.mInfo = getString(R.string.version) + upgradeInfo.versionName;
            item.mInfo2 = FileSizeFormatter.formatSize(upgradeInfo.size);
            item.mProductId = upgradeInfo.pid;
            item.mIsUpdate = true;
            appItems.add(item);
        }

        if (appItems == null || appItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else emptyView.setVisibility(View.GONE);
        // A LinkedHashSet drops items that AppItem's equals and hashCode treat as equal, keeping
        // first-seen order. The empty view was set from the count before this step, which gives
        // the same answer because a non-empty list stays non-empty.
        LinkedHashSet<AppItem> dataset = new LinkedHashSet<AppItem>(appItems);
        appItems.clear();
        appItems.addAll(dataset);
        adapter.setItems(appItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id that initViews looks up outside its circle-user
        // branch.
        int contentView = MyApplication.getInstance().isCircleUser() ? R.layout.activity_main_upgrade_watch : R.layout.activity_main_upgrade;
        setContentView(contentView);
        context = this;
        Session session = Session.getInstance(this);
        // update has no body, so session notifications leave the screen unchanged.
        session.addObserver(this);
        tracker = new DownloadInfoDao(context);
        initViews();
        setupRecyclerView();

        session.refresh();

        registerPackageReceiver();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "应用更新页面");
        // 创建一个Slide过渡效果
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.END); // 设置滑动方向为从屏幕右侧进入
        slide.setDuration(300); // 设置动画持续时间

        // 设置进入动画和退出动画
        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    @Override
    public void onDestroy() {
        // Undoes the observer and receiver registrations from onCreate, so neither the session nor
        // the system keeps calling a destroyed activity.
        session.deleteObserver(this);
        unregisterPackageReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return so that upgrade records changed elsewhere show up.
        refreshUpgradeList();
    }

    public void initViews() {
        recyclerView = findViewById(R.id.main_recyle_view);
        backView = findViewById(R.id.bar_back);
        titleText = findViewById(R.id.bar_title);
        this.titleText.setText(getResources().getText(R.string.text_update));
        this.titleText.setSelected(true);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        emptyView = findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_upgrade);

        refreshLayout = findViewById(R.id.search_smart_refresh_layout);
        scrollView = findViewById(R.id.scrollview);
        titleBar = findViewById(R.id.title_bar6);
        backImage = findViewById(R.id.imageViewBack);
        barView = findViewById(R.id.barview1);

        // Refresh and load-more are off but overscroll drag stays on, so the layout only gives an
        // elastic bounce that settles over 2000 ms.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.downloadProgress));
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.downloadProgress));
        refreshLayout.setRefreshFooter(classicsFooter);

        knobEncoder.setScrollView(scrollView);
        backImage.setOnTouchListener(new ScaleTouechListener());
        backImage.setOnClickListener(this::onBackClick);

        // Circle users get a scroll progress indicator; other users get the bar view and per-row
        // scaling through applyScrollScale.
        if (MyApplication.getInstance().isCircleUser()) {
            titleBar.setTitle(getString(R.string.text_update));
            MyV scrollProgressView = findViewById(R.id.progressview_scroll);
            AppBarLayout appbar = findViewById(R.id.appBarLayout);
            LinearLayout linearLayout = findViewById(R.id.main_ll);
            scrollProgressView.setIsEncoder(false);
            scrollProgressView.setActivity(this);
            scrollProgressView.setCount(1);

            // Recomputes the indicator's total height before each draw, so it follows changes in
            // content height.
            linearLayout.getViewTreeObserver().addOnPreDrawListener(() -> updateLayoutHeight(linearLayout, scrollProgressView));
            // Returning false leaves the touch to the scroll view, so scrolling still works after
            // encoder mode is switched off.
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
            titleBar.setLeftTitle(getString(R.string.text_update));
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);

            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                applyScrollScale(v, scrollX, scrollY, oldScrollX, oldScrollY);
            });
        }
    }

    public int lastLayoutHeight = 0;

    /**
     * Calls setTotalHeight only on the first measurement or when the height changes, passing the
     * height minus 80, e.g. 560 gives 480. A first measurement of 0 leaves the field at 0, so the
     * next pass tries again. Returns true so the draw proceeds.
     */
    private boolean updateLayoutHeight(LinearLayout linearLayout, MyV scrollProgressView) {
        int h = linearLayout.getMeasuredHeight();
        if (lastLayoutHeight == 0) {
            lastLayoutHeight = h;
            if (scrollProgressView != null) {
                scrollProgressView.setTotalHeight(h - 80);
            }
        } else if (lastLayoutHeight != h) {
            lastLayoutHeight = h;
            if (scrollProgressView != null) {
                scrollProgressView.setTotalHeight(h - 80);
            }
        }
        return true;
    }

    /**
     * Scales and fades each visible row by how far it passes the scroll view's edges, pivoting at
     * the row's top centre. The margin is two fifths of the row height, computed in integer
     * arithmetic. Rows that lie between the top margin and the bottom edge plus the margin stay at
     * full size.
     */
    private void applyScrollScale(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        int thisH = scrollView.getHeight();

        //获取RecyclerView中子视图的个数
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int[] location = new int[2];
            child.getLocationInWindow(location);

            int y = location[1];
            int height = child.getHeight();
            float progress;
            // Leaving the top: a height of 100 gives a margin of 40, and y = -60 gives (-60 + 40)
            // / 100 + 1 = 0.8.
            if (y < -2 * height / 5) {
                progress = (y + 2 * height / 5) / (float) height + 1.0f;

            } else if (y + height <= thisH + 2 * height / 5) {
                child.setPivotX(child.getWidth() / 2); // x坐标
                child.setPivotY(0); // Y坐标
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
                child.setAlpha(1.0f);
                continue;
            } else {
                // Leaving the bottom: a view height of 800, a row height of 100 and y = 780 give
                // (800 - 780 + 40) / 100 = 0.6.
                progress = (thisH - y + 2 * height / 5) / (float) height;
            }

            child.setPivotX(child.getWidth() / 2); // x坐标
            child.setPivotY(0); // Y坐标
            child.setAlpha(progress);
            child.setScaleX(progress);
            child.setScaleY(progress);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    public static void dispatchItemClick(V2UpgradeActivityV2 activity, View view, int position) {
        activity.openProductDetail(view, position);
    }

    /**
     * Positions without an item are ignored. The item travels as a map under extra.product.detail,
     * and this screen finishes once the detail page starts.
     */
    public void openProductDetail(View view, int position) {
        AppItem appItem = adapter.getItem(position);
        if (appItem == null) return;
        Intent intent = new Intent(getApplicationContext(), ProductDetailActivityV3.class);
        HashMap<String, Object> param2 = appItem.transferHashMap();
        intent.putExtra("extra.product.detail", param2);
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the item's download record, keyed by mId cast to int as decimal text (e.g. 42 gives
     * "42"), and its upgrade record, then removes the row. The adapter's data changes before
     * notifyItemRemoved, as RecyclerView requires.
     */
    public void onUninstallClick(int position) {
        AppItem item = adapter.getItem(position);
        if (item == null) return;
        tracker.delete(Integer.toString((int) item.mId));
        AppInstallRecords.removeUpgradeRecord(this, item.mPackageName);
        adapter.removeItem(position);
        adapter.notifyItemRemoved(position);

        if (adapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}

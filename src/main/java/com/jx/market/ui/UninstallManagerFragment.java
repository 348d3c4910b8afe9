/*
 * Lists the user-installed apps in a scrolling list and lets each row's action button start
 * uninstalling its package. A package broadcast receiver registered in initView keeps the list
 * current: it adds a row when a package is installed and drops a row by package name when one is
 * removed. initData counts the enabled input methods and then waits 200 ms on the main looper
 * before the first load. Scrolling fades and shrinks rows near the edges of the scroll view. The
 * activity's knob encoder is rebound to this scroll view whenever the fragment is shown or
 * unhidden.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.common.apapter.UninstallManagerAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppUtils;

import java.util.List;

public class UninstallManagerFragment extends BaseFragment {

    /**
     * Serves only as an elastic over-scroll container, because initView turns off both refresh and
     * load-more.
     */
    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;
    public UninstallManagerAdapter adapter;
    public Session session;
    public NestedScrollView scrollView;
    public TextView titleView;
    public TextView emptyView;
    /**
     * Count of enabled input methods, set in initData; loadInstalledApps checks it before it adds
     * each row.
     */
    public int inputMethodCount = 0;
    public BarView barView;
    /**
     * Receives install and removal broadcasts for any package, and takes the package name from the
     * scheme-specific part of the package: URI.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();

            // ACTION_PACKAGE_CHANGED is also in the filter, but it matches neither branch, so
            // change broadcasts do nothing.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                onPackageAdded(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                onPackageRemoved(packageName);
            }
        }
    };

    /**
     * Static accessors that let the anonymous listeners below reach these fields through an
     * explicit fragment reference.
     */
    public static BarView getBarView(UninstallManagerFragment fragment){
        return fragment.barView;
    }
    public static UninstallManagerAdapter getAdapter(UninstallManagerFragment fragment){
        return fragment.adapter;
    }

    private void loadAppsDelayed() {
        loadInstalledApps();
    }

    private void onItemClick(View view, int position) {
        adapter.getItem(position);
    }


    /**
     * Runs on every scroll change and applies a fade-and-shrink effect to each visible row, using
     * one factor for both alpha and scale. extra is two fifths of the row height. A row whose
     * window y is above -extra, or whose bottom passes the scroll view height plus extra, gets a
     * factor based on how far it lies past that margin. Every other row is reset to 1.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        int rvHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int[] location = new int[2];
            child.getLocationInWindow(location);
            int y = location[1];
            int childHeight = child.getHeight();
            int extra = 2 * childHeight / 5;
            float alpha = 1;
            if (y < -extra) {
                // Example: childHeight 100 gives extra 40, so at y = -60 the factor is 1 + (40 -
                // 60) / 100 = 0.8.
                alpha = 1 + ((float) (extra + y)) / childHeight;
            } else if (y + childHeight > rvHeight + extra) {
                // Example: with a scroll view height of 1000, childHeight 100 and y = 980, the
                // bottom at 1080 passes 1040, so the factor is (1000 - 980 + 40) / 100 = 0.6.
                alpha = ((float) (rvHeight - y + extra)) / childHeight;
            } else {
                // Rows inside the band are reset explicitly, because a view that sat at an edge
                // earlier may still carry a reduced alpha or scale. The pivot is at top centre, so
                // a shrinking row keeps its top edge.
                child.setPivotX(child.getWidth() / 2);
                child.setPivotY(0);
                child.setScaleX(1);
                child.setScaleY(1);
                child.setAlpha(1);
                continue;
            }
            child.setPivotX(child.getWidth() / 2);
            child.setPivotY(0);
            child.setAlpha(alpha);
            child.setScaleX(alpha);
            child.setScaleY(alpha);
        }
    }

    private void scrollToTop(View view) {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * When the content can move, a 10 px scroll fires onScrollChanged, so the rows left after a
     * removal get their fade and scale worked out again.
     */
    private void nudgeScroll() {
        scrollView.scrollBy(0, 10);
    }

    public static UninstallManagerFragment newInstance() {
        return new UninstallManagerFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so it assumes initView has run on this
        // instance.
        getContext().unregisterReceiver(packageReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindKnobEncoder();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_uninstall_manager_list;
    }

    @Override
    public void initData() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE, and the count is read
        // before the delayed load is posted.
        inputMethodCount = ((InputMethodManager) getActivity().getSystemService("input_method")).getEnabledInputMethodList().size();
        Log.d("inputMethodCount","inputMethodCount:"+inputMethodCount);
        // The load runs 200 ms later on the main thread. It uses the adapter, list and empty view
        // that initView sets up.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadAppsDelayed, 200);
    }

    @Override
    public void initView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);

        session = Session.getInstance(getContext());

        findView(R.id.title_icon);
        titleView = findView(R.id.title_menu);
        titleView.setText(R.string.menu_uninstall_manager);
        titleView.setSelected(true);

        emptyView = findView(R.id.empty_view);
        emptyView.setText(R.string.text_there_is_no_data);

        refreshLayout = findView(R.id.refreshLayout);
        scrollView = findView(R.id.empty_scroll);
        barView = findView(R.id.bar);
        // Refresh and load-more are off while over-scroll drag is on, so the layout only gives an
        // elastic bounce that settles over 2000 ms. The header and footer below just get their
        // title size from a dimension resource.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.header_pull_text_size));
        refreshLayout.setRefreshHeader(header); // 设置下拉刷新 Header
        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.header_pull_text_size));
        refreshLayout.setRefreshFooter(footer); // 设置上拉加载 Footer
        // barView is told which scroll view and refresh layout to follow, and it starts fully
        // transparent.
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        barView.setAlpha(0.0f);
        initRecyclerView();
        //滑动监听
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);
    }


    @Override
    public void onShown(boolean isFirstEntry) {
        super.onShown(isFirstEntry);
        bindKnobEncoder();
        try {
            ((MainActivity) getActivity()).getAboutIcon().setOnClickListener(view -> {
                scrollToTop(view);
            });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public final void initRecyclerView() {
        recyclerView = findView(R.id.recycler_res_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built with null as its list argument, and its rows arrive later through
        // putItem calls.
        adapter = new UninstallManagerAdapter(getContext(), null);
        adapter.setClickListener(this::onItemClick);
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The action button passes the row's package name to AppUtils.uninstallPackage. The row
        // itself goes away only when the removal broadcast reaches onPackageRemoved.
        adapter.setActionListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppItem appInfo = getAdapter(UninstallManagerFragment.this).getItem(position);
                AppUtils.uninstallPackage(getContext(), appInfo.mPackageName);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds one AppItem per package from AppUtils.getUserApps and refreshes the adapter once at
     * the end. It returns early with nothing loaded when the fragment has no activity.
     */
    public final void loadInstalledApps() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Get installed apps.
        final List<PackageInfo> packages = AppUtils.getUserApps(activity);
        final PackageManager pm = activity.getPackageManager();

        for (PackageInfo packageInfo : packages) {
            AppItem info = new AppItem();

            Drawable icon = null;
            // Catching OutOfMemoryError leaves that item's icon null instead of stopping the whole
            // list.
            try {
                icon = packageInfo.applicationInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                AppUtils.logWarning("OutOfMemoryError when loading icon drawables from"
                        + " installed apps.");
            }

            info.mIcon = icon;
            // The label is converted to a plain String, so a styled CharSequence label loses its
            // styling.
            info.mAppName = packageInfo.applicationInfo.loadLabel(pm).toString();
            // A null or empty versionName becomes the unknown-version string, and
            // mCurrentVersionString is the version label followed by that value.
            if (TextUtils.isEmpty(packageInfo.versionName)) {
                info.mCurrentVersion = getString(R.string.device_version_unknown);
            } else {
                info.mCurrentVersion = packageInfo.versionName;
            }
            info.mCurrentVersionString = getString(R.string.device_version) + info.mCurrentVersion;
            info.mPackageName = packageInfo.packageName;
            // Keying by package name lets removeItemByKey(packageName) in onPackageRemoved find
            // this row.
            info.mKey = info.mPackageName;
            // If the adapter is still null, the item is built but not kept.
            if (adapter != null) {
                //只有一个输入法时不列出搜狗输入法
                if (inputMethodCount == 1 && "com.sohu.inputmethod.sogou".equals(info.mPackageName)) {
                    continue;
                }
                adapter.putItem(info);
            }
        }
        // When no rows were added, the list is hidden and the empty view is shown in its place.
        if (adapter.getItemCount()<=0){
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }


    /**
     * Looks up the new package through AppItem.getApkInfo and adds a row only when that returns an
     * item.
     */
    public void onPackageAdded(String packageName) {
        if (adapter != null) {
            AppItem info = AppItem.getApkInfo(getContext(), packageName);
            if (info != null) {
                adapter.putItem(info);
                adapter.refresh();
            }
        }
    }

    public void onPackageRemoved(String packageName) {
        if (adapter != null) {
            adapter.removeItemByKey(packageName);
            adapter.refresh();
            scrollView.post(this::nudgeScroll);
        }
    }

    /**
     * Each call replaces the encoder's scroll target and listener, so the encoder follows
     * whichever fragment bound it last. Knob dispatch events turn the bar green, while the scroll
     * and over-scroll callbacks do nothing.
     */
    public final void bindKnobEncoder() {
        KnobEventEncoder encoder = ((MainActivity) getActivity()).getKnobEncoder();
        encoder.setScrollView(scrollView);
        encoder.setEventListener(new KnobEventEncoder.KnobEventListener() {

            @Override
            public void dispatchEvent(int axisAich, long motionTime, float[] values) {
                getBarView(UninstallManagerFragment.this).setGreenColor(true);
            }

            @Override
            public void onScrollEvent(int deltaPercent) {

            }

            @Override
            public void overScrollEvent(int ach, float deltaPercent) {

            }
        });

    }
}

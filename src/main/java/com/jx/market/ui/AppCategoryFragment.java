/*
 * Shows the market's app categories in a scrolling list and opens a chosen category's apps in a
 * child fragment that slides in over it. Categories are fetched through MarketApi with this
 * fragment as the callback, and onSuccess fills the adapter. A connectivity receiver fetches again
 * and shows or hides the network bar when the network comes or goes. Selecting a row replaces the
 * child fragment in contentFrame, then shrinkHeaderForApps scales the list down under a blur and
 * slides contentFrame in; a CategoryCustomEvent from the EventBus plays the reverse. Scrolling
 * rescales rows near the edges, and the activity's knob encoder is bound to the scroll view when
 * the fragment is shown.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.CustomRecyclerAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import androidx.fragment.app.FragmentTransaction;

import app.market.api.HttpClientHolder;
import app.market.api.MarketApi;
import app.device.AppUtils;
import app.jx.market.ui.event.GreenTintEvent;
import app.jx.market.ui.event.CategoryCustomEvent;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.center.blurview.ShapeBlurView;

import org.apache.http.HttpHost;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are public and also reachable through the static getters at the end, which the anonymous
 * receiver and animation listener use to reach this instance's views.
 */
public class AppCategoryFragment extends BaseFragment implements ApiAsyncTask.ApiCallback {
    public CustomRecyclerAdapter adapter;
    public SwipeMenuRecyclerView recyclerView;
    public LinearLayout networkBar;
    public ShapeBlurView blurView;
    public FrameLayout contentFrame;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public BarView barView;

    /**
     * Milliseconds for the list shrink and restore animations and the category page slides they
     * run with.
     */
    public static final int ANIM_DURATION = 500;
    public KnobEventEncoder knobEncoder;
    /**
     * Holds the latest category page; each selection creates a new one that replaces the previous
     * one in content_frame_l.
     */
    public CustomAppsFragment customAppsFragment;

    public static AppCategoryFragment newInstance() {
        return new AppCategoryFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (connectivityReceiver != null) {
            try {
                getContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            setupKnobEncoder();
        }
    }

    /**
     * 监听网络连接变化
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 处理网络状态变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // No active network counts as disconnected; otherwise isAvailable, not a full
                // connection, decides.
                boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();

                // 联网之后刷新一下最新栏目
                if (isConnected) {
                    requestCategoriesDelayed();
                    getNetworkBar(AppCategoryFragment.this).setVisibility(View.GONE);
                } else {
                    getNetworkBar(AppCategoryFragment.this).setVisibility(View.VISIBLE);
                }
                NetworkType.onNetworkChanged(context, intent);
            }
            HttpHost httpHost = AppUtils.getProxyHost(getContext());
            if (httpHost != null) {
                HttpClientHolder.getInstance().getHttpClient().setProxy(httpHost);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.v2_app_category_fragment_v2;
    }

    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, intentFilter);
        bindCategoryClicks();
        boolean isNetworkAvailable = NetworkType.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            networkBar.setVisibility(View.VISIBLE);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            requestCategoriesDelayed();
        }, 100);
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.main_recycler);

        adapter = new CustomRecyclerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        networkBar = findView(R.id.layout_network_bar);
        blurView = findView(R.id.main_app_blur_v);
        contentFrame = findView(R.id.content_frame_l);
        refreshLayout = findView(R.id.m_refresh_view);
        scrollView = findView(R.id.about_scroll_view);
        barView = findView(R.id.more_bar);
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.my_target_size));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.my_target_size));
        refreshLayout.setRefreshFooter(footer);
        ImageView imgClick = findView(R.id.app_back_btn_iv);
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        barView.setAlpha(0.f);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 根据滚动位置缩放列表项
            applyScrollScale(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
        // Parks the category page one screen width to the right so it starts off screen;
        // shrinkHeaderForApps slides it to 0 and CategoryCustomEvent sends it back here.
        int width = getResources().getDisplayMetrics().widthPixels;
        contentFrame.animate()
                .translationX(width)
                .start();
    }

    @Override
    public void onShown(boolean hidden) {
        super.onShown(hidden);
        setupKnobEncoder();
        ((MainActivity) getActivity()).getAboutIcon().setOnClickListener(this::scrollToTopFromMenu);
    }

    @Override
    public void onError(int code, int Error) {
        boolean isNetworkAvailable = NetworkType.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            networkBar.setVisibility(View.VISIBLE);
        } else {
            networkBar.setVisibility(View.GONE);
        }
    }

    public KnobEventEncoder getKnobEncoder() {
        return knobEncoder;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onSuccess(int code, Object response) {
        if (!(response instanceof HashMap) || code != 9) {
         return;
       }
        HashMap<String, List<HashMap<String, Object>>> map = (HashMap<String, List<HashMap<String, Object>>>) response;
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map.get("list");
        if (list == null || list.size() == 0) {
            return;
        }
        adapter.clearItems();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after initView, because adapter is created there.
     */
    public final void bindCategoryClicks() {
        adapter.setListener((pos, data) -> {
            onCategorySelected(pos, data);
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GreenTintEvent messageEvent) {
        if (barView != null) {
            barView.setGreenColor(true);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CategoryCustomEvent messageEvent) {
        refreshLayout.animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getBlurView(AppCategoryFragment.this).setVisibility(View.GONE);
                    }
                })
                .start();
        int width = getResources().getDisplayMetrics().widthPixels;
        contentFrame.animate()
                .translationX(width)
                .setDuration(ANIM_DURATION)
                .start();
        ((MainActivity) getActivity()).getAboutIcon().setOnClickListener(this::scrollToTopFromClick);
    }

    /**
     * Sends the request at once; the only delay is the 100 ms post in initData, and the
     * connectivity receiver calls this directly.
     */
    private void requestCategoriesDelayed() {
        requestCategories();
    }

    private void onCategorySelected(int pos, HashMap<String, Object> data) {
        // Null rows and clicks that ClickGuard rejects are ignored.
        if (data == null || !ClickGuard.isValidClick()) {
            return;
        }
        String id = (String) data.get("id");
        String name = (String) data.get("name");
        // The id is read as a String and must parse as an int; a missing or non-numeric id throws
        // NumberFormatException.
        int id1 = Integer.parseInt(id);
        MainActivity mainActivity = (MainActivity) getActivity();
        customAppsFragment = CustomAppsFragment.newInstance(id1, name, 3);
        // The child fragment manager keeps the category page inside this fragment's
        // content_frame_l, and replace drops any page from an earlier selection.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame_l, customAppsFragment);
        transaction.commit();
        mainActivity.getTitleText().setText(name);
        mainActivity.pushTitle(name);
        shrinkHeaderForApps();
    }

    /**
     * Rows whose top, in window coordinates, is more than 2/5 of their height above 0, or whose
     * bottom passes the scroll view's height by more than 2/5 of their height, shrink and fade by
     * one factor from their top centre; all other rows are reset to full size. Example, height 200
     * so offset 80: y = -120 gives (-120 + 80) / 200 + 1 = 0.8; with a 1000 px scroll view, y =
     * 900 gives (1000 - 900 + 80) / 200 = 0.9, while y = 800 has bottom 1000 <= 1080 and stays at
     * 1.
     */
    private void applyScrollScale(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        int scrollViewHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View item = recyclerView.getChildAt(i);
            int[] location = new int[2];
            item.getLocationInWindow(location);
            int y = location[1];
            int height = item.getHeight();
            int offset = height * 2 / 5;
            float scale;
            // item 顶部超出显示区域顶部 2/5 个 item 高度时按比例缩小
            if (y < -offset) {
                scale = (float) (y + offset) / height + 1;
            } else if ((y + height) <= (scrollViewHeight + offset)) {
                item.setPivotX(item.getWidth() / 2);
                item.setPivotY(0);
                item.setScaleX(1);
                item.setScaleY(1);
                item.setAlpha(1);
                continue;
            } else {
                scale = (float) (scrollViewHeight - y + offset) / height;
            }

            item.setPivotX(item.getWidth() / 2);
            item.setPivotY(0);
            item.setAlpha(scale);
            item.setScaleX(scale);
            item.setScaleY(scale);
        }
    }

    /**
     * The result arrives in onSuccess or onError, since this fragment is passed as the callback.
     */
    public final void requestCategories() {
        MarketApi.getCategoryMenu(getContext(), this);
    }

    public final void setupKnobEncoder() {
        // Requires the host to be a MainActivity. The activity's encoder is pointed at this scroll
        // view; a dispatched event tints the bar green, while scroll and over-scroll events are
        // ignored.
        MainActivity mainActivity = (MainActivity) getActivity();
        this.knobEncoder = mainActivity.getKnobEncoder();
        this.knobEncoder.setScrollView(this.scrollView);
        this.knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void onScrollEvent(int counts) {

            }

            @Override
            public void dispatchEvent(int dx, long durance, float[] keyY) {
                barView.setGreenColor(true);
            }

            @Override
            public void overScrollEvent(int direction, float extraDistance) {

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, including before its view is built.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public final void shrinkHeaderForApps() {
        // Puts the activity into category mode, shows the blur, and over ANIM_DURATION scales the
        // list to half size and half opacity while sliding the category page from one screen width
        // to 0. The listener is cleared because a view's animator keeps its listener, so the
        // blur-hiding listener set by a CategoryCustomEvent would otherwise hide the blur again
        // when this shrink ends.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enterCategoryCustom();
        blurView.setVisibility(View.VISIBLE);
        refreshLayout.animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setDuration(ANIM_DURATION)
                .setListener(null)
                .start();
        contentFrame.animate()
                .translationX(0)
                .setDuration(ANIM_DURATION)
                .start();
    }
    /**
     * Both scroll-to-top handlers move the same scroll view to its top; onShown installs this one
     * and CategoryCustomEvent the other.
     */
    private void scrollToTopFromMenu(View V) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void scrollToTopFromClick(View V) {
        scrollView.fullScroll(View.FOCUS_UP);
    }
    public static ShapeBlurView getBlurView(AppCategoryFragment appCategoryFragment) {
        return appCategoryFragment.blurView;
    }
    public static LinearLayout getNetworkBar(AppCategoryFragment appCategoryFragment) {
        return appCategoryFragment.networkBar;
    }

    /**
     * Lets holders of an instance start a category request.
     */
    public static void requestCategoriesOf(AppCategoryFragment appCategoryFragment) {
        appCategoryFragment.requestCategories();
    }
    public static BarView getBarView(AppCategoryFragment appCategoryFragment) {
        return appCategoryFragment.barView;
    }
}

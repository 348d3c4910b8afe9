/*
 * Shows a menu list inside an elastic scroll view and opens a screen for each row. onCreate picks
 * the round or the regular layout from isCircleUser, builds the views, wires row clicks and sets a
 * 300 ms slide from the end edge as enter and return transition. In the round layout a MyV
 * progress view follows the scroll offset and the title block's height; otherwise a BarView tracks
 * the scroll view and rows shrink near the edges. Opening search empties the list first, and
 * onRestart rebuilds it.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.LocalAppV2Activity;
import com.jx.market.ui.v2.V2DownloadingActivityV2;
import com.jx.market.ui.v2.V2SearchAppsActivity;
import com.jx.market.ui.v2.V2UninstallManagerActivity;
import com.jx.market.ui.v2.V2UpgradeActivityV2;
import com.jx.market.ui.v2.V2UserInfoActivity;
import com.jx.market.ui.v2.adapter.SettingRecyclerAdapter;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.device.AppUtils;
import app.device.Logger;

public class AppSettingActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public SettingRecyclerAdapter adapter;
    public ImageView backButton;
    public BarView barView;
    /**
     * Last measured height of the title block; 0 means none has been recorded yet.
     */
    public int lastHeight = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews checks isCircleUser again to pick the scroll behaviour, so the wiring matches
        // the layout chosen here.
        int layoutId = MyApplication.getInstance().isCircleUser() ? R.layout.v2_more_activity_round_v2 : R.layout.v2_more_activity_v2;

        setContentView(layoutId);
        // setupAdapterClicks must follow initViews, which creates the adapter.
        initViews();
        setupAdapterClicks();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.END);
        slide.setDuration(300);

        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    public final void setupAdapterClicks() {
        adapter.setClickListener(pos -> {
            onMenuItemSelected(pos);
        });
    }

    /**
     * Maps a row position to a target screen; unknown positions and clicks that ClickGuard rejects
     * do nothing.
     */
    private void onMenuItemSelected(int pos) {
        if (!ClickGuard.isValidClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (pos) {
            case 0: {
                // Opens the user info page unless a watch user id above 0 is set and
                // isWalletInstalled returns true; in that case the wallet app is launched by
                // package name and no screen of this app starts.
                if (MyApplication.getInstance().getWatchUserId() <= 0 || !isWalletInstalled()) {
                    intent = new Intent();
                    intent.setClass(this, V2UserInfoActivity.class);
                } else {
                    AppUtils.launchApp(this, "com.jx.wallet");
                    return;
                }
                break;
            }
            case 1:
                intent.setClass(this, LocalAppV2Activity.class);
                break;
            case 2:
                Logger.logInfo("任务列表", "进入任务列表");
                intent.setClass(this, V2DownloadingActivityV2.class);
                break;
            case 3:
                intent.setClass(this, V2UpgradeActivityV2.class);
                break;
            case 4:
                intent.setClass(this, V2UninstallManagerActivity.class);
                 break;
            case 5:
                intent.setClass(this, SettingActivity.class);
                Log.e("AAAA","aaaa");
                break;
            case 6:
                // Empties the menu before search opens; on return onRestart finds the adapter
                // empty and builds a fresh one.
                adapter.clearTitles();
                adapter.notifyDataSetChanged();
                Logger.logInfo("清屏", "进入onDestroy");
                intent.setClass(this, V2SearchAppsActivity.class);
                break;
            default:
                return;
        }
        launchIntent(intent);
    }


    public final void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuild the menu if its titles were cleared before the search page opened.
        if (adapter.getItemCount() == 0) {
            // A new adapter loses the old click listener, so it is wired again right after.
            adapter = new SettingRecyclerAdapter(this);
            recyclerView.setAdapter(adapter);
            setupAdapterClicks();
        }
    }

    /**
     * knobEncoder is not declared here, so it comes from the base class and must be set before
     * this runs. The refresh layout keeps only over-scroll drag with a 2000 ms rebound, and the
     * back button scales on touch and acts like the system back.
     */
    public final void initViews() {
        refreshLayout = findViewById(R.id.m_refresh_view);
        scrollView = findViewById(R.id.about_scroll_view);
        recyclerView = findViewById(R.id.main_recycler);
        TitleBar titlebar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back_btn_iv);
        barView = findViewById(R.id.more_bar);
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.my_target_size));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.my_target_size));
        refreshLayout.setRefreshFooter(footer);
        knobEncoder.setScrollView(scrollView);
        adapter = new SettingRecyclerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        backButton.setOnTouchListener(new ScaleTouechListener());
        backButton.setOnClickListener(this::onBackClick);
        if (MyApplication.getInstance().isCircleUser()) {
            MyV progressView = findViewById(R.id.progress);
            AppBarLayout appBarLayout = findViewById(R.id.app_bar);
            LinearLayout linearLayout = findViewById(R.id.ll_title);
            progressView.setIsEncoder(false);
            progressView.setActivity(this);
            progressView.setCount(1);

            // The pre-draw listener fires before each frame, so the progress view keeps following
            // later changes in the title block's measured height; returning true lets the frame
            // draw.
            linearLayout.getViewTreeObserver().addOnPreDrawListener(() -> {
                adjustMyVHeight(linearLayout, progressView);
                return true;
            });
            // Each touch clears the progress view's encoder flag; returning false leaves the event
            // to the scroll view itself.
            scrollView.setOnTouchListener((v, event) -> {
                if (progressView != null) {
                    progressView.setIsEncoder(false);
                    return false;
                }
                return false;
            });
            // Passes the raw vertical scroll offset to the progress view.
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (progressView != null) {
                    progressView.setScrollViewMYscroll(scrollY);
                }
            });
        } else {
            // Regular layout: the bar follows the scroll view and refresh layout, and rows rescale
            // as the list scrolls.
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // 根据滚动位置缩放列表项
                applyScrollScale(v, scrollX, scrollY, oldScrollX, oldScrollY);
            });
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Same scaling as the category list: with offset equal to 2/5 of a row's height, a row shrinks
     * and fades from its top centre when its top is above -offset or its bottom goes past the
     * scroll view's height plus offset; otherwise it is reset to 1. Example, height 150 so offset
     * 60: y = -90 gives (60 - 90) / 150 + 1 = 0.8.
     */
    private void applyScrollScale(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        barView.invalidate();
        int scrollViewHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            int[] localtion = new int[2];
            view.getLocationInWindow(localtion);
            int y = localtion[1];
            float scale;
            int height = view.getHeight();
            int offset = height * 2 / 5;
            // item 顶部超出显示区域顶部 2/5 个 item 高度时按比例缩小
            boolean oneThir = (y < (-offset));
            if (oneThir) {
                scale = (float) (offset + y) / height + 1;
            } else if ((y + height) <= (scrollViewHeight + offset)) {
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(0);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
                continue;
            } else {
                int disY = scrollViewHeight - y + offset;
                scale = (float) disY / height;
            }

            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(0);
            view.setAlpha(scale);
            view.setScaleX(scale);
            view.setScaleY(scale);

        }
    }
    /**
     * 根据线性布局的测量高度，设置进度条的总高度
     *
     */
    private boolean adjustMyVHeight(LinearLayout linearLayout, MyV my_progress) {
        int currentHeight = linearLayout.getMeasuredHeight();

        if (lastHeight == 0) {
            lastHeight = currentHeight;
            if (my_progress != null) {
                my_progress.setTotalHeight(currentHeight - 80);
            }
        } else {
            if (lastHeight == currentHeight) {
                return true;
            }

            lastHeight = currentHeight;
            if (my_progress != null) {
                my_progress.setTotalHeight(currentHeight - 80);
            }
        }
        return true;
    }
}

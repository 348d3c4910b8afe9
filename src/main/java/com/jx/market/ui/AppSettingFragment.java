/*
 * Hosts the settings list: a RecyclerView inside a NestedScrollView, wrapped by a
 * SmartRefreshLayout that allows only over-scroll, with a BarView tied to both. A tap on a list
 * entry goes through openPage, which launches another app, clears the list titles, or calls
 * showFragment to put a child page into the content container. showFragment shrinks and fades the
 * list while the container slides in from the right edge. A SettingEvent received over EventBus
 * plays that in reverse and hides the blur view once the list is back to full size. Scrolling
 * rescales and fades rows near the edges, and each time the fragment is shown it takes over the
 * activity's knob encoder.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppUtils;
import app.device.Logger;
import app.jx.market.ui.event.SettingEvent;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.SettingRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import net.center.blurview.ShapeBlurView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppSettingFragment extends BaseFragment {

    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public BarView barView;
    public SettingRecyclerAdapter settingAdapter;
    /**
     * Taken from MainActivity in bindKnobEncoder; null until the fragment is first shown.
     */
    public KnobEventEncoder knobEncoder;
    /**
     * Made visible by showFragment and hidden again only when the SettingEvent restore animation
     * ends.
     */
    public ShapeBlurView blurView;
    /**
     * Holds the child page; sits at translationX equal to the screen width while closed and at 0
     * while a page is open.
     */
    public FrameLayout contentLayout;

    /**
     * 600 ms, shared by the open and close animations so the list and the content container move
     * in step.
     */
    public static final int ANIM_DURATION_MS = 300*2;

    public static AppSettingFragment newInstance(){
        AppSettingFragment appSettingFragment = new AppSettingFragment();
        return appSettingFragment;
    }

    //region implement
    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_setting;
    }

    @Override
    public void initData() {
        // Runs once per created view, after initView, so settingAdapter already exists when
        // loadData attaches its listener.
        loadData();
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        scrollView = findView(R.id.scrollView);
        recyclerView = findView(R.id.recyclerView);
        barView = findView(R.id.barView);


        // Refresh and load-more are both off while over-scroll drag stays on, so the layout only
        // gives an elastic pull that rebounds over 2000 ms.
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshHeader(classicsHeader);

        ClassicsFooter classicsFooter = new ClassicsFooter(getContext());
        classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.refresh_text_size));
        refreshLayout.setRefreshFooter(classicsFooter);


        settingAdapter = new SettingRecyclerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(settingAdapter);

        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
        // Starts the bar transparent; scaleItemsOnScroll redraws it on every scroll step.
        barView.setAlpha(0);

        // Every scroll position change rescales the visible rows; the cast picks the
        // NestedScrollView listener overload for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> scaleItemsOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));


        blurView = findView(R.id.blurView);
        contentLayout = findView(R.id.ll_content_container);

        // Park the content container off-screen to the right until a page is opened
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        contentLayout.animate().translationX(screenWidth).start();
    }

    @Override
    public void onShown(boolean isFirst) {
        super.onShown(isFirst);
        // The encoder belongs to the activity, so it is rebound on every onResume to point it at
        // this fragment's scroll view and listener; the activity's about icon is also rewired here
        // to scroll this list to the top.
        bindKnobEncoder();

        ((MainActivity)getActivity()).getAboutIcon().setOnClickListener((v)-> scrollToTop(v));
    }
    //endregion implement

    public KnobEventEncoder getKnobEncoder(){
        // Null until bindKnobEncoder has run at least once.
        return knobEncoder;
    }

    public NestedScrollView getScrollView(){
        return scrollView;
    }


    public final void loadData(){

        // The adapter reports the tapped entry as an index, and openPage maps it to a page.
        settingAdapter.setClickListener((which)->{
            openPage(which);
        });
    }

    /**
     * Every entry is gated on ClickGuard; when it fails nothing opens and no animation starts.
     */
    private void openPage(int which){

        if(!ClickGuard.isValidClick()){
            return;
        }

        BaseFragment fragment = null;
        // Indices 0 to 6 are handled and any other value does nothing; fragment only carries the
        // new instance into showFragment.
        switch (which) {
            case 1:
                fragment = LocalAppFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.app_manager_all));
                break;
            case 4:
                fragment = UninstallManagerFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.app_manager_uninstall));
                break;
            case 3:
                fragment = UpgradeFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.app_manager_upgrade));
                break;
            case 2:
                Logger.logInfo("任务列表","进入任务列表");
                fragment = DownloadingFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.task_list));
                break;
            case 5:
                fragment = SettingFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.setting_title));
                break;
            case 0:
                // With a positive watch user id and the wallet app installed, the wallet is
                // launched and this break leaves the switch. Otherwise the account page opens
                // inside this fragment, so an id of 0 or below always gets the in-app page.
                if(MyApplication.getInstance().getWatchUserId() > 0 && isWalletInstalled()){
                    AppUtils.launchApp(getContext(),"com.jx.wallet");
                    break;
                }
                fragment = UserInfoFragment.newInstance();
                showFragment(fragment, getContext().getString(R.string.pay_account));
                break;

            case 6:
                // Empties the adapter's titles and redraws the whole list; no child page opens and
                // no animation runs.
                settingAdapter.clearTitles();
                settingAdapter.notifyDataSetChanged();
                Logger.logInfo("清屏","进入onDestroy");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while the view exists, and removed
        // in onDestroy; onEvent uses the view fields that initView sets.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible matters: showing a hidden fragment again does not pass
        // through onResume, so the encoder is rebound here as well.
        if(!hidden){
            bindKnobEncoder();

        }
    }


    /**
     * Static accessor used from the knob listener below to reach this fragment's bar view.
     */
    public static BarView getBarView(AppSettingFragment fragment) {
        return fragment.barView;
    }

    public final void bindKnobEncoder(){
        // Casts the host to MainActivity, so this fragment has to live in that activity.
        knobEncoder = ((MainActivity) getActivity()).getKnobEncoder();
        knobEncoder.setScrollView(scrollView);
        knobEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void dispatchEvent(int eventType, long downTime, float[] point) {
                BarView barV = getBarView(AppSettingFragment.this);
                // Any dispatched knob event switches the bar to its green state; the scroll and
                // over-scroll callbacks are left empty.
                barV.setGreenColor(true);
            }

            @Override
            public void onScrollEvent(int eventType) {

            }

            @Override
            public void overScrollEvent(int eventType, float yValue) {

            }
        });
    }

    public static ShapeBlurView getBlurView(AppSettingFragment fragment) {
        return fragment.blurView;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingEvent event) {
        // Reverses showFragment: the list grows back from 0.5 to full scale and opacity while the
        // content container slides back off to the right, both over ANIM_DURATION_MS. The listener
        // stays attached to this view's animator, which is why showFragment clears it.
        refreshLayout.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hidden only when the restore animation ends, so the blur stays behind
                        // the list while it grows back.
                        AppSettingFragment.getBlurView(AppSettingFragment.this).setVisibility(View.GONE);
                    }
                })
                .setDuration(ANIM_DURATION_MS) // 动画持续时间，单位毫秒
                .start();

        contentLayout.animate()
                .translationX(getResources().getDisplayMetrics().widthPixels)
                .setDuration(ANIM_DURATION_MS)
                .start();


    }
    public final void showFragment(BaseFragment appFragment, String title) {

        // Sets the activity title and switches the activity into its child-page state before the
        // page is shown.
        MainActivity activity = (MainActivity) getActivity();
        TextView titleTextView = activity.getTitleText();
        titleTextView.setText(title);
        activity.enterSettingChild();
        blurView.setVisibility(View.VISIBLE);
        FragmentTransaction transaction =getChildFragmentManager().beginTransaction();
        // replace drops any page opened earlier, so at most one child page sits in the container.
        transaction.replace(R.id.ll_content_container, appFragment);
        transaction.commit();


        // animate() returns the same animator each time, so without clearing it, the end listener
        // set in onEvent would still fire when this shrink ends and hide the blur view that was
        // just made visible.
        refreshLayout.animate()
                .setListener(null)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.5f)
                .setDuration(ANIM_DURATION_MS) // 动画持续时间，单位毫秒
                .start();

        // Slides the container from its parked position at the screen width to 0 in the same 600
        // ms as the list shrinks.
        contentLayout.animate()
                .translationX(0)
                .setDuration(ANIM_DURATION_MS)
                .start();

    }

    private void scaleItemsOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Redraws the bar on every scroll step; initView gave it this scroll view.
        barView.invalidate();

        // Named for the list but taken from the scroll view, which is the visible height that row
        // positions are compared against.
        int recyclerViewHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int[] location = new int[2];
            // Window coordinates are used, so the top of a row scrolled above the window is
            // negative.
            child.getLocationInWindow(location);
            int childTopY = location[1];
            int childHeight = child.getHeight();
            float alpha;
            // Items shrink and fade once more than 2/5 of their height leaves the visible area
            int offset = childHeight * 2 / 5;
            // Top case: a height of 100 gives an offset of 40, and a row at -70 gets (-70 + 40) /
            // 100 + 1 = 0.7. At exactly -40 it would get 1.0, so the fade starts with no jump.
            if (childTopY < -offset) {

                alpha = (childTopY + offset) / (float)childHeight + 1;
            } else if(childTopY + childHeight > recyclerViewHeight + offset){

                // Bottom case: with a visible height of 800 and a row of height 100 whose top is
                // at 760, its bottom of 860 exceeds 840, and alpha is (800 - 760 + 40) / 100 =
                // 0.8. A bottom at exactly 840 gives 1.0.
                alpha = (recyclerViewHeight - childTopY + offset) / (float)childHeight;
            } else {

                // Rows fully in range are reset, since a row scrolled back into range may still
                // carry an earlier scale and alpha.
                child.setPivotX(child.getWidth() / 2);
                child.setPivotY(0);
                child.setScaleX(1);
                child.setScaleY(1);
                child.setAlpha(1);
                continue;
            }
            // 设置 pivotX 和 pivotY 为顶部中心位置
            child.setPivotX(child.getWidth() / 2);
            child.setPivotY(0);
            // The same factor drives the opacity and both scales.
            child.setAlpha(alpha);
            child.setScaleX(alpha);
            child.setScaleY(alpha);


        }
    }

    private void scrollToTop(View view){
            scrollView.fullScroll(33);
    }
}

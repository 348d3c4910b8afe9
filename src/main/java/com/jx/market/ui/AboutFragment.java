/*
 * Fragment form of the about screen hosted in MainActivity, showing an app's description and
 * version history from the arguments packed by newInstance. initView finds the views and sets up
 * the refresh frame and list; initData needs those views, fills them, sets the activity's title
 * and, after a 100 ms delay, requests the version history, whose result lands in onSuccess.
 * Whenever the fragment becomes visible, through onShown or onHiddenChanged, it points
 * MainActivity's shared knob encoder at its own scroll view and listener, and onShown also takes
 * over the activity's about icon.
 */
package com.jx.market.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.R;
import com.jx.market.common.entity.VersionHistoryBean;
import com.jx.market.common.net.ApiAsyncTask.ApiCallback;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.jx.market.ui.v2.adapter.VersionHistoryAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.market.api.MarketApi;

import java.util.List;

public class AboutFragment extends BaseFragment implements ApiCallback{

    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public ShapeLinearLayout descContainer;
    public TextView descText;
    public BarView barView;

    // RecyclerView相关变量
    public RecyclerView recyclerView;
    public VersionHistoryAdapter adapter;

    /**
     * Static accessor used by the knob listener to reach this fragment's bar view.
     */
    public static BarView getBarView(AboutFragment fragment){
        return fragment.barView;
    }


    /**
     * Any argument may be null; a null desc hides the description card and a null appid skips the
     * history request.
     */
    public static AboutFragment newInstance(String desc,String title,String appid){
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("desc",desc);
        bundle.putString("title",title);
        bundle.putString("appid",appid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hide){
        super.onHiddenChanged(hide);

        // Rebinds on each reveal so the activity's shared encoder scrolls this fragment's view
        // again.
        if(!hide){
            bindKnobEvents();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        String desc = bundle.getString("desc");
        String title = bundle.getString("title");
        // Assumes the host is a MainActivity; the cast fails in any other activity.
        MainActivity activity = (MainActivity) getActivity();
        activity.getTitleText().setText(title);
        if (desc != null){
            descText.setText(desc);
        }else {
            descContainer.setVisibility(View.GONE);
        }

        // 历史版本记录
        String appid = bundle.getString("appid");
        // 获取app的appid，延迟100ms后加载历史版本记录
        if(appid!=null){
            recyclerView.setVisibility(View.VISIBLE);
            // Posts the request 100 ms later on the main thread, with this fragment as the
            // callback.
            new Handler(Looper.getMainLooper()).postDelayed(()->MarketApi.getVersionHistory(getContext(),this,appid),100);
        }

        // 绑定滚动条View
        barView.setNsvView(scrollView);
        barView.setSmartRefreshView(refreshLayout);
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        scrollView = findView(R.id.scrollview);
        descContainer = findView(R.id.about_desc_container);
        descText = findView(R.id.about_desc_text);
        barView = findView(R.id.toolbar);

        // 配置刷新布局
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        // 设置 Header
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_20));
        refreshLayout.setRefreshHeader(header);
        // 设置 Footer
        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_20));
        refreshLayout.setRefreshFooter(footer);

        recyclerView = findView(R.id.rv_versionHistories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VersionHistoryAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onShown(boolean isFirst) {
        super.onShown(isFirst);

        bindKnobEvents();

        {
            MainActivity activity = (MainActivity) getActivity();
            View menu = activity.getAboutIcon();
            // Tapping the activity's about icon scrolls this page back to the top; the listener is
            // set again on each show.
            menu.setOnClickListener(this::onMenuClick);
        }
    }

    private void onMenuClick(View v){
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    public final void bindKnobEvents(){
        KnobEventEncoder encoder = ((MainActivity)getActivity()).getKnobEncoder();
        encoder.setScrollView(scrollView);
        // Replaces any earlier listener on the shared encoder; every knob event turns the bar
        // green, while scroll and over-scroll events are ignored.
        encoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
            @Override
            public void dispatchEvent(int evtId, long evtDetail, float[] args) {
                getBarView(AboutFragment.this).setGreenColor(true);
            }

            @Override
            public void onScrollEvent(int scrollY) {

            }

            @Override
            public void overScrollEvent(int status, float velocity) {

            }
        });
    }

    //--------------------------网络请求---------------------------------
    @Override
    public void onSuccess(int reqType, Object respValue) {
        // Same handling as the activity: only request type 21 with status "0" fills the list.
        if(reqType == 21){
            VersionHistoryBean bean = (VersionHistoryBean) respValue;

            if("0".equals(bean.getStatus())){
                List<VersionHistoryBean.ListBean> versionHistories = bean.getList();
                adapter.setItems(versionHistories);
            }
        }
    }

    @Override
    public void onError(int reqType, int errorCode) {

    }
    //--------------------------网络请求---------------------------------
}

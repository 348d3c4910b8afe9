/*
 * Shows an app's description and version history as a standalone screen, picking the circle layout
 * or the regular one from MyApplication.isCircleUser. onCreate inflates the layout, then initViews
 * must look up every view and set up the refresh frame and list before initIntentData fills them
 * from the Intent extras desc, title and appid. A non-null appid starts
 * MarketApi.getVersionHistory with this activity as callback, and onSuccess pushes the returned
 * list into the adapter. The circle layout drives the MyV scroll indicator by hand, while the
 * regular layout hands the scroll view to BarView.
 */
package com.jx.market.ui;

import android.content.Intent;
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
import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.VersionHistoryBean;
import com.jx.market.common.net.ApiAsyncTask.ApiCallback;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.adapter.VersionHistoryAdapter;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.market.api.MarketApi;

import java.util.List;

public class AboutActivity extends BaseActivity implements ApiCallback{
    
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public ShapeLinearLayout descContainer;
    public TextView descText;
    public TextView titleText;
    public ImageView backButton;
    public BarView barView;


    // RecyclerView相关变量
    public RecyclerView recyclerView;
    public VersionHistoryAdapter adapter;
    /**
     * Last measured height of layout_vertical, 0 until the first pre-draw pass; used to skip
     * indicator updates when the height has not changed.
     */
    public int lastHeight=0;   // 记录布局上一次的测量高度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutRes = MyApplication.getInstance().isCircleUser() ?
            R.layout.activity_about_circle :
            R.layout.activity_about;
        setContentView(layoutRes);
        // initViews must run first because initIntentData writes to descText, recyclerView,
        // titleText and barView, which are null until found.
        initViews();
        initIntentData();

        {
            // Slides in from and back out to the end edge over 300 ms, on both enter and return.
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.END);
            slide.setDuration(300);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        }
    }

    public final void initViews(){
        refreshLayout = findViewById(R.id.refreshLayout);
        scrollView = findViewById(R.id.scrollview);
        descContainer = findViewById(R.id.about_desc_container);
        descText = findViewById(R.id.about_desc_text);
        titleText = findViewById(R.id.about_app_title);
        backButton = findViewById(R.id.imgbtn_toolbar_back);
        barView = findViewById(R.id.toolbar);
        // 配置刷新布局
        refreshLayout.setReboundDuration(2000);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        // 设置 Header
        ClassicsHeader header = new ClassicsHeader(this);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_20));
        refreshLayout.setRefreshHeader(header);
        // 设置 Footer
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_20));
        refreshLayout.setRefreshFooter(footer);
        // Lets the inherited knobEncoder scroll this screen's scroll view.
        knobEncoder.setScrollView(scrollView);      // 设置旋钮滚动View

        backButton.setOnTouchListener(new ScaleTouechListener());
        backButton.setOnClickListener(this::onBackClick);

        recyclerView = findViewById(R.id.rv_versionHistories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VersionHistoryAdapter();
        recyclerView.setAdapter(adapter);
    }

    public final void initIntentData(){
        // 获取传递进来的Intent对象
        Intent intent = getIntent();
        // 获取传递过来的数据
        String desc = intent.getStringExtra("desc");
        String title = intent.getStringExtra("title");
        // Without a description the whole description card is hidden rather than shown empty.
        if (desc != null){
            descText.setText(desc);
        }else {
            descContainer.setVisibility(View.GONE);
        }

        // 历史版本
        String appid = intent.getStringExtra("appid");
        // The history list stays hidden unless appid is given; the answer arrives later in
        // onSuccess.
        if (appid!=null){
            recyclerView.setVisibility(View.VISIBLE);
            MarketApi.getVersionHistory(this,this,appid);
        }

        // 绑定滚动条
        if (MyApplication.getInstance().isCircleUser()){
            titleText.setText(title);
            MyV progressBar = findViewById(R.id.scrollprogressbar);
            AppBarLayout toolbar = findViewById(R.id.appBarLayout);
            LinearLayout layout_vertical = findViewById(R.id.layout_vertical);

            progressBar.setIsEncoder(false);
            progressBar.setActivity(this);
            progressBar.setCount(1);
            // 布局高度变化时更新滚动条总高度
            layout_vertical.getViewTreeObserver().addOnPreDrawListener(() -> {
                int height=layout_vertical.getMeasuredHeight();
                if (lastHeight == 0){
                    lastHeight = height;
                    if(progressBar != null){
                        height = height - 80;
                        progressBar.setTotalHeight(height);
                    }
                }else {
                    if (lastHeight ==height){
                        return true;
                    }else {
                        lastHeight = height;
                        if (progressBar != null){
                            height = height - 80;
                            progressBar.setTotalHeight(height);
                        }
                    }
                }
                return true;
            });

            // 触摸滚动视图时取消编码器状态
            scrollView.setOnTouchListener(
                    (v, event) ->{
                        if(progressBar!=null)
                            progressBar.setIsEncoder(false);
                        // Returning false leaves the touch to the scroll view so normal scrolling
                        // still works; the touch only switches the indicator out of encoder mode.
                        return false;
                    }
            );

            // 更新滚动条位置
            scrollView.setOnScrollChangeListener(
                    (View.OnScrollChangeListener)
                            (v, scrollX, scrollY, oldScrollX, oldScrollY)->{
                        if(progressBar != null){
                            // Feeds the vertical offset to the indicator so it follows finger or
                            // knob scrolling.
                            progressBar.setScrollViewMYscroll(scrollY);
                        }
                    }
            );

        }else {
            titleText.setText(title);
            // 绑定滚动条
            barView.setNsvView(scrollView);
            barView.setSmartRefreshView(refreshLayout);
        }
    }

    private void onBackClick(View v){
        onBackPressed();
    }

//----------------------------网络请求---------------------------------
    @Override
    public void onSuccess(int reqType, Object respValue) {
        // Only request type 21 with status "0" replaces the adapter's items; other types, other
        // statuses and errors leave the list as it was.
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
//------------------------------------------------------------------------------------------

}

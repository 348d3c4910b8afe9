/*
 * Shows a list of categories and opens the apps of a tapped category in CustomAppsActivity.
 * onCreate picks one of two layouts by isCircleUser, wires the views, registers a connectivity
 * receiver and requests the menu through MarketApi; the answer lands in onSuccess, which fills the
 * adapter. The receiver reloads the menu and hides the offline tip each time the network is
 * available, and onDestroy unregisters it. In the circle-user layout, scroll position and header
 * height are passed to MyV; otherwise rows shrink and fade as they scroll past the edges.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import com.jx.market.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.hjq.bar.TitleBar;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.adapter.CustomRecyclerAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import app.market.api.HttpClientHolder;
import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpHost;

public class AppCategoryActivity extends com.jx.market.common.widget.BaseActivity implements ApiAsyncTask.ApiCallback {
    public SwipeMenuRecyclerView recyclerView;
    public CustomRecyclerAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public ImageView backButton;
    public BarView barView;
    public int lastLayoutHeight = 0;
    public LinearLayout networkTipLayout;
    /**
     * Ignored once the activity is finishing or destroyed, since it updates views. On an available
     * network it reloads the categories and hides the tip, otherwise it shows the tip; in both
     * cases NetworkType is told of the change.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isFinishing() || isDestroyed()){
                return;
            }
            if ((intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); //cm为该Activity的局部构造好的ConnectivityManager的对象
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()) {
                    retryLoad(AppCategoryActivity.this);
                    networkTipLayout.setVisibility(View.GONE);
                } else {
                    networkTipLayout.setVisibility(View.VISIBLE);
                }
                NetworkType.onNetworkChanged(context, intent);
            }
            // Sits outside the action check, so it runs for every broadcast reaching this
            // receiver; when AppUtils reports a proxy host, the host is applied to the shared HTTP
            // client.
            HttpHost host = AppUtils.getProxyHost(AppCategoryActivity.this.getApplicationContext());
            if (host != null) {
                HttpClientHolder.getInstance().getHttpClient().setProxy(host);
            }
        }
    };

    public static void retryLoad(AppCategoryActivity activity) {
        activity.loadCategories();
    }

    /**
     * Ignores null items and clicks that ClickGuard rejects. The item's id must be a decimal
     * string, because Integer.valueOf parses it, and the category name is also passed to
     * AnalyticsEvents.
     */
    private void openCategory(int pos, HashMap<String,Object> item) {
        if(item == null || !ClickGuard.isValidClick()){
            return;
        }
        String idStr = (String) item.get("id");
        String title = (String) item.get("name");
        Intent intent = new Intent(AppCategoryActivity.this, CustomAppsActivity.class);
        intent.putExtra("extra.cate.id", Integer.valueOf(idStr));
        intent.putExtra("extra.cate.name", title);
        startActivity(intent);
        AnalyticsEvents.reportCategory(AppCategoryActivity.this, title);
    }
    public final void initViews() {
        this.recyclerView = findViewById(R.id.categoryRecyclerView);
        this.adapter = new CustomRecyclerAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);
        this.networkTipLayout = findViewById(R.id.networkTipLayout);
        this.refreshLayout = findViewById(R.id.refreshLayout);
        this.scrollView = findViewById(R.id.nsvScroll);
        TitleBar titleBar = findViewById(R.id.titleBar);
        this.backButton = findViewById(R.id.backButton);
        this.barView = findViewById(R.id.barView);
        // Pull-to-refresh and load-more are both off, so the header and footer only serve the
        // over-scroll drag; the rebound takes 2000 ms.
        this.refreshLayout.setReboundDuration(2000);
        SmartRefreshLayout smartRefreshLayout = this.refreshLayout;
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.height_29));
        this.refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.height_29));
        this.refreshLayout.setRefreshFooter(footer);
        knobEncoder.setScrollView(scrollView);
        this.backButton.setOnClickListener(this::onBackClicked);
        this.backButton.setOnTouchListener(new ScaleTouechListener());
        ImageView scanButton = findViewById(R.id.scanButton);
        // The circle-user layout drives MyV instead of BarView, and the two branches install
        // different scroll listeners on the same scroll view.
        if(MyApplication.getInstance().isCircleUser()){
            MyV myV = findViewById(R.id.myv);
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            LinearLayout vv = findViewById(R.id.header);
            myV.setIsEncoder(false);
            myV.setActivity(this);
            myV.setCount(1);
            // Checked before each draw of the header so MyV follows changes in its height.
            vv.getViewTreeObserver().addOnPreDrawListener(() -> adjustMyVHeight(vv, myV));
            // Returning false leaves the touch to the scroll view; the listener only switches
            // MyV's encoder flag off.
            scrollView.setOnTouchListener( (v, event) -> {
                if (myV != null) {
                    myV.setIsEncoder(false);
                }
                return false;
            });
            scrollView.setOnScrollChangeListener(( View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                if (myV != null) {
                    myV.setScrollViewMYscroll(scrollY);
                }
            });
        }else{
            // BarView gets both the scroll view and the refresh layout, and each scroll re-runs
            // the per-row scaling.
            barView.setNsvView(this.scrollView);
            barView.setSmartRefreshView(this.refreshLayout);

            this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> { scaleChildrenOnScroll(v,  scrollX,  scrollY,  oldScrollX,  oldScrollY); });
        }
    }

    private void onBackClicked(View v){
        onBackPressed();
    }

    /**
     * Returns true so the pending draw always goes ahead. The first call stores the height, and
     * later calls skip when it is unchanged. Example: a header measured at 1000 px sets MyV's
     * total height to 920, and further frames at 1000 do nothing until the height changes.
     */
    private boolean adjustMyVHeight(LinearLayout vv, MyV myV){

        int layoutHeight = vv.getMeasuredHeight();
        if(0 == lastLayoutHeight){
            lastLayoutHeight = layoutHeight;
        }else{
            if(lastLayoutHeight == layoutHeight){
                return true;
            }
            lastLayoutHeight = layoutHeight;
        }
        if(myV != null){
            myV.setTotalHeight( layoutHeight - 80 );
        }
        return true;

    }

    /**
     * Scales and fades each visible row by how far it lies above the window top or beyond the
     * scroll view's height, using a margin of two fifths of the row height in integer pixels.
     * Scale and alpha share one value, and the pivot at the row's top centre keeps its top edge in
     * place.
     */
    private void scaleChildrenOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        //重绘
        barView.invalidate();
        //获取 ScrollView 的高度
        int tempViewScrollHeight = scrollView.getHeight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int[] ll = new int[2];
            //获取子布局的y轴位置
            child.getLocationInWindow(ll);
            int tempViewY = ll[1];
            //获取子布局的高度
            int tempViewHeight = child.getHeight();
            float scaleNum;
            // Example with a 100 px row: the margin is 40, so a top at y = -70 gives (-70 + 40) /
            // 100 + 1 = 0.7. Rows whose bottom stays within the scroll height plus 40 are reset to
            // full size, which undoes scaling left from earlier scrolls.
            if (tempViewY < -tempViewHeight * 2 / 5) {
                //子布局向上滑出超过 2/5 高度时，按超出比例缩小
                int tempNum = tempViewY + tempViewHeight * 2 / 5;
                float temp = (float) tempNum / tempViewHeight;
                scaleNum = temp + 1;
            } else if (tempViewY + tempViewHeight <= tempViewScrollHeight + tempViewHeight * 2 / 5) {
                //子布局底部超出可见区域不到 2/5 高度时，完整显示
                child.setPivotX(child.getWidth() / 2);
                child.setPivotY(0);
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
                child.setAlpha(1.0f);
                continue;
            } else {
                //子布局底部超出可见区域，开始缩小
                int tempNum = tempViewScrollHeight - tempViewY;
                // Example with a 100 px row and a 500 px scroll view: a top at y = 480 gives (500
                // - 480 + 40) / 100 = 0.6.
                int temp2 = tempNum + tempViewHeight * 2 / 5;
                scaleNum = (float) temp2 / tempViewHeight;
            }
            //设置伸缩原点
            child.setPivotX(child.getWidth() / 2);
            child.setPivotY(0);
            child.setAlpha(scaleNum);
            child.setScaleX(scaleNum);
            child.setScaleY(scaleNum);
        }
    }

    public final void loadCategories() {
        MarketApi.getCategoryMenu(this, this);
    }
    /**
     * 请求异常回调
     * @param code        请求码
     * @param err         异常码， code错误信息,或者异常处理
     */
    @Override
    public void onError(int code, int err) {
        // Only updates the offline tip from current connectivity; nothing is retried here, and
        // reloading is left to the network receiver.
        if (!NetworkType.isConnected(this)) {
                networkTipLayout.setVisibility(View.VISIBLE);
        } else {
                networkTipLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 请求事件回调
     * @param code          请求码
     * @param appRsp        请求数据
     */
    @Override
    public void onSuccess(int code, Object appRsp) {
        // Non-map responses are dropped, and only request code 9 is read. A missing or empty list
        // keeps the current rows; otherwise the rows are replaced rather than appended, so
        // repeated reloads from the receiver do not duplicate them.
        if(!(appRsp instanceof HashMap)) {
            return;
        }
        if(code == 9){
            HashMap<String,Object> rsp = (HashMap<String,Object>) appRsp;
            ArrayList<HashMap<String, Object>> list= (ArrayList<HashMap<String, Object>>)rsp.get("list");
            if(list!=null && list.size() != 0){
                adapter.clearItems();
                adapter.addItems(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void bindItemClick(){
        // Needs the adapter created in initViews.
        this.adapter.setListener((pos, item) -> {
            openCategory(pos, item);
        });
    }
    @Override
    @SuppressLint("RtlHardcoded")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views, so both layouts must
        // hold the ids that initViews reads in every case.
        int layoutId = MyApplication.getInstance().isCircleUser() ? R.layout.activity_app_category_my : R.layout.activity_app_category;
        setContentView(layoutId);
        initViews();
        //网络监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered after initViews because the receiver touches networkTipLayout. The
        // connectivity broadcast is sticky, so registration can deliver it at once and trigger a
        // load on top of the one below.
        registerReceiver(this.networkReceiver, filter);
        bindItemClick();
        if (!NetworkType.isConnected(this)) {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        loadCategories();
        //开启动画
        Slide slide = new Slide();
        // A 300 ms slide from the end edge is used both on entering and on returning.
        slide.setSlideEdge(Gravity.END);
        slide.setDuration(300);
        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.networkReceiver);
    }


}

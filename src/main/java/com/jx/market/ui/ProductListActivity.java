/*
 * Lists one category's products in a grid with pull-to-refresh and load-more, fetching numbered
 * pages through loadProducts. The first content comes either from a home-data map in the intent or
 * from a page 1 request. requestType records which gesture started the pending request, so the
 * callbacks can reset that layout. nextPage holds the server's next page number, with 0 meaning
 * none is known. Tapping an item opens ProductDetailActivityV3 with that item's map.
 */
package com.jx.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.market.api.MarketApi;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.ProductListAdapter;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.LoadingDrawable;
import com.jx.market.ui.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListActivity extends BaseActivity implements ApiAsyncTask.ApiCallback, AdapterView.OnItemClickListener, View.OnClickListener {
    public GridView gridView;
    public FrameLayout emptyView;
    public ProgressBar loadingBar;
    public TextView retryText;

    /**
     * Replaced in onCreate by the category id extra, which leaves it null when the intent lacks
     * that extra.
     */
    public String categoryId = "1";
    public ProductListAdapter productAdapter;
    /**
     * requestType is 0 when idle, 1 for refresh and 2 for load-more; nextPage is 0 when no further
     * page is known.
     */
    public int requestType, nextPage = 0;
    /**
     * Captured from the listener callbacks, so each stays null until its gesture happens first.
     */
    public PullToRefreshLayout refreshLayout, loadMoreLayout;


    @Override
    public void onError(int requestType, int errorCode) {
        // this.requestType is used because the parameter hides the field; the pending gesture's
        // layout is reset and the retry text replaces the spinner.
        if (this.requestType == 1) refreshLayout.setRefreshState(0);
        else if (this.requestType == 2) loadMoreLayout.setLoadMoreState(0);
        this.requestType = 0;
        retryText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }
    @Override
    public void onSuccess(int type, Object resultObj) {
        // The gesture is decided by the field, not the type argument, and it is cleared before the
        // reply is read.
        if (requestType == 1) refreshLayout.setRefreshState(0);
        else if (requestType == 2) loadMoreLayout.setLoadMoreState(0);
        requestType = 0;

        if (resultObj == null) return;
        if (resultObj instanceof HashMap<?, ?>) {
            HashMap<String, Object> json = (HashMap<String, Object>) resultObj;
            ArrayList<HashMap<String, Object>> list;
            // product_list must be present; an empty page shows the retry text instead of adding
            // rows.
            list = (ArrayList<HashMap<String, Object>>) json.get("product_list");
            if(list.size() == 0) {
                retryText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }else {
                productAdapter.addItems(list);
            }
            // next_page must be a present Integer. For example, page 1 with 20 items and next_page
            // 2 appends the 20 items, and the next load-more then asks for page 2.
            nextPage = (Integer) json.get("next_page");
            // the load-more layout is only known after a load-more request
            if (list.size() == 0 && loadMoreLayout != null) loadMoreLayout.setLoadMoreState(2);
        }
    }
    @Override
    public void onClick(View v) {
        // The reply to a retry resets no layout, because requestType is not set here.
        loadingBar.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        // Retrying asks for nextPage, or page 1 when nextPage is still 0 because the first load failed.
        loadProducts(nextPage != 0 ? nextPage : 1);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if(intent != null) {
            // Without an intent nothing is built and only the registration at the end runs.
            intent.getStringExtra("extra.category");
            categoryId = intent.getStringExtra("extra.category.id");
            setContentView(R.layout.activity_category_product_list);
            updateTitleBar(8, "", null);
            gridView = findViewById(R.id.product_gridview);
            emptyView = findViewById(R.id.empty_view);
            loadingBar = emptyView.findViewById(R.id.loadingbar);
            loadingBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
            loadingBar.setVisibility(View.VISIBLE);
            retryText = emptyView.findViewById(R.id.retry_text);
            retryText.setOnClickListener(this);
            // The grid shows the empty view, holding the spinner and the retry text, while the
            // adapter has no items.
            gridView.setEmptyView(emptyView);
            gridView.setOnItemClickListener(this);
            PullToRefreshLayout pullLayout = findViewById(R.id.refresh_layout);
            pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A refresh empties the grid and forgets nextPage before asking for page 1
                    // again.
                    requestType = 1;
                    refreshLayout = pullToRefreshLayout;
                    productAdapter.clearItems();
                    nextPage = 0;
                    loadProducts(1);
                }
                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    requestType = 2;
                    loadMoreLayout = pullToRefreshLayout;
                    // With no known next page, no request is made and load-more state 2 is set at
                    // once.
                    if(nextPage != 0) loadProducts(nextPage);
                    else loadMoreLayout.setLoadMoreState(2);
                }
            });
            productAdapter = new ProductListAdapter(getApplicationContext(), null);
            gridView.setAdapter(productAdapter);

            try{
                // When the home-data extra is present its bottom list fills the grid with no
                // request, so nextPage stays 0 and load-more gives state 2 until a refresh. Cast
                // failures are printed and swallowed.
                HashMap<String, Object> json = (HashMap<String, Object>) getIntent().getSerializableExtra("extra.home.data");
                if(json != null) {
                    ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) json.get("extra.home.data.bottom");
                    productAdapter.addItems(productList);
                }else {
                    loadProducts(1);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        MyApplication.getInstance().addActivity(this);
    }
    @Override
    public void onItemClick(AdapterView<?> argParent, View argView, int argPosition, long argID) {
        // The tapped item's map is passed as is under the product-detail extra key.
        HashMap<String, Object> p = (HashMap<String, Object>)productAdapter.getItem(argPosition);
        Intent intent = new Intent(getApplicationContext(), ProductDetailActivityV3.class);
        intent.putExtra("extra.product.detail", p);
        startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int argKeyCode, KeyEvent argKeyEvent) {
        // When hosted inside a parent activity, key events are handed to that parent instead of
        // being handled here.
        Activity modulePart = getParent();
        if (modulePart != null) {
            return modulePart.onKeyDown(argKeyCode, argKeyEvent);
        }
        return super.onKeyDown(argKeyCode, argKeyEvent);
    }

    public final void loadProducts(int page) {
        // Each page request carries the current categoryId and reports back through onSuccess or
        // onError.
        MarketApi.getProductList(getApplicationContext(), this, page, categoryId, 0);
    }
}

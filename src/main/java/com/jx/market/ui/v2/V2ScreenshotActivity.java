/*
 * Shows a product's screenshots as a horizontal pager with a dot indicator. The URLs come from the
 * "thumbs" entry of a product-detail map passed in the intent, parsed as a JSON array and handed
 * to a ShortcutAdapter.
 */
package com.jx.market.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.device.AnalyticsEvents;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.adapter.ShortcutAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator2;

import org.json.JSONArray;
import org.json.JSONException;

public class V2ScreenshotActivity extends BaseActivity {
    public HashMap<String, Object> productDetail;
    public ImageView closeButton;
    public RecyclerView recyclerView;
    public ShortcutAdapter shortcutAdapter;
    public ArrayList<String> screenshotUrls = new ArrayList<String>();

    private void onCloseClick(View view) {
        onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_v2_video_screenshot;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }


    @Override
    public void initViews() {
        // Must run before the adapter is created, because loadScreenshotUrls replaces the
        // screenshotUrls list and the adapter has to receive the new one.
        loadScreenshotUrls();
        recyclerView = findViewById(R.id.vtv_screenshot);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        shortcutAdapter = new ShortcutAdapter(this, screenshotUrls);
        recyclerView.setAdapter(shortcutAdapter);
        // Clears any fling listener, since attaching a SnapHelper fails when the RecyclerView
        // already has one; the PagerSnapHelper then settles on one screenshot per swipe.
        recyclerView.setOnFlingListener(null);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClick);
        closeButton.setOnTouchListener(new ScaleTouechListener());

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        View indicator =  findViewById(R.id.indicator);

        ((CircleIndicator2) indicator).attachToRecyclerView(recyclerView, snapHelper);
        // The indicator follows the snap helper's current page and observes the adapter so its dot
        // count tracks data changes.
        shortcutAdapter.registerAdapterDataObserver(((CircleIndicator2) indicator).getAdapterDataObserver());

        // Circle users get no close button.
        if(MyApplication.getInstance().isCircleUser()){
            closeButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "屏幕截图页面");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * Each element of the thumbs array is added as a URL string. On a JSONException the trace is
     * printed and any URLs read before the failure are kept, so the pager may be empty or partial.
     */
    public void loadScreenshotUrls() {
        Intent intent = getIntent();
        productDetail = (HashMap<String, Object>) intent.getSerializableExtra("extra.product.detail");
        intent.getIntExtra("extra.screenshot.id", 0);

        screenshotUrls = new ArrayList<String>();
        try {
            JSONArray thumbs = new JSONArray((String) productDetail.get("thumbs"));
            if (thumbs.length() > 0) {
                for (int i = 0; i < thumbs.length(); ++i) {
                    screenshotUrls.add(thumbs.getString(i));
                }
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
    }
}

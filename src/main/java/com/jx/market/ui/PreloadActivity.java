/*
 * Loading screen that takes a product-detail map from its intent and asks MarketApi for that app's
 * full details, acting as its own callback. On success it forwards the returned map to
 * ProductDetailActivityV3 and closes. On error it shows a toast and closes.
 */
package com.jx.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.LoadingDrawable;

import app.market.api.MarketApi;
import app.device.AppUtils;
import app.device.Logger;

import java.util.HashMap;

public class PreloadActivity extends Activity implements ApiAsyncTask.ApiCallback {
    public View loadingView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 20 and later get swipe-to-dismiss, and older versions drop the title bar. Both are
        // requested before setContentView.
        if (Build.VERSION.SDK_INT >= 20) {
            getWindow().requestFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        Intent intent = this.getIntent();
        try {
            // A missing extra or any failure during setup, including a wrong extra type, ends the
            // activity.
            HashMap<String, String> productDetail = (HashMap<String, String>) intent.getSerializableExtra("extra.product.detail");
            if (null == productDetail) {
                finish();
                return;
            }
            loadingView = findViewById(R.id.layout_loading);
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
            progressBar.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // The request reports back through onSuccess or onError on this activity.
            MarketApi.getAppDetail(this, this, productDetail.get("appid"));
            MyApplication application = MyApplication.getInstance();
            // Registration happens only after the request is issued, so the early-finish paths
            // never register.
            application.addActivity(this);

        } catch (Throwable e) {
            finish();
        }
    }


    @Override
    public void onError(int id, int error) {
        String tip = "";
        // Error code 600 shows the URL error text, and every other code shows the network error
        // text.
        if (600 == error) {
            tip = getString(R.string.label_url_error);
        } else {
            tip = getString(R.string.label_net_error);
        }
        AppUtils.showToast(getApplicationContext(), tip, false);
        finish();
    }

    @Override
    public void onSuccess(int id, Object data) {
        // Data that is not a HashMap is ignored, and the loading screen stays up.
        if (data instanceof HashMap) {
            Intent intent = new Intent(getApplicationContext(), ProductDetailActivityV3.class);
            HashMap<String, String> productDetail = (HashMap<String, String>) data;
            intent.putExtra("extra.product.detail", productDetail);
            Logger.logDebugMessage("jx", "onSuccess Activity finish");
            finish();
            startActivity(intent);
        }
    }
}

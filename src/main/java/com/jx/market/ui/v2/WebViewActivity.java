/*
 * Hosts an embedded browser page that loads the URL from the launching intent's "url" extra and
 * keeps a title bar, a progress bar and a row of navigation buttons in step with it. The page
 * client sets the title, hides the progress bar and refreshes button alpha when a page finishes,
 * and the chrome client feeds load progress to the bar. initViews must run before initData,
 * because initData uses the web view and progress bar it looks up. The buttons are looked up in
 * initListeners, so that must run before the first page finishes. homeUrl is static and therefore
 * shared by every instance.
 */
package com.jx.market.ui.v2;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jx.market.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity
{
    /**
     * Overwritten in initData with the intent's "url" extra, so the most recently launched
     * instance decides what the home button and getHomeUrl see in every instance.
     */
    public static String homeUrl = "http://www.home.example";
    public TextView titleView;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * The buttons are assigned in initNavButtons, not initViews; updateNavButtons dereferences
     * them.
     */
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton closeButton;
    public ImageButton homeButton;
    public ImageButton moreButton;

    @Override
    public void initData()
    {
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_style));

        Bundle bundle = this.getIntent().getExtras();
        // The intent must carry extras; the "url" value replaces the shared homeUrl before it is
        // loaded below.
        homeUrl = bundle.getString("url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(2);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(homeUrl);
        webView.setWebViewClient(new WebViewClient(){

            //所有链接都在当前页面内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true tells the view the navigation is handled here, and the explicit
                // loadUrl is what actually follows the link.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // The title is only replaced when it is non-empty, so an untitled page keeps the
                // previous title.
                if(!TextUtils.isEmpty(title))
                    titleView.setText(title);
                progressBar.setVisibility(View.GONE);
                // Build.VERSION.SDK is the API level as a string; below level 16 the buttons keep
                // the look set in initNavButtons.
                if(Integer.parseInt(Build.VERSION.SDK) >= 16)
                    refreshNavButtons(WebViewActivity.this, view);
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress arrives as 0 to 100, which matches the setMax(100) above.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void initListeners()
    {
        // The button lookup happens here rather than in initViews, so the buttons only exist after
        // this call.
        initNavButtons();
    }


    @Override
    public void initViews()
    {
        webView = findView(R.id.webview);
        titleView = findView(R.id.title_tv);
        progressBar = findView(R.id.progress_bar);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_web_view;
    }

    @Override
    public void onDestroy() {
        // The view is hidden at once, and the teardown call runs later on the main thread. Any
        // exception it throws is swallowed.
        if(webView!=null){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            final long aMonthInMillis =
                    ViewConfiguration.getZoomControlsTimeout();
            // The delay is one second beyond the platform's zoom-controls timeout. Because the
            // runnable reads the webView field when it fires, it destroys whatever that field
            // holds at that time.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.destroy();
                    }
                    catch (Exception e) {
                    }
                }
            }, aMonthInMillis + 1000);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is the back key. With history the page goes back and the event is consumed;
        // without it the activity finishes and the event still reaches super.
        if(keyCode == 4)
        {
            if(webView != null && webView.canGoBack())
            {
                webView.goBack();
                // The button refresh runs right after goBack, and it runs again when the previous
                // page finishes loading.
                if(Integer.parseInt(Build.VERSION.SDK) >= 16)
                    updateNavButtons(webView);
                return true;
            } else
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPause();
        webView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
        // JavaScript is switched on again on every resume, matching initData.
        webView.getSettings().setJavaScriptEnabled(true);
    }
    /**
     * Static entry point that the page client uses to reach the instance method.
     */
    public static void refreshNavButtons(WebViewActivity c, WebView mAgentWeb){
        c.updateNavButtons(mAgentWeb);
    }
    public final void updateNavButtons(WebView mAgentWeb){
        if(mAgentWeb.canGoBack()){
            backButton.setAlpha(255);
        }else{
            backButton.setAlpha(120);
        }

        if(mAgentWeb.canGoForward()){
            forwardButton.setAlpha(255);
        }else{
            forwardButton.setAlpha(120);
        }
        if(mAgentWeb.getUrl()!=null && mAgentWeb.getUrl().equalsIgnoreCase(homeUrl)){
            homeButton.setAlpha(120);
            homeButton.setEnabled(false);
        }else{
            homeButton.setAlpha(255);
            homeButton.setEnabled(true);
        }
    }
    public final void initNavButtons(){
        backButton = findViewById(R.id.btn_webview_nav_backward);
        forwardButton = findViewById(R.id.btn_webview_nav_forward);
        closeButton = findViewById(R.id.btn_webview_nav_close);
        homeButton =  findViewById(R.id.btn_webview_nav_home);
        moreButton = findViewById(R.id.btn_webview_nav_more);
        // Buttons start dimmed only on API level 16 or later, while home is disabled on every
        // level until the first page finishes.
        if(Integer.parseInt(Build.VERSION.SDK) >= 16){
            backButton.setAlpha(120);
            forwardButton.setAlpha(120);
            homeButton.setAlpha(120);
        }
        homeButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(webView!=null){
                    // Back and forward clicks do not refresh the buttons here; onPageFinished does
                    // that once the target page loads.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(webView!=null){
                    if(webView.canGoForward()){
                        webView.goForward();
                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //无操作
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(webView!=null){
                    // Loads the shared static homeUrl, which may have been set by another
                    // instance.
                    webView.loadUrl(getHomeUrl());
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    public static String getHomeUrl() {
        return homeUrl;
    }
}

/*
 * Shows the account page: user id, balance and phone binding status, with links to the about and
 * privacy pages. onCreate builds the views, shows the stored user id and opens a loading dialog.
 * onResume then asks the server for either the balance or the user record, depending on whether a
 * watch user id is already known. onSuccess fills the fields and dismisses the dialog. Clicks are
 * filtered through ClickGuard before the binding QR screen or the account screen opens.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.ScaleTouechListener;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.Logger;

import java.util.HashMap;

public class V2UserInfoActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiCallback {
    /**
     * Created once in onCreate and dismissed in onSuccess. It stays up if no map result arrives,
     * though the user can cancel it by tapping outside.
     */
    public LoadingDailog loadingDialog = null;
    public View balanceView;
    public TextView moneyText;
    public TextView userIdText;
    public TextView phoneText;
    public View wechatBindView;
    public TextView aboutText, privacyText;
    public ImageView backImage;

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Results arrive as a map. API 16 carries watch_userid, money and an optional charge URL; any
     * other code is read as money plus a phone binding status. Non-map results are ignored and
     * leave the loading dialog open.
     */
    @Override
    public void onSuccess(int api, Object object) {
        if (object instanceof HashMap) {
            HashMap results = (HashMap) object;
            int watch_userid = 0;
            String money = null;
            if (api == 16) {
                if (results != null) {
                    watch_userid = (int) results.get("watch_userid");
                    money = (String) results.get("money");
                    String chargeurl = (String) results.get("chargeurl");
                    // An empty or missing charge URL leaves the previously stored pay URL
                    // unchanged.
                    if (!TextUtils.isEmpty(chargeurl)) {
                        MyApplication.getInstance().setPayUrl(chargeurl);
                    }
                } else {
                    money = "0";
                }
                userIdText.setText("" + watch_userid);
                moneyText.setText(money);

                // A zero watch user id while the network is up is treated as a failed lookup: a
                // non-cancellable alert appears, and its OK button closes the page. The early
                // return when finishing also skips the dialog dismiss below.
                if (watch_userid == 0) {
                    if (isNetworkAvailable()) {
                        if (isFinishing()) {
                            return;
                        }

                        IosAlertDialog mDialog = new IosAlertDialog(this);
                        mDialog.builder();
                        mDialog.setCancelable(false);
                        mDialog.setTitle(getString(R.string.text_notice));
                        mDialog.setMessage(getString(R.string.warn_network_error));
                        mDialog.setPositiveButton(getString(R.string.text_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        mDialog.show();
                    }
                }
            } else {
                money = (String) results.get("money");
                String phone = (String) results.get("phone");
                moneyText.setText(money);
                // The bind button is hidden only when phone equals the server's bound marker text;
                // otherwise it stays visible. Either way the raw phone value is displayed.
                if ("已绑定".equals(phone)) {
                    wechatBindView.setVisibility(View.GONE);
                } else {
                    wechatBindView.setVisibility(View.VISIBLE);
                }

                phoneText.setText(phone);
            }
            if (loadingDialog != null) loadingDialog.dismiss();
        }
    }

    @Override
    public void onError(int api, int progress) {
    }

    /**
     * Requires setContentView first; showUserId and onSuccess write into the text views found
     * here.
     */
    public void initViews() {
        View backView = findViewById(R.id.back_view);
        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.text_user_title));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_cancel);
        wechatBindView = findViewById(R.id.tv_upgrade);
        balanceView = findViewById(R.id.cardview_balance);

        wechatBindView.setOnClickListener(this);
        balanceView.setOnClickListener(this);
        balanceView.setOnTouchListener(new ScaleTouechListener());

        userIdText = findViewById(R.id.tv_userid);
        phoneText = findViewById(R.id.tv_phone);
        moneyText = findViewById(R.id.tv_money);

        TextView privacyPrompt = findViewById(R.id.tv_privacy_prompt);
        TextView userDeleteTxt = findViewById(R.id.tv_user_delete);
        aboutText = findViewById(R.id.about_text);
        privacyText = findViewById(R.id.privacy_text);
        // The about and privacy links open WebViewActivity with a fixed page address in the url
        // extra. A failure to start the activity is logged instead of crashing the page.
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =
                        new Intent(V2UserInfoActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://watch.vendor.example:9060/uploads/about.html");
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logDebugMessage("zt", "setLinkClickable Exception:" + e.getMessage());
                }
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =
                        new Intent(V2UserInfoActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://watch.vendor.example:9060/uploads/privacy.html");
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logDebugMessage("zt", "setLinkClickable Exception:" + e.getMessage());
                }
            }
        });

        backImage = findViewById(R.id.imageViewBack);
        backImage.setOnTouchListener(new ScaleTouechListener());
        backImage.setOnClickListener(this::onBackClick);
    }

    /**
     * initViews must come before showUserId, which writes into userIdText. The loading dialog
     * shown here is closed by onSuccess once the request made in onResume returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentView = MyApplication.getInstance().isCircleUser() ? R.layout.activity_main_user_info_watch : R.layout.activity_main_user_info;
        setContentView(contentView);
        MyApplication.getInstance().addActivity(this);
        initViews();

        showUserId();
        AnalyticsEvents.reportPageName(this, "账户余额");
        if (loadingDialog == null) {
            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this);
            loadBuilder.setMessage("Loading...");
            loadBuilder.setCancelable(true);
            loadBuilder.setCancelOutside(true);
            loadingDialog = loadBuilder.create();
        }
        loadingDialog.show();
        // 创建一个Slide过渡效果
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.END); // 设置滑动方向为从屏幕右侧进入
        slide.setDuration(300); // 设置动画持续时间

        // 设置进入动画和退出动画
        getWindow().setEnterTransition(slide);
        getWindow().setReturnTransition(slide);
    }

    @Override
    public void onDestroy() {
        // Pairs with addActivity in onCreate.
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A known watch user id means only the balance is needed; without one, the full user
        // record is fetched. The request runs on every resume, so returning from the account page
        // refreshes the balance.
        if (MyApplication.getInstance().getWatchUserId() != 0) {
            MarketApi.getMoneyV3(getApplicationContext(), this);
        } else {
            MarketApi.getUser(getApplicationContext(), this);
        }
    }

    public void showUserId() {
        // Falls back to the session user id until a watch user id exists; for API 16, onSuccess
        // later overwrites this field.
        if (MyApplication.getInstance().getWatchUserId() != 0) {
            userIdText.setText(MyApplication.getInstance().getWatchUserId() + "");
        } else {
            userIdText.setText(session.getUserId());
        }
    }

    @Override
    public void onClick(View view) {
        // Drops any click that ClickGuard rejects before dispatching on the view id.
        if (!ClickGuard.isValidClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_upgrade:
                Intent intent = new Intent();
                intent.setClass(this, V2WeixinOpenActivity.class);
                startActivity(intent);
                break;
            case R.id.cardview_balance:
                // With the network up but no watch user id, a toast is shown and the account page
                // does not open. If isNetworkAvailable returns false, the check is skipped and the
                // page opens.
                if (isNetworkAvailable()) {
                    if (MyApplication.getInstance().getWatchUserId() == 0) {
                        AppUtils.showToast(this, getString(R.string.warn_network_error_for_pay), false);
                        return;
                    }
                }
                Intent intent2 = new Intent();
                intent2.setClass(this, V2AccountActivity.class);
                startActivity(intent2);
                AnalyticsEvents.reportPayPage(this, "账号余额选项点击");
                break;
            default:
                break;
        }
    }
}

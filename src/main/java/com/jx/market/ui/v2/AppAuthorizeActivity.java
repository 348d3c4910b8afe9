/*
 * Handles an authorization request that arrives as a URI carrying package_name and appid query
 * parameters. It fetches that app's details through MarketApi and shows the app next to the
 * current session user. The user's choice goes back as a broadcast with action
 * jx.com.jx.market.sign and a flag of success or cancel. The Authorize button stays disabled until
 * a response confirms that the fetched app's package matches the requested one. A loading dialog
 * covers the wait and is dismissed by either callback, and resultSent lets onDestroy send a cancel
 * when no button was pressed.
 */
package com.jx.market.ui.v2;

import com.jx.market.ui.v2.util.ImageLoader2;

import com.jx.market.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.session.Session;

import app.market.api.MarketApi;

import java.util.HashMap;

public class AppAuthorizeActivity extends BaseActivity implements View.OnClickListener,
    ApiAsyncTask.ApiCallback {

  public ImageView appIcon;
  public TextView appNameText;
  public TextView accountText;
  public Button authorizeButton;
  public String packageName;
  public String appId;
  /**
   * Set to 1 by onClick before finishing; while it is 0, onDestroy broadcasts a cancel so the
   * requesting app still hears back.
   */
  public int resultSent = 0;
  public LoadingDailog loadingDialog = null;

  public AppAuthorizeActivity() {
    new Handler();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_app_authorize;
  }

  @Override
  public void onError(int code, int err) {
    setAuthorizeEnabled(false);
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void initData() {
    // Needs initViews to have run, since it writes to accountText; with no URI it only broadcasts
    // a cancel and skips the request.
    Uri uri = getIntent().getData();

    if (uri == null) {
      sendCancelBroadcast();
      return;
    } else {
      uri.getQueryParameter("type");
      this.packageName = uri.getQueryParameter("package_name");
      this.appId = uri.getQueryParameter("appid");
      accountText.setText(MyApplication.getInstance().getAppContext().getResources()
          .getString(
              R.string.authorize_with_username_prefix) + Session.getInstance(getApplicationContext())
          .getUserName());
      MarketApi.getAppDetail(this, this, appId);
      String loadingText = "Loading...";
      // The dialog is built once and reused, and both back and an outside tap can close it.
      if (loadingDialog == null) {
        LoadingDailog.Builder builder = new LoadingDailog.Builder(AppAuthorizeActivity.this);
        builder
            .setMessage(loadingText)
            .setCancelable(true)
            .setCancelOutside(true);
        loadingDialog = builder.create();
      }
      loadingDialog.show();
    }
  }

  @Override
  public void initListeners() {
  }

  @Override
  public void initViews() {
    this.appIcon = findViewById(R.id.appIcon);
    this.appNameText = findViewById(R.id.appNameText);
    this.accountText = findViewById(R.id.webTitle);
    this.authorizeButton = findViewById(R.id.authorizeButton);
    findViewById(R.id.cancelButton).setOnClickListener(this);
    this.authorizeButton.setOnClickListener(this);
    setAuthorizeEnabled(false);
  }

  @Override
  public void onSuccess(int code, Object result) {
    // Only request code 5 is examined; a null result or a packagename differing from the URI's
    // package_name leaves Authorize disabled, so success can only be sent for the requested app.
    // The dialog is dismissed whatever the code.
    if (code == 5) {
      HashMap<String, Object> appInfo;
      boolean found;
      if (result != null) {
        appInfo = (HashMap) result;
        String pkgName = (String) appInfo.get("packagename");
        found = pkgName.equals(this.packageName);
        if (appInfo != null && found) {
          bindAppInfo(appInfo);
        }
      } else {
        found = false;
      }
      setAuthorizeEnabled(found);
    }
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public void onClick(View v) {
    if (v.getId() == R.id.authorizeButton) {
      sendSuccessBroadcast();
    } else if (v.getId() == R.id.cancelButton) {
      sendCancelBroadcast();
    }
    // Marking the result as sent stops onDestroy from adding a cancel broadcast after a success.
    this.resultSent = 1;
    finish();
  }

  public void onDestroy() {
    super.onDestroy();
    if (this.resultSent == 0) {
      sendCancelBroadcast();
    }
  }

  public boolean onTouch(View v, MotionEvent mot) {
    return false;
  }

  public final void setAuthorizeEnabled(boolean enabled) {
    this.authorizeButton.setEnabled(enabled);
  }

  public final void sendCancelBroadcast() {
    Intent broadcast = new Intent();
    broadcast.setAction("jx.com.jx.market.sign");
    broadcast.putExtra("flag", "cancel");
    // Without a package name the intent is not limited to one package, so any receiver registered
    // for the action can get it.
    if (!TextUtils.isEmpty(this.packageName)) {
      broadcast.setPackage(this.packageName);
    }
    sendBroadcast(broadcast);
  }

  public final void sendSuccessBroadcast() {
    String token = "1234-4567-7890";
    Intent broadcast = new Intent();
    broadcast.setAction("jx.com.jx.market.sign");
    broadcast.putExtra("token", token);
    broadcast.putExtra("userId", Session.getInstance(getApplicationContext()).getUserName());
    broadcast.putExtra("flag", "success");
    // Reachable only after onSuccess matched packageName, so the package is non-empty here; the
    // token and user name travel as extras.
    broadcast.setPackage(this.packageName);
    sendBroadcast(broadcast);
  }

  public final void bindAppInfo(HashMap<String, Object> appInfo) {
    String iconUrl = (String) appInfo.get("icon_url");
    String appName = (String) appInfo.get("name");
    // An empty URL skips loading and leaves the layout's icon in place.
    if (!TextUtils.isEmpty(iconUrl)) {
      ImageLoader2.get().load(iconUrl).into(this.appIcon);
    }
    this.appNameText.setText(appName);
  }
}

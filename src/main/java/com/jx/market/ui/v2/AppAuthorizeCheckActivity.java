/*
 * Shows a fixed label followed by the device name, and its one button exits the whole process.
 */
package com.jx.market.ui.v2;

import com.jx.market.R;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.device.DeviceUtils;

public class AppAuthorizeCheckActivity extends BaseActivity implements View.OnClickListener {

  public TextView versionText;

  public int getLayoutId() {
    return R.layout.activity_app_authorize_check;
  }

  public void initData() {
    this.versionText.setText("c-diwo" + " m-" + DeviceUtils.getDeviceName());
  }

  public void initListeners() {
  }

  public void initViews() {
    this.versionText = findViewById(R.id.versionText);
    findViewById(R.id.exitButton).setOnClickListener(this);
  }

  public void onClick(View paramView) {
    // System.exit stops the whole process, not only this activity.
    System.exit(0);
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    return false;
  }
}

package com.jx.market.ui;

import android.view.View;

/**
 * Dialog button: closes the dialog, then opens the installed app.
 */
class OpenAppClickListener implements View.OnClickListener {
    public ProductDetailActivityV3 activity;

    @Override
    public void onClick(View view) {
        ProductDetailActivityV3.getDialog(activity).dismiss();
        ProductDetailActivityV3.openAppFromDialog(activity);
    }
}

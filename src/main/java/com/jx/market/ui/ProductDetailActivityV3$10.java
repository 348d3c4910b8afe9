package com.jx.market.ui;

import android.view.View;

/**
 * Dialog button: closes the dialog, then runs the download action.
 */
class DownloadClickListener implements View.OnClickListener {
    public ProductDetailActivityV3 activity;

    @Override
    public void onClick(View view) {
        ProductDetailActivityV3.getDialog(activity).dismiss();
        ProductDetailActivityV3.startDownloadFromDialog(activity);
    }
}

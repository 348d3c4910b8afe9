/*
 * Shows a loading dialog whose animated indicator runs only while the dialog is visible: show
 * starts the animation once the layout exists, and dismiss stops it.
 */
package com.jx.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jx.market.R;

import com.wang.avi.AVLoadingIndicatorView;

public class TSLoadingDialog extends Dialog {
    private AVLoadingIndicatorView loadingIndicator;

    public TSLoadingDialog(Context context) {
        super(context, R.style.custom_dialog2);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The indicator is found in onCreate, which runs on the first show, so it is null if
        // dismiss comes before any show.
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_ts_loading_dialog);
        loadingIndicator = findViewById(R.id.indicator);
    }

    @Override
    public void show() {
        super.show();
        if (loadingIndicator != null) {
            loadingIndicator.show();
        }
    }
}

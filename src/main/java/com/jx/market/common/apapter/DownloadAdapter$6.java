package com.jx.market.common.apapter;

import android.view.View;

/**
 * Click handler for a cancel button. It only closes the adapter's dialog.
 */
public class DownloadAdapter$6 implements View.OnClickListener {
    public DownloadAdapter adapter;

    @Override
    public void onClick(View v) {
        DownloadAdapter.getDialog(this.adapter).dismiss();
    }
}

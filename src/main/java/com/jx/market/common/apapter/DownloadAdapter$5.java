package com.jx.market.common.apapter;

import android.view.View;

/**
 * Click handler for a confirm button. It closes the adapter's dialog and then passes position to
 * the button click listener.
 */
public class DownloadAdapter$5 implements View.OnClickListener {
    public int position;
    public DownloadAdapter adapter;

    @Override
    public void onClick(View v) {
        // The dialog must already exist, and the listener must not be null.
        DownloadAdapter.getDialog(this.adapter).dismiss();
        DownloadAdapter.getButtonClickListener(this.adapter).onItemClick(v, this.position);
    }
}

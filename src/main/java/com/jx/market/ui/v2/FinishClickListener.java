/*
 * Finishes the activity in the public activity field, which must be set before a click.
 */
package com.jx.market.ui.v2;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    public MainActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * Records the user's privacy consent as 1 in the activity's prefs. If AppUtils reports an update
 * is due, it broadcasts the upgrade-check action, stores the current time as the last update time
 * and asks MarketApi to check for upgrades. It then shows the showLibaoDialog dialog with 1.
 */
package com.jx.market.ui.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.market.api.MarketApi;
import app.device.AppUtils;

public class PrivacyAgreeClickListener implements View.OnClickListener {
    public MainActivity activity;

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("main.user_privacy_main", 1);
        editor.apply();
        if (AppUtils.isUpdateDue(activity.getApplicationContext())) {
            activity.sendBroadcast(new Intent("com.jx.market.broadcast.check.upgrade"));
            activity.session.setLastUpdateTime(System.currentTimeMillis());
            MarketApi.checkUpgrade(activity.getApplicationContext(), activity);
        }
        activity.showLibaoDialog(1);
    }
}

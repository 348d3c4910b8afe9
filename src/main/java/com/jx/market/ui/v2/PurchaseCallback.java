/*
 * Continues a paid download after the wallet purchase check. An item that is activated and has the
 * same appid downloads at once; any other case opens a Charge purchase whose outcome goes to
 * PurchaseResultListener.
 */
package com.jx.market.ui.v2;

import com.jx.chargelib.Charge;

import java.util.HashMap;

public class PurchaseCallback implements com.jx.market.common.widget.BaseActivity.BuyCheckCallback {
    public final CustomAppsActivity activity;
    public final HashMap map;

    public PurchaseCallback(CustomAppsActivity activity, HashMap map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void onBuyChecked(int activate, Object object) {
        // Failed checks report 0, so they also lead to a purchase, and the price must parse as an
        // int.
        if (activate == 1 && object.equals((String) map.get("appid"))) {
            activity.startDownloadAfterReport(map);
            return;
        } else {
            Charge.getDefault().startPurchase(
                    activity.activityContext,
                    Integer.parseInt(map.get("price").toString()),
                    (String) map.get("name"),
                    (String) map.get("appid"),
                    activity.getPackageName(),
                    new PurchaseResultListener(this)
            );
            return;
        }
    }
}

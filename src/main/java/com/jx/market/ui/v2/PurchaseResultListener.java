/*
 * Handles the Charge purchase outcome. Status 1 records the diamond purchase with the market
 * server and starts the download; any other status shows the message in a short toast.
 */
package com.jx.market.ui.v2;

import android.widget.Toast;

import app.market.api.MarketApi;

public class PurchaseResultListener implements app.internal.charge.PurchaseCallback {
    public final PurchaseCallback callback;


    public PurchaseResultListener(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int status, String msg) {
        if (status == 1) {
            MarketApi.buyWithDiamond(callback.activity.activityContext, (String) callback.map.get("appid"), (String) callback.map.get("price"), callback.activity);
            callback.activity.startDownloadAfterReport(callback.map);
        } else {
            Toast.makeText(callback.activity.activityContext, "buy error:" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}

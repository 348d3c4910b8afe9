/*
 * Decides, once a purchase check returns, whether an app can be downloaded at once or must be paid
 * for first. If the check reports code 1 and its data equals the "appid" in params, the download
 * starts directly. Otherwise a charge is started using the price, name and appid from params. On a
 * successful charge, the purchase is reported through MarketApi and the same download starts. A
 * failed charge only shows a toast with the returned data.
 */
package com.jx.market.ui.v2;

import android.widget.Toast;

import app.internal.charge.PurchaseCallback;
import app.market.api.MarketApi;
import com.jx.chargelib.Charge;

import java.util.HashMap;

public class BuyCallback implements com.jx.market.common.widget.BaseActivity.BuyCheckCallback {

    private final MainActivity activity;
    private final HashMap params;

    public BuyCallback(MainActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onBuyChecked(int resultCode, Object data) {
        // Both conditions must hold: a code of 1 whose data names a different app still goes to
        // the charge branch.
        if (resultCode == 1 && data.equals(params.get("appid"))) {
            activity.startDownloadAfterReport(params);
        } else {
            Charge.getDefault().startPurchase(
                    activity.context,
                    Integer.parseInt(params.get("price").toString()),
                    (String) params.get("name"),
                    (String) params.get("appid"),
                    activity.getPackageName(),
                    new PurchaseCallback() {
                        @Override
                        public void onResult(int resultCode, String data) {
                            if (resultCode == 1) {
                                MarketApi.buyWithDiamond(
                                        activity.context,
                                        (String) params.get("appid"),
                                        (String) params.get("price"),
                                        activity
                                );
                                // The download starts right after buyWithDiamond is issued and
                                // does not wait for any result it reports to the activity.
                                activity.startDownloadAfterReport(params);
                            } else {
                                Toast.makeText(activity.context,
                                        "buy error:" + data, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }
    }
}

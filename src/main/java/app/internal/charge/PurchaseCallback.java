package app.internal.charge;

/**
 * The wallet's answer to a purchase started with Charge.startPurchase: the result code of the
 * buy_app_result broadcast and its error message.
 */
public interface PurchaseCallback {
    void onResult(int code, String message);
}

package com.jx.market.common.net;

/**
 * Holder of the callback that MarketRequest answers every market API call through.
 */
public class ApiAsyncTask {

    /**
     * One callback may serve several requests; the action number tells their replies apart.
     */
    public interface ApiCallback {
        /** The parsed result of the request with this action number (may be null). */
        void onSuccess(int action, Object result);

        /** 600 without a network, -1000 for any other failure, -10001 when cancelled. */
        void onError(int action, int code);
    }
}

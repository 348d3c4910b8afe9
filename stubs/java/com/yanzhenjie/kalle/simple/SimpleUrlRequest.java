/* Stand-in for Kalle's SimpleUrlRequest (see com.yanzhenjie.kalle.Kalle): a GET with a callback. */
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.UrlRequest;

public class SimpleUrlRequest {
    public static class Api extends UrlRequest.Api {
        public Api(String url, String method) {
            super(url, method);
        }

        /**
         * Returns the builder, not Kalle's Canceller; nothing here cancels.
         */
        public <S, F> Object perform(Callback<S, F> callback) {
            Requests.perform(method, fullUrl(), null, callback);
            return this;
        }
    }
}

/* Stand-in for Kalle's SimpleBodyRequest (see com.yanzhenjie.kalle.Kalle): a POST with a callback. */
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.BodyRequest;

public class SimpleBodyRequest {
    public static class Api extends BodyRequest.Api {
        public Api(String url) {
            super(url);
        }

        /**
         * Returns the builder, where Kalle returns a Canceller; requests here cannot be cancelled.
         */
        public <S, F> Object perform(Callback<S, F> callback) {
            Requests.perform(method, fullUrl(), body, callback);
            return this;
        }
    }
}

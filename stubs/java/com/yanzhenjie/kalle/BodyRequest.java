/* Stand-in for Kalle's body request builder (see Kalle.java). */
package com.yanzhenjie.kalle;

public class BodyRequest {
    public static class Api extends UrlRequest.Api {
        protected RequestBody body;

        public Api(String url) {
            super(url, "POST");
        }

        public Api body(RequestBody value) {
            body = value;
            return this;
        }
    }
}

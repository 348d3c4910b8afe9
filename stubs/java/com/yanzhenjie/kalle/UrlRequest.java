/* Stand-in for Kalle's URL request builder (see Kalle.java): URL, query parameters, tag. */
package com.yanzhenjie.kalle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlRequest {
    public static class Api {
        protected final String url;
        protected final String method;
        protected final StringBuilder query = new StringBuilder();
        protected Object tag;

        public Api(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public Api param(String key, String value) {
            try {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Api param(String key, long value) {
            return param(key, String.valueOf(value));
        }

        /**
         * Kept only; nothing here cancels by tag, as Kalle.cancel(tag) does.
         */
        public Api tag(Object value) {
            tag = value;
            return this;
        }

        /** The URL with the parameters appended as a query. */
        public String fullUrl() {
            if (query.length() == 0) return url;
            return url + (url.contains("?") ? "&" : "?") + query;
        }
    }
}

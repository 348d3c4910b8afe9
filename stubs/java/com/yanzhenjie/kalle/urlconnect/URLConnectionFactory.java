/* Stand-in for Kalle's URLConnectionFactory (see com.yanzhenjie.kalle.Kalle): plain openConnection. */
package com.yanzhenjie.kalle.urlconnect;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnectionFactory {
    public static Builder newBuilder() {
        return new Builder();
    }

    public HttpURLConnection connect(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public static class Builder {
        public URLConnectionFactory build() {
            return new URLConnectionFactory();
        }
    }
}

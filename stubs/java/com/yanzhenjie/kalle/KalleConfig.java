/* Stand-in for Kalle's configuration (see Kalle.java): timeouts and the network check. */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.Network;
import com.yanzhenjie.kalle.cookie.CookieStore;
import com.yanzhenjie.kalle.urlconnect.URLConnectionFactory;

import java.util.concurrent.TimeUnit;

public final class KalleConfig {
    private final int connectTimeout;
    private final int readTimeout;
    private final Network network;

    private KalleConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        network = builder.network;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Network getNetwork() {
        return network;
    }

    public static final class Builder {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private Network network = Network.DEFAULT;

        /**
         * The factory is ignored in this stub, unlike Kalle, which opens its connections through
         * it.
         */
        public Builder connectFactory(URLConnectionFactory factory) {
            return this;
        }

        /**
         * The cookie store is ignored in this stub, unlike Kalle, which keeps and sends cookies
         * through it.
         */
        public Builder cookieStore(CookieStore cookieStore) {
            return this;
        }

        public Builder connectionTimeout(int timeout, TimeUnit unit) {
            connectTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            readTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder network(Network value) {
            network = value;
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(this);
        }
    }
}

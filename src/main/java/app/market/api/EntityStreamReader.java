package app.market.api;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The shared HTTP client's handle (HttpClientHolder caches one): keeps the proxy the network
 * receivers set, and opens response bodies, un-gzipping them when the server compressed them.
 */
public class EntityStreamReader {
    private final String userAgent;
    private HttpHost proxy;

    private EntityStreamReader(String userAgent) {
        this.userAgent = userAgent;
    }

    public static EntityStreamReader newInstance(String userAgent) {
        return new EntityStreamReader(userAgent);
    }

    public void setProxy(HttpHost host) {
        proxy = host;
    }

    public HttpHost getProxy() {
        return proxy;
    }

    /**
     * Only forgets the proxy; no stream or connection is closed here.
     */
    public void close() {
        proxy = null;
    }

    public static InputStream getInputStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // Matched case-insensitively. Any other encoding, such as deflate, is returned as
        // received.
        if (in != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            // GZIPInputStream reads the header now, so an empty or non-gzip body throws
            // IOException here.
            return new GZIPInputStream(in);
        }
        return in;
    }
}

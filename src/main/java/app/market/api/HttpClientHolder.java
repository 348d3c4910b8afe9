/*
 * Keeps one shared EntityStreamReader under the key in defaultKey. getHttpClient creates it on
 * first use and reuses it after that. release closes that reader, empties the map and clears the
 * singleton, so the next getInstance builds a new holder with an empty map.
 */
package app.market.api;

import app.device.AppUtils;

import java.util.WeakHashMap;

public class HttpClientHolder {

    public WeakHashMap<String, EntityStreamReader> clients;

    public static HttpClientHolder instance;

    public static String defaultKey = "market";

    public HttpClientHolder() {
        synchronized (this) {
            this.clients = new WeakHashMap<String, EntityStreamReader>(1);
        }
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public synchronized void release() {
        if (clients.containsKey(defaultKey)) {
            EntityStreamReader client = clients.get(defaultKey);
            if (client != null)
                client.close();
        }
        clients.clear();
        instance = null;
    }

    public EntityStreamReader getHttpClient() {
        AppUtils.logInfo("AndroidHttpClient getHttpClient");
        EntityStreamReader client = null;

        // A stored reader is returned as is; a new one is made and stored under defaultKey only
        // when none is found.
        if ((client = clients.get(defaultKey)) != null)
            return client;
        AppUtils.logInfo("AndroidHttpClient getHttpClient 2222222");
        client = EntityStreamReader.newInstance("");
        clients.put(defaultKey, client);
        AppUtils.logInfo("AndroidHttpClient getHttpClient 3333333");
        return client;
    }
}

/* Stand-in for Kalle's DBCookieStore (see com.yanzhenjie.kalle.Kalle); the app keeps no cookies. */
package com.yanzhenjie.kalle.cookie;

import android.content.Context;

public class DBCookieStore implements CookieStore {
    /**
     * Saves nothing, unlike Kalle's database-backed store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public DBCookieStore build() {
            return new DBCookieStore();
        }
    }
}

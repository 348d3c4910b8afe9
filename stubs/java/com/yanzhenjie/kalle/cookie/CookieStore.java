/* Stand-in for Kalle's cookie store (see com.yanzhenjie.kalle.Kalle); the app keeps no cookies. */
package com.yanzhenjie.kalle.cookie;

public interface CookieStore {
}

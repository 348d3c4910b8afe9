/*
 * Adds nothing to Handler and behaves as a plain android.os.Handler.
 */
package com.jx.market.ui.v2.util;

import android.os.Handler;

public class HandlerUtil extends Handler {
}

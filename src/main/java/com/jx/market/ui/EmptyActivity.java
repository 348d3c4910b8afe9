/*
 * Declares an activity with no content and no behaviour of its own.
 */
package com.jx.market.ui;

import android.app.Activity;

public class EmptyActivity extends Activity {
}

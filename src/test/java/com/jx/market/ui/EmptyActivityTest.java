/*
 * Builds EmptyActivity through its full setup and checks that it stays open and that app_name
 * resolves from the app's resources to "应用市场".
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jx.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
    @Test
    public void opensWithTheAppResources() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("应用市场", activity.getString(R.string.app_name));
    }
}

/*
 * Checks that AppShareService's binder gives a client the same device id that AppUtils.getDeviceId
 * returns. With android_id blanked, getDeviceId must still return a non-null id that repeats on a
 * second call, and the service's binder, cast to IAppShare, must report that id through getUuid.
 */
package com.jx.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.provider.Settings;

import com.jx.market.IAppShare;

import app.device.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShareServiceTest {

    @Test
    public void aBoundClientGetsTheIdTheMarketMadeForThisDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "android_id", "");
        String deviceId = AppUtils.getDeviceId(context);
        assertNotNull(deviceId);
        assertEquals(deviceId, AppUtils.getDeviceId(context));

        AppShareService service = Robolectric.setupService(AppShareService.class);
        IAppShare share = (IAppShare) service.onBind(null);
        assertEquals(deviceId, share.getUuid());
    }
}

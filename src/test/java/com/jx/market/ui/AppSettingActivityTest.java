/*
 * Taps each row of AppSettingActivity's list in turn and checks which activity the tap starts,
 * following the order of the screens list, then builds SettingActivity to confirm it holds the
 * clear-cache control. The MarketServer runs for each test, and StandIn.battery is applied before
 * the settings screen is built.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.ui.v2.LocalAppV2Activity;
import com.jx.market.ui.v2.V2DownloadingActivityV2;
import com.jx.market.ui.v2.V2UninstallManagerActivity;
import com.jx.market.ui.v2.V2UpgradeActivityV2;
import com.jx.market.ui.v2.V2UserInfoActivity;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachRowOpensItsScreen() {
        StandIn.battery(org.robolectric.RuntimeEnvironment.getApplication());
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.main_recycler);
        // Without a layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        StandIn.layout(rows);
        // Matched by index to adapter positions: row 0 must open V2UserInfoActivity and row 5
        // SettingActivity.
        List<Class<? extends Activity>> screens = List.of(V2UserInfoActivity.class, LocalAppV2Activity.class,
                V2DownloadingActivityV2.class, V2UpgradeActivityV2.class, V2UninstallManagerActivity.class,
                SettingActivity.class);
        for (int row = 0; row < screens.size(); row++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps are half a second apart
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mtmc_container).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own row started.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens.get(row).getName(), opened.getComponent().getClassName());
        }
        // The settings screen holds the settings page.
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotNull(page.findViewById(R.id.setting_clear_cache));
    }
}

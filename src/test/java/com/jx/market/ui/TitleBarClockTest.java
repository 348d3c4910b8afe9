/*
 * Checks the title bar on each listed screen, first with default resources and then with
 * round-screen ones. Each screen is started from its intent, and the clock must show the current
 * time and must be rewritten after a second of looper time. A power-connected broadcast must give
 * the clock a 16 px left icon, which must go again on disconnect. Laid out at 320x360, the clock
 * must sit inside the top 320x60 band and must overlap no other view that draws something. Output
 * on System.err is captured for the whole run and must hold no NullPointerException.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.ui.v2.AppCategoryActivity;
import com.jx.market.ui.v2.CustomAppsActivity;
import com.jx.market.ui.v2.LocalAppV2Activity;
import com.jx.market.ui.v2.V2DownloadingActivityV2;
import com.jx.market.ui.v2.V2SearchAppsActivity;
import com.jx.market.ui.v2.V2UninstallManagerActivity;
import com.jx.market.ui.v2.V2UpgradeActivity;
import com.jx.market.ui.v2.V2UpgradeActivityV2;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The title bar's clock and charging icon on each screen whose layout holds a TitleBar. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarClockTest {
    /**
     * Started before each test and stopped after it, so each test talks to its own instance.
     */
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Sticky, so a receiver that registers later still gets this discharging state at 80 of
        // 100 at once; the charging icon is expected absent until the power broadcast in
        // showsTheClock.
        StandIn.battery(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screens as the program starts them, with the extras their callers put. */
    private static List<Intent> screens() {
        Application app = RuntimeEnvironment.getApplication();
        // Only intents are built here; showsTheClock takes the class from each intent's component,
        // so this one list decides both which screens run and the names in failure messages.
        return List.of(new Intent(app, CustomAppsActivity.class).putExtra("extra.cate.id", 1).putExtra("extra.cate.name", "工具"),
                new Intent(app, AppSettingActivity.class), new Intent(app, V2DownloadingActivityV2.class),
                new Intent(app, V2UpgradeActivityV2.class), new Intent(app, V2UninstallManagerActivity.class),
                new Intent(app, V2UpgradeActivity.class), new Intent(app, AppCategoryActivity.class),
                new Intent(app, LocalAppV2Activity.class), new Intent(app, V2SearchAppsActivity.class).putExtra("content", "数"),
                new Intent(app, ConfirmOperationActivity.class).putExtra("option", "删除下载？"));
    }

    @Test
    public void eachSquareScreenShowsTheTickingClockAndTheChargingIcon() throws Exception {
        for (Intent screen : screens()) showsTheClock(screen);
    }

    @Test
    @Config(qualifiers = "round")
    public void eachRoundScreenShowsTheTickingClockAndTheChargingIcon() throws Exception {
        for (Intent screen : screens()) showsTheClock(screen);
    }

    @SuppressWarnings("unchecked")
    private static void showsTheClock(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Autoflush is on, and the capture covers setup too, so an exception that the app catches
        // and prints (one that would not fail the test) is still found by the check after the
        // finally block.
        System.setErr(new PrintStream(logged, true));
        Activity screen;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            String before = now();
            screen = Robolectric.buildActivity(type, intent).setup().get();
            TextView clock = screen.findViewById(R.id.title_bar_clock);
            String name = intent.getComponent().getShortClassName();
            // Reading the time both before and after setup lets a minute that turns over during
            // setup pass, e.g. setup starting at 09:59:59.9 while the clock shows 10:00.
            assertTrue(name, List.of(before, now()).contains(clock.getText().toString()));
            // The ticker goes on writing the time while the screen is shown.
            clock.setText("");
            before = now();
            // The clock was blanked above, so only a new write during this second of main-looper
            // time can bring the text back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(name, List.of(before, now()).contains(clock.getText().toString()));

            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            // The left compound drawable (index 0) is the charging icon; its bounds must be 16 px
            // wide.
            assertEquals(name, 16, clock.getCompoundDrawables()[0].getBounds().width());
            View window = screen.getWindow().getDecorView();
            // The decor view is measured and laid out at 320x360 px here, so the positions read
            // below are taken at that size.
            StandIn.onWatch(window);
            Rect at = place(clock);
            assertTrue(name + " clock at " + at, clock.isShown() && at.left >= 0 && at.right <= 320 && at.top >= 0 && at.bottom <= 60);
            java.util.Set<View> clockAndParents = new java.util.HashSet<>();
            // The clock's parents hold the clock, so they would always intersect it; they are left
            // out, but their other children are still visited and checked.
            for (View v = clock; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) clockAndParents.add(v);
            for (View other : shown(window, clockAndParents)) {
                assertFalse(name + " clock under " + other, Rect.intersects(at, place(other)));
            }
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            // After disconnect there must be no left drawable at all, not just an empty one.
            assertNull(name, clock.getCompoundDrawables()[0]);
        } finally {
            // Restored in finally so that later output is not swallowed even when an assertion
            // above fails.
            System.setErr(err);
        }
        assertFalse(logged.toString(), logged.toString().contains("NullPointerException"));
        screen.finish();
    }

    /** The time as the screens' ticker writes it. */
    private static String now() {
        // The pattern follows the device's 24-hour setting. With 12-hour time, "a" puts the
        // locale's am/pm marker first, so 21:05 gives e.g. "PM09:05".
        String pattern = android.text.format.DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "HH:mm" : "ahh:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        // This gives the top-left corner in window coordinates; width and height are then added.
        // E.g. (10, 4) with a 60x20 view gives Rect(10, 4, 70, 24).
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The views that show something (a background, a text, an image) but for the clock and its parents. */
    private static List<View> shown(View view, java.util.Set<View> clockAndParents) {
        List<View> out = new java.util.ArrayList<>();
        // A view counts only when it is shown (it and all its ancestors visible) and draws a
        // background, non-empty text or an image drawable; an empty TextView with no background is
        // ignored.
        if (!clockAndParents.contains(view) && view.isShown() && (view.getBackground() != null
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null)) out.add(view);
        if (view instanceof ViewGroup) {
            // Depth-first over the whole tree, so views nested anywhere in the window are
            // compared.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i), clockAndParents));
        }
        return out;
    }
}

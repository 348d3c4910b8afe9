/*
 * Robolectric tests of the market's self-update flow. setUp edits the served catalogue so that the
 * entry at version 1.0 becomes 2.0, and launching the app through Host then shows
 * UpdateDialogActivity. One test accepts the offer and runs DownloadingService until it starts an
 * install intent, another declines it and goes on to MainActivity, and a third presses back on a
 * normal and then a forced offer. Each screen is taken in start order with Host.next.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.ui.v2.MainActivity;
import com.jxsoft.update.server.DownloadingService;
import com.jxsoft.update.view.UpdateDialogActivity;

import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        // A catalogue whose market app is newer than the one running.
        String catalog = new String(Files.readAllBytes(MarketServer.defaultCatalog()), "UTF-8")
                .replace("\"version_code\": 1, \"version_name\": \"1.0\",\n             \"desc\": \"当前版本\"",
                        "\"version_code\": 2, \"version_name\": \"2.0\",\n             \"desc\": \"修复了下载问题\"");
        // MarketServer serves its catalogue from a path, so the edited text is written to a
        // temporary file.
        Path file = Files.createTempFile("catalog", ".json");
        Files.write(file, catalog.getBytes("UTF-8"));
        // Port 0 takes a free port; only the proxy port is set here, and the FileProvider cache is
        // cleared as StandIn.start would.
        server = new MarketServer(file).start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        StandIn.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerMarketIsOfferedDownloadedAndHandedToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        Host.launch(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = Host.next(UpdateDialogActivity.class);
        // The dialog shows the new version name in update_new_version's format, and the
        // catalogue's description as the update content.
        assertTrue(((TextView) dialog.findViewById(R.id.update_version)).getText().toString().contains("2.0"));
        assertEquals("修复了下载问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.update_ok).performClick();
        // Other services the launch started come before DownloadingService and are skipped; if
        // none matches, the loop ends on null and the next line throws.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !service.getComponent().getClassName().equals(DownloadingService.class.getName())));
        assertEquals("2.0", ((com.jxsoft.update.bean.Update) service.getSerializableExtra("update")).getVersionName());
        // Robolectric does not run a started service by itself, so the test builds one from the
        // captured intent and delivers its start command.
        Robolectric.buildService(DownloadingService.class, service).startCommand(0, 1);
        Intent[] install = new Intent[1];
        StandIn.await(() -> {
            // Each round drains every started activity and keeps any ACTION_VIEW among them, until
            // an install intent has turned up.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK was fetched from the server exactly once.
        assertEquals(1, server.requests("/aeeserver/apk/market.apk").size());
    }

    @Test
    public void cancellingTheUpdateGoesOnToTheHomeScreen() {
        Host.launch(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = Host.next(UpdateDialogActivity.class);
        // The visible cancel button closes the offer and lets the app go on.
        dialog.findViewById(R.id.update_cancel).performClick();
        MainActivity main = Host.next(MainActivity.class);
        // The home screen has loaded once 游戏 appears anywhere in its views.
        StandIn.await(() -> SplashActivityTest.texts(main.getWindow().getDecorView()).contains("游戏"));
    }

    @Test
    public void backOnTheOfferGoesOnWhileAForcedOfferStaysUntilAnswered() {
        Host.launch(new Intent(Intent.ACTION_MAIN));
        UpdateDialogActivity dialog = Host.next(UpdateDialogActivity.class);
        // Back on a normal offer clicks the visible cancel, so the app goes on as on the test
        // above.
        dialog.onBackPressed();
        Host.next(MainActivity.class);

        // The same update with force set, sent in a copy of the first intent, builds an offer with
        // its cancel button hidden.
        com.jxsoft.update.bean.Update forced = (com.jxsoft.update.bean.Update) dialog.getIntent().getSerializableExtra("update");
        forced.setForce(true);
        UpdateDialogActivity stays = Robolectric.buildActivity(UpdateDialogActivity.class,
                new Intent(dialog.getIntent()).putExtra("update", forced)).setup().get();
        // A touch outside does not close it, since the dialog turns finish-on-touch-outside off.
        stays.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(stays.isFinishing());
        // Back finds cancel hidden and does nothing, so the offer stays.
        stays.onBackPressed();
        assertFalse(stays.isFinishing());
    }
}

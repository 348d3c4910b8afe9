/*
 * Drives app downloads from the first row of the home screen's second category card: MainActivity
 * is launched through Host, and setUp waits until that row's IosDownButton exists. Progress is
 * read from two places, the DownloadInfoDao row for app id 201 and the button's state, and the
 * tests wait for particular numbers in both. The three tests cover pausing and resuming with a
 * byte range, an APK whose bytes no longer match its md5, and the free path from download through
 * the install intent to opening the installed app. Taps are spaced 600 ms apart by wall-clock
 * sleeps.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.ui.v2.MainActivity;
import com.yaoxiaowen.download.FileInfo;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import app.device.FileDigest;
import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private MarketServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Host.launch(new Intent(Intent.ACTION_MAIN));
        main = Host.next(MainActivity.class);
        StandIn.await(() -> firstRowButton() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The download button of the first app row of the second category card (贪吃蛇). */
    private IosDownButton firstRowButton() {
        // Returns null at each step that isn't ready yet (fewer than two cards, no laid-out rows),
        // so setUp and the waits can poll it safely.
        ViewGroup cards = main.findViewById(R.id.card_container);
        if (cards == null || cards.getChildCount() < 2) return null;
        RecyclerView rows = cards.getChildAt(1).findViewById(R.id.home_list);
        if (rows == null || rows.getChildCount() == 0) return null;
        return rows.getChildAt(0).findViewById(R.id.download_button);
    }

    /** Taps 贪吃蛇's button and waits until its download is finished; returns the file. */
    private File downloadSnake() throws InterruptedException {
        Thread.sleep(600); // taps on the home rows are half a second apart (wall clock)
        firstRowButton().performClick();
        StandIn.await(() -> {
            // Reads the database row again on every poll; the first wait ends at status 46, the
            // next at button state 3.
            FileInfo info = new DownloadInfoDao(main).getFileInfo("201");
            return info != null && info.getDownloadStatus() == 46;
        });
        StandIn.await(() -> firstRowButton().getState() == 3);
        // The path is built here from external storage, jx/market and the package name rather than
        // read from the database, so the test checks where the file really landed.
        return new File(Environment.getExternalStorageDirectory(), "jx/market/org.example.snake.apk");
    }

    private int status() {
        FileInfo info = new DownloadInfoDao(main).getFileInfo("201");
        // Gives 0 while no database row exists for 201, so polls made before the first tap don't
        // throw.
        return info == null ? 0 : info.getDownloadStatus();
    }

    @Test
    public void aPausedDownloadResumesFromTheByteWhereItStopped() throws Exception {
        // Slow serving leaves time to tap again while the file is only partly written.
        server.setSlowDownloads(true);
        Thread.sleep(600); // taps on the home rows are half a second apart (wall clock)
        firstRowButton().performClick();
        // Status 44 with button state 1 must both hold before the second tap; after it the status
        // moves to 45.
        StandIn.await(() -> status() == 44 && firstRowButton().getState() == 1);
        Thread.sleep(600);
        firstRowButton().performClick();
        StandIn.await(() -> status() == 45);
        // The stored location is the byte offset reached, and it must lie strictly between 0 and
        // the APK length, so the pause fell mid-file.
        long stoppedAt = new DownloadInfoDao(main).getFileInfo("201").getDownloadLocation();
        assertTrue(stoppedAt > 0 && stoppedAt < server.apk("201").length);

        // The third tap waits for button state 2.
        StandIn.await(() -> firstRowButton().getState() == 2);
        Thread.sleep(600);
        firstRowButton().performClick();
        StandIn.await(() -> status() == 46);
        List<MarketServer.Request> fetches = server.requests("/aeeserver/apk/201.apk");
        // The last APK fetch must ask for a Range from the saved offset, for example bytes=4096-
        // after 4096 bytes, and the joined file must still match the served md5.
        assertEquals("bytes=" + stoppedAt + "-", fetches.get(fetches.size() - 1).range);
        assertEquals(MarketServer.md5(server.apk("201")),
                FileDigest.md5Hex(new File(Environment.getExternalStorageDirectory(), "jx/market/org.example.snake.apk")));
    }

    @Test
    public void aFileThatNoLongerMatchesItsMd5IsDeletedInsteadOfInstalled() throws Exception {
        File apk = downloadSnake();
        // Three bytes replace the finished APK, so its md5 no longer matches the catalogue's.
        java.nio.file.Files.write(apk.toPath(), new byte[]{1, 2, 3});

        Thread.sleep(600); // the user taps again after a moment
        firstRowButton().performClick();
        // The check runs off the main thread, which deletes the file and then sends the broadcast.
        StandIn.await(() -> !apk.exists() && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "install_fail_action".equals(i.getAction())));
        // Drains every started activity and requires that none is a view intent, so no installer
        // was offered.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
    }

    @Test
    public void aFreeAppDownloadsChecksAndInstallsThenOpens() throws Exception {
        File apk = downloadSnake();
        assertEquals(MarketServer.md5(server.apk("201")), FileDigest.md5Hex(apk));
        StandIn.await(() -> !server.requests("/aeeserver/downloadReport").isEmpty()); // the report goes beside the download
        assertEquals("201", server.requests("/aeeserver/downloadReport").get(0).body.getString("appid"));

        Thread.sleep(600); // the user taps again after a moment
        firstRowButton().performClick();
        Intent[] install = new Intent[1];
        StandIn.await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // The host reports the package installed: the row offers to open it.
        StandIn.install("org.example.snake", 4, null);
        // The package-added broadcast with a package: uri is what turns the row's button to the
        // open label.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.snake")));
        StandIn.await(() -> firstRowButton().getText().toString().equals(main.getString(R.string.button_open)));
        // After installation the database row for 201 is gone.
        assertTrue(new DownloadInfoDao(main).getFileInfo("201") == null);

        // StandIn.launcher gives the launcher component for the package, and the next tap must
        // start exactly that component.
        ComponentName launcher = StandIn.launcher("org.example.snake");
        Thread.sleep(600);
        firstRowButton().performClick();
        StandIn.await(() -> {
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return opened != null && launcher.equals(opened.getComponent());
        });
    }
}

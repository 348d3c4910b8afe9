package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.ui.v2.MainActivity;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private MarketServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        main = Host.home();
        main.enterSetting();
        StandIn.await(() -> row(0) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null both while the settings fragment has no view and while the requested row has no
     * bound holder. That lets callers poll with it.
     */
    private View row(int which) {
        View page = main.settingFragment.getView();
        if (page == null) return null;
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        // Layout is needed before `findViewHolderForAdapterPosition` can find a holder, because
        // rows are bound only during layout.
        StandIn.layout(rows);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(which);
        return holder == null ? null : holder.itemView.findViewById(R.id.mtmc_container);
    }

    @Test
    public void theAccountPageShowsTheWatchAccountAndItsBalance() throws Exception {
        StandIn.tap(row(0));
        StandIn.await(() -> {
            TextView money = main.findViewById(R.id.money);
            return money != null && "25".contentEquals(money.getText());
        });
        assertEquals("20001", ((TextView) main.findViewById(R.id.userID)).getText().toString());
    }

    @Test
    public void clearingTheCacheOrTheSearchHistoryAsksFirstThenEmptiesIt() throws Exception {
        File cached = new File(main.getCacheDir(), "icon.png");
        assertTrue(cached.createNewFile());
        row(5).performClick();
        StandIn.await(() -> main.findViewById(R.id.setting_clear_cache) != null);

        main.findViewById(R.id.setting_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The file must survive until the confirm button is pressed, which shows that clearing
        // waits for the dialog.
        assertTrue(cached.exists());
        confirm.findViewById(R.id.alert_positive).performClick();
        assertFalse(cached.exists());

        // The search history goes the same way.
        android.content.SharedPreferences prefs = main.getSharedPreferences("com.jx.market.prefs", android.content.Context.MODE_PRIVATE);
        // `commit` writes synchronously, so the history entry exists before the clear is
        // triggered.
        prefs.edit().putString("search_history", "数独").commit();
        main.findViewById(R.id.setting_clear_search_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // The history key is polled for rather than checked at once, since its removal may
        // complete after the click returns.
        StandIn.await(() -> !prefs.contains("search_history"));
    }

    /** The host reports 记事本 installed, with a launcher activity. */
    private static ComponentName installNotes() {
        StandIn.install("org.example.notes", 0, "记事本");
        return StandIn.launcher("org.example.notes");
    }

    /** The rows of the page open in the settings, once they hold 记事本. */
    private RecyclerView pageListing(int listId) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        // The wait lays the list out on every poll and succeeds only once a row showing `记事本` is
        // bound.
        StandIn.await(() -> {
            list[0] = main.findViewById(listId);
            if (list[0] == null) return false;
            StandIn.layout(list[0]);
            return list[0].getChildCount() > 0 && SplashActivityTest.texts(list[0]).contains("记事本");
        });
        return list[0];
    }

    @Test
    public void uninstallSendsTheIntentAndTheRowLeavesOnceTheHostRemovesTheApp() throws Exception {
        installNotes();
        row(4).performClick();
        RecyclerView apps = pageListing(R.id.recycler_res_list);
        // The first row's action button is expected to start an uninstall request
        // (`ACTION_DELETE`) for the package's URI.
        apps.getChildAt(0).findViewById(R.id.actionNameButonView).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.notes", uninstall.getDataString());

        // Removing the package from the shadow package manager and then broadcasting
        // `ACTION_PACKAGE_REMOVED` is what the page reacts to. The wait then checks that the row
        // disappears.
        shadowOf(main.getPackageManager()).deletePackage("org.example.notes");
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:org.example.notes")));
        StandIn.await(() -> {
            StandIn.layout(apps);
            return !SplashActivityTest.texts(apps).contains("记事本");
        });
    }

    @Test
    public void localAppsListsTheInstalledAppsAndOpensOne() throws Exception {
        ComponentName launcher = installNotes();

        StandIn.tap(row(1));
        RecyclerView apps = pageListing(R.id.rv_app);
        apps.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the row must start exactly the launcher component registered in `installNotes`.
        assertEquals(launcher, opened.getComponent());
    }

    /** The downloads page over a paused download of 闹钟 (record 104). */
    private RecyclerView pausedAlarmDownload() throws Exception {

        row(2).performClick();
        RecyclerView[] list = new RecyclerView[1];
        StandIn.await(() -> {
            list[0] = main.findViewById(R.id.rv_app);
            if (list[0] == null) return false;
            StandIn.layout(list[0]);
            return SplashActivityTest.texts(list[0]).contains("闹钟");
        });
        return list[0];
    }

    @Test
    public void theDownloadsPageResumesAndPausesADownload() throws Exception {
        // Slow downloads keep the transfer running long enough for the pause tap to land before
        // the file completes.
        server.setSlowDownloads(true);
        StandIn.pausedAlarmRecord(main, server);
        RecyclerView list = pausedAlarmDownload();
        resume(list);
        // After resuming, the test waits until the progress button's state reads 1 and only then
        // taps it again to pause.
        StandIn.await(() -> {
            StandIn.layout(list);
            return ((com.jx.market.ui.view.DownloadProgressButton) list.getChildAt(0).findViewById(R.id.list_item_progress)).getState() == 1;
        });
        StandIn.tap(list.getChildAt(0).findViewById(R.id.list_item_progress));
        // The pause is confirmed in two ways: the stored status reads 45, and the saved location
        // is still short of the full APK length, so the download stopped partway.
        StandIn.await(() -> new DownloadInfoDao(main).getFileInfo("104").getDownloadStatus() == 45);
        assertTrue(new DownloadInfoDao(main).getFileInfo("104").getDownloadLocation() < server.apk("104").length);
    }

    /** Taps the first row's resume; off Wi-Fi the page asks first, and the user goes on. */
    private static void resume(RecyclerView list) {
        // The tap is expected to raise an `AlertDialog` first; pressing its positive button lets
        // the resume go ahead.
        StandIn.tap(list.getChildAt(0).findViewById(R.id.list_item_progress));
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDownloadPausedAtItsLastByteFinishesOnResume() throws Exception {
        byte[] apk = server.apk("104");
        // The partial file is filled with the whole APK and its stored location is set to the full
        // length, so nothing remains to fetch. Resuming is then expected to reach status 46
        // without the server ever being asked for the APK.
        java.nio.file.Files.write(StandIn.pausedAlarmRecord(main, server).toPath(), apk);
        DownloadInfoDao records = new DownloadInfoDao(main);
        com.yaoxiaowen.download.FileInfo paused = records.getFileInfo("104");
        paused.setDownloadLocation(apk.length);
        records.update(paused);
        resume(pausedAlarmDownload());
        StandIn.await(() -> records.getFileInfo("104").getDownloadStatus() == 46);
        assertTrue(server.requests("/aeeserver/apk/104.apk").isEmpty());
    }

    @Test
    public void theDownloadsPageListsAPausedDownloadAndDeletesItOnceConfirmed() throws Exception {
        File part = StandIn.pausedAlarmRecord(main, server);
        // The list is kept in a one-element array so the polling lambda can read it.
        RecyclerView[] list = {pausedAlarmDownload()};
        list[0].getChildAt(0).findViewById(R.id.list_item_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandIn.tap(confirm.findViewById(R.id.confirm_button));
        StandIn.await(() -> {
            StandIn.layout(list[0]);
            return list[0].getChildCount() == 0;
        });
        // Deleting after confirmation must remove both the stored record and the partial file.
        assertNull(new DownloadInfoDao(main).getFileInfo("104"));
        assertFalse(part.exists());
    }
}

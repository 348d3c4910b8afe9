/*
 * Drives the older list screens over the download manager that Session holds, with a MarketServer
 * started for each test. 计算器 is queued by enqueueCalc or through an upgrade row, then followed
 * through Session's download map, keyed by package name, and through the row's
 * DownloadProgressButton state; pauseAndResume and tapInstalls carry the shared pause, resume and
 * install steps from one screen to another. The file-manager tests copy the build's resource APK
 * into jx/ folders with placeApk and check listing and deletion, and an unparseable junk.apk stays
 * untouched.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.device.AppInstallRecords;
import app.device.FileDigest;
import app.market.api.MarketApi;

import com.jx.market.R;
import com.jx.market.common.download.DownloadManager;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.V2DownloadingActivity;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The older list screens, each started on its own, over the older download manager. */
@RunWith(RobolectricTestRunner.class)
public class OlderListScreensTest {
    private static final String CALC = "org.example.calc";
    private MarketServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.battery(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DownloadInfo download(Context context) {
        // Looks the download up by package name in the session's map; null when there is no entry
        // for CALC.
        return Session.getInstance(context).getDownloads().get(CALC);
    }

    private static File calcApk() {
        // The location the download should end up at, built independently so the tests verify
        // where the file landed.
        return new File(Environment.getExternalStorageDirectory(), "jx/market/" + CALC + ".apk");
    }

    /** Enqueues 计算器 as the older detail screen does, with the md5 the market gives. */
    private long enqueueCalc() {
        // Points at the APK for catalogue id 101 and gives the md5 of the served bytes, so an
        // intact download passes the manager's md5 check.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MarketServer.BASE + "apk/101.apk"));
        request.setTitle("计算器").setPackageName(CALC).setMd5(MarketServer.md5(server.apk("101")));
        return Session.getInstance(context).getDownloadManager().enqueue(request);
    }

    /** The row's button, once the list is laid out. */
    private static com.jx.market.ui.view.DownloadProgressButton button(RecyclerView list) {
        // Lays the list out before reading child 0; callers poll this, so each call lays it out
        // again.
        StandIn.layout(list);
        return list.getChildAt(0).findViewById(R.id.item_btn);
    }

    /** Taps the row's button of a finished download: the installer gets the APK. */
    private static void tapInstalls(RecyclerView list) {
        // Drains all started activities and keeps the last view intent; the assertion needs at
        // least one such intent among them.
        button(list).performClick();
        android.content.Intent install = null;
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (android.content.Intent.ACTION_VIEW.equals(i.getAction())) install = i;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theOlderUpgradeScreensListTheNewerVersionAndOneUpdatesIt() {
        // Version 1 is installed so calc counts as upgradable; the callback only marks completion,
        // and the wait also requires the upgrade info to be stored.
        StandIn.install(CALC, 1, null);
        boolean[] checked = new boolean[1];
        MarketApi.checkUpgrade(context, new ApiAsyncTask.ApiCallback() {
            public void onSuccess(int method, Object result) { checked[0] = true; }
            public void onError(int method, int statusCode) { checked[0] = true; }
        });
        StandIn.await(() -> checked[0] && AppInstallRecords.getUpgradeInfos(context).containsKey(CALC));

        // The newer upgrade screen is built first and kept, so later its row can show the same
        // finished download.
        com.jx.market.ui.v2.V2UpgradeActivity v2 = Robolectric.buildActivity(com.jx.market.ui.v2.V2UpgradeActivity.class).setup().get();
        RecyclerView v2List = v2.findViewById(R.id.uninstall_recycler_view);
        StandIn.layout(v2List);
        assertTrue(SplashActivityTest.texts(v2List).contains("计算器"));

        UpgradeActivity upgrades = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        RecyclerView list = upgrades.findViewById(R.id.recycler_res_list);
        StandIn.layout(list);
        assertTrue(SplashActivityTest.texts(list).contains("计算器"));
        // One tap on the row queues the download; status 200 in the session map ends the wait.
        StandIn.tap(list.getChildAt(0).findViewById(R.id.item_btn));
        StandIn.await(() -> download(context) != null && download(context).mStatus == 200);
        assertEquals(MarketServer.md5(server.apk("101")), FileDigest.md5Hex(calcApk()));
        // The adapter item's mFilePath must name the same file whose md5 was just checked.
        assertEquals(calcApk().getPath(), upgrades.adapter.getItem(0).mFilePath);
        StandIn.await(() -> button(list).getState() == 3);
        tapInstalls(list);
        // The v2 list's row reaches state 3 for the same download, so it offers install as well.
        StandIn.await(() -> button(v2List).getState() == 3);
        tapInstalls(v2List);

        // The host reports the newer version installed: the row and its file go.
        StandIn.install(CALC, 3, null);
        // Sent through the upgrades activity; the wait then polls its adapter until it is empty.
        upgrades.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CALC)));
        StandIn.await(() -> upgrades.adapter.getItemCount() == 0);
        assertFalse(calcApk().exists());
    }

    /** Pauses the running download by its row's button, resumes it, and waits for the end. */
    private void pauseAndResume(RecyclerView list) {
        // Waits for state 1 with some bytes already written, so the pause lands mid-file.
        StandIn.await(() -> button(list).getState() == 1 && download(context).mCurrentSize > 0);
        button(list).performClick();
        // Status 193 and button state 2 must both hold before reading the size; mCurrentSize is
        // then the offset the resume has to start from.
        StandIn.await(() -> download(context).mStatus == 193 && button(list).getState() == 2);
        long stoppedAt = download(context).mCurrentSize;
        button(list).performClick();
        StandIn.await(() -> download(context).mStatus == 200 && button(list).getState() == 3);
        List<MarketServer.Request> fetches = server.requests("/aeeserver/apk/101.apk");
        // The last APK fetch must carry a Range from that size, for example bytes=8192- after 8192
        // bytes.
        assertEquals("bytes=" + stoppedAt + "-", fetches.get(fetches.size() - 1).range);
    }

    @Test
    public void theOlderDownloadsScreenPausesResumesAndInstallsADownload() {
        // Slow serving keeps the transfer running long enough to pause it.
        server.setSlowDownloads(true);
        enqueueCalc();
        DownloadingActivity older = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        RecyclerView olderList = older.findViewById(R.id.mRecyclerView);
        pauseAndResume(olderList);
        tapInstalls(olderList);
    }

    @Test
    public void theNewerDownloadsScreenPausesResumesInstallsAndDeletesADownload() {
        server.setSlowDownloads(true);
        enqueueCalc();
        V2DownloadingActivity downloads = Robolectric.buildActivity(V2DownloadingActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.updating_list);
        pauseAndResume(list);
        tapInstalls(list);

        // Removing item 0 must delete the APK, the session entry and the list row together.
        downloads.removeDownloadItem(0);
        assertFalse(calcApk().exists());
        assertTrue(Session.getInstance(context).getDownloads().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Puts a real APK (the build's resource package, which the package manager reads) in jx/{name}. */
    private File placeApk(String name) throws Exception {
        // Marks external storage mounted before the copy lands under its directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.util.Properties config = new java.util.Properties();
        // The android_resource_apk key in Robolectric's test config names the file copied here.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(Environment.getExternalStorageDirectory(), "jx/" + name);
        // mkdirs lets nested names such as market/first.apk work in a fresh directory tree.
        apk.getParentFile().mkdirs();
        // Files.copy without options throws if the target exists, so each name can be placed only
        // once per test.
        java.nio.file.Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
        return apk;
    }

    @Test
    public void theFileManagerListsTheApksItCanReadAndDeletesOneThenAll() throws Exception {
        File first = placeApk("market/first.apk");
        File second = placeApk("market/second.apk");
        File junk = new File(first.getParentFile(), "junk.apk");
        java.nio.file.Files.write(junk.toPath(), new byte[]{1, 2, 3});

        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // Three entries: a placeholder at 0 plus the two parseable APKs; the three-byte junk.apk
        // is not listed.
        StandIn.await(() -> files.adapter.getCount() == 3);
        assertTrue(files.adapter.isPlaceholder(0));
        String firstPath = (String) ((java.util.HashMap<?, ?>) files.adapter.getItem(1)).get("info");
        // The long-pressed position is set directly, then menu item id 2 deletes just that row's
        // file.
        files.contextMenuPosition = 1;
        files.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
        assertFalse(new File(firstPath).exists());
        assertEquals(2, files.adapter.getCount());

        // Menu item id 3 removes every listed APK, and the wait covers the work finishing;
        // junk.apk survives because it was never listed, and the empty text shows.
        files.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(3));
        StandIn.await(() -> files.adapter.getCount() == 0);
        assertFalse(first.exists() || second.exists());
        assertTrue(junk.exists());
        assertEquals(View.VISIBLE, files.emptyTextView.getVisibility());
    }

    @Test
    public void theNewerFileManagerDeletesTheConfirmedFileAndItsRow() throws Exception {
        File first = placeApk("market/first.apk");
        File second = placeApk("market/second.apk");
        File third = placeApk("bbs/third.apk");
        FileManagerActivityV2 files = Robolectric.buildActivity(FileManagerActivityV2.class).setup().get();
        RecyclerView list = files.findViewById(R.id.listview);
        // Each folder's APKs come under its own header.
        StandIn.await(() -> list.getAdapter().getItemCount() == 5);
        StandIn.layout(list);
        // Row 3 is a header, so its description view is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.item_et_channel_tv_desc).getVisibility());
        assertEquals(third.getPath(), files.mFileAdapter.getItem(4).get("info"));
        String path = (String) files.mFileAdapter.getItem(2).get("info");
        // Clicking a file row starts ConfirmOperationActivity; the test builds that activity from
        // the captured intent and taps confirm.
        list.getChildAt(2).performClick();
        android.content.Intent ask = org.robolectric.Shadows.shadowOf(files).getNextStartedActivity();
        ConfirmOperationActivity confirm = Robolectric.buildActivity(ConfirmOperationActivity.class, ask).setup().get();
        StandIn.tap(confirm.findViewById(R.id.sbv_confirm));
        StandIn.await(() -> !new File(path).exists());
        assertEquals(4, files.mFileAdapter.getItemCount());
        // The order of first and second in the listing isn't fixed here, so the expected survivor
        // at position 1 is whichever file wasn't deleted.
        assertEquals(new File(path).equals(first) ? second.getPath() : first.getPath(), files.mFileAdapter.getItem(1).get("info"));
    }
}

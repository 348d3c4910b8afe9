/*
 * Robolectric tests that open the market's settings and management screens on their own. Each test
 * gets a fresh MarketServer and the battery broadcast, and the package manager reports 计算器 at
 * version 1 as installed. Most tests wait in listing until a list shows that app, then tap a row
 * and check what the screen started: a detail page, a web page or an uninstall intent. Two tests
 * seed a paused download record for app 104 through pausedAlarmDownload, then resume, pause and
 * delete it. StandIn.tap fails unless the view is on the 320x360 watch screen.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.ui.v2.LocalAppV2Activity;
import com.jx.market.ui.v2.V2DownloadingActivityV2;
import com.jx.market.ui.v2.V2UninstallManagerActivity;
import com.jx.market.ui.v2.V2UpgradeActivityV2;
import com.jx.market.ui.v2.V2UserInfoActivity;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import app.market.api.MarketApi;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The settings screens started on their own, with 计算器 1 installed (the catalogue has 3). */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.battery(RuntimeEnvironment.getApplication());
        // The upgrade test finds this app because the installed version is lower than the
        // catalogue's.
        StandIn.install("org.example.calc", 1, "计算器");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list, once it shows 计算器. */
    private static RecyclerView listing(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Rows exist only after layout, and the data can arrive between rounds, so each round lays
        // the list out again before reading it; the wait fails after ten seconds.
        StandIn.await(() -> {
            StandIn.layout(list);
            return SplashActivityTest.texts(list).contains("计算器");
        });
        return list;
    }

    @Test
    public void theUserInfoScreenShowsTheBalanceAndOpensTheTopUpAndTheWebPages() {
        market.standin.Host.home(); // the start has taken the watch's user id
        V2UserInfoActivity info = Robolectric.buildActivity(V2UserInfoActivity.class).setup().get();
        // The balance view shows 25 once the account reply has arrived.
        StandIn.await(() -> "25".contentEquals(((TextView) info.findViewById(R.id.tv_money)).getText()));
        // The screen shows the user id that the home start stored.
        assertEquals(String.valueOf(com.jx.market.common.MyApplication.getInstance().getWatchUserId()), info.userIdText.getText().toString());

        // Tapping the balance opens the top-up screen.
        StandIn.tap(info.balanceView);
        market.standin.Host.next(com.jx.market.ui.v2.V2AccountActivity.class);
        // Page names and links are paired by index.
        String[] pages = {"about", "privacy"};
        TextView[] links = {info.aboutText, info.privacyText};
        for (int i = 0; i < pages.length; i++) {
            StandIn.tap(links[i]);
            com.jx.market.ui.v2.WebViewActivity web = market.standin.Host.next(com.jx.market.ui.v2.WebViewActivity.class);
            // getHomeUrl is static, so it reads the URL of the page just opened.
            assertEquals("http://watch.vendor.example:9060/uploads/" + pages[i] + ".html", com.jx.market.ui.v2.WebViewActivity.getHomeUrl());
            StandIn.tap(web.closeButton);
            // The close button finishes the web page.
            assertTrue(web.isFinishing());
            // The teardown check runs only on the first page.
            if (i == 0) {
                // Once closed, the page's WebView is torn down on the main thread.
                android.webkit.WebView page = (android.webkit.WebView) web.webView.getView();
                // The WebView is taken out before onDestroy; five seconds of looper time then let
                // a posted or delayed destroy run.
                web.onDestroy();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
                assertTrue(shadowOf(page).wasDestroyCalled());
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "round")
    public void onARoundWatchTheSearchAboutTopUpAndAccountScreensShowTheirControls() {
        Intent query = new Intent(RuntimeEnvironment.getApplication(), com.jx.market.ui.v2.V2SearchAppsActivity.class).putExtra("content", "数");
        Activity search = Robolectric.buildActivity(com.jx.market.ui.v2.V2SearchAppsActivity.class, query).setup().get();
        RecyclerView results = search.findViewById(R.id.search_list);
        // The search runs from the content extra 数; the test waits for at least one result.
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        StandIn.tap(results.getChildAt(0).findViewById(R.id.container));
        // A result row opens the V3 detail screen.
        assertEquals(ProductDetailActivityV3.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        Intent about = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("title", "关于").putExtra("desc", "付费益智游戏。");
        Activity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The toolbar's back button must be reachable on the round screen and must finish the
        // about page.
        StandIn.tap(aboutPage.findViewById(R.id.imgbtn_toolbar_back));
        assertTrue(aboutPage.isFinishing());
        android.view.View desc = aboutPage.findViewById(R.id.about_desc_text);
        int[] at = new int[2];
        desc.getLocationInWindow(at);
        // The description must show and end within the watch's 360 px height.
        assertTrue(desc.isShown() && at[1] + desc.getHeight() <= 360);

        Activity topUp = Robolectric.buildActivity(com.jx.market.ui.v2.V2AccountActivity.class).setup().get();
        // The top-up screen's back button finishes it.
        StandIn.tap(topUp.findViewById(R.id.back));
        assertTrue(topUp.isFinishing());

        V2UserInfoActivity info = Robolectric.buildActivity(V2UserInfoActivity.class).setup().get();
        StandIn.tap(info.aboutText);
        // The about link on the round layout still opens the web page.
        assertEquals(com.jx.market.ui.v2.WebViewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLocalAppsScreenListsTheInstalledApps() {
        // listing fails unless the installed 计算器 shows in the list.
        listing(Robolectric.buildActivity(LocalAppV2Activity.class).setup().get(), R.id.recycler_view);
    }

    @Test
    public void theUpgradeScreenListsTheAppWithANewerVersionAndOpensItsDetail() {
        // A one-element array lets the anonymous callback set the flag.
        boolean[] checked = new boolean[1];
        MarketApi.checkUpgrade(RuntimeEnvironment.getApplication(), new ApiAsyncTask.ApiCallback() { // as the home does at start
            @Override
            public void onSuccess(int method, Object result) {
                checked[0] = true;
            }

            @Override
            public void onError(int method, int statusCode) {
            }
        });
        StandIn.await(() -> checked[0]);
        // The upgrade screen is opened only after the check has succeeded.
        V2UpgradeActivityV2 upgrades = Robolectric.buildActivity(V2UpgradeActivityV2.class).setup().get();
        RecyclerView list = listing(upgrades, R.id.main_recyle_view);
        list.getChildAt(0).findViewById(R.id.item_btn).performClick();
        Intent detail = shadowOf(upgrades).getNextStartedActivity();
        assertEquals(ProductDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        // The row's button opens the detail of appid 101, the catalogue's 计算器.
        assertEquals("101", ((java.util.HashMap<?, ?>) detail.getSerializableExtra("extra.product.detail")).get("appid"));
    }

    @Test
    public void theOlderLocalAppsScreenListsTheInstalledApps() {
        // The older screen's list has the id recyclerview, unlike the V2 screen's recycler_view.
        listing(Robolectric.buildActivity(LocalAppActivity.class).setup().get(), R.id.recyclerview);
    }

    @Test
    public void theUninstallScreenSendsTheUninstallIntent() {
        V2UninstallManagerActivity screen = Robolectric.buildActivity(V2UninstallManagerActivity.class).setup().get();
        RecyclerView apps = listing(screen, R.id.uninstall_recycler_view);
        // Each row's action button asks the system to uninstall its app.
        apps.getChildAt(0).findViewById(R.id.actionNameButonView).performClick();
        assertUninstallSent();
    }

    @Test
    public void theOlderUninstallScreenSendsTheUninstallIntent() {
        UninstallManagerActivity screen = Robolectric.buildActivity(UninstallManagerActivity.class).setup().get();
        RecyclerView apps = listing(screen, R.id.recycler_view);
        apps.getChildAt(0).findViewById(R.id.actionNameButonView).performClick();
        assertUninstallSent();
    }

    /** The downloads screen over a paused download of 闹钟 (record 104). */
    private RecyclerView pausedAlarmDownload() throws Exception {
        // Seeds the database record and an empty part file; it fails if a part file is already
        // there.
        StandIn.pausedAlarmRecord(RuntimeEnvironment.getApplication(), server);
        V2DownloadingActivityV2 screen = Robolectric.buildActivity(V2DownloadingActivityV2.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_item_list);
        // The screen reads the record when it opens, and the row appears once 闹钟 shows after a
        // layout.
        StandIn.await(() -> {
            StandIn.layout(list);
            return SplashActivityTest.texts(list).contains("闹钟");
        });
        return list;
    }

    @Test
    public void theDownloadsScreenResumesAndPausesADownload() throws Exception {
        // Slow downloads keep the transfer running long enough to be paused partway.
        server.setSlowDownloads(true);
        RecyclerView list = pausedAlarmDownload();
        Application app = RuntimeEnvironment.getApplication();
        StandIn.tap(list.getChildAt(0).findViewById(R.id.list_item_progress));
        // Off Wi-Fi the screen asks first; the user goes on.
        StandIn.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the button to reach state 1 and then taps it again.
        StandIn.await(() -> {
            StandIn.layout(list);
            return ((com.jx.market.ui.view.DownloadProgressButton) list.getChildAt(0).findViewById(R.id.list_item_progress)).getState() == 1;
        });
        StandIn.tap(list.getChildAt(0).findViewById(R.id.list_item_progress));
        // The second tap returns the record to status 45, the status it was seeded with.
        StandIn.await(() -> new DownloadInfoDao(app).getFileInfo("104").getDownloadStatus() == 45);
        // The download stopped short of the full APK.
        assertTrue(new DownloadInfoDao(app).getFileInfo("104").getDownloadLocation() < server.apk("104").length);
    }

    @Test
    public void theDownloadsScreenDeletesADownloadOnceConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = pausedAlarmDownload();

        // The row's delete button asks for confirmation on a separate screen before deleting.
        list.getChildAt(0).findViewById(R.id.list_item_button).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The confirmation screen is built from the intent the downloads screen started.
        ConfirmOperationActivity confirm = Robolectric.buildActivity(ConfirmOperationActivity.class, ask).setup().get();
        StandIn.tap(confirm.findViewById(R.id.sbv_confirm));
        // After confirming, the row leaves the list.
        StandIn.await(() -> {
            StandIn.layout(list);
            return list.getChildCount() == 0;
        });
        // The record is gone from the database.
        assertNull(new DownloadInfoDao(app).getFileInfo("104"));
    }

    private static void assertUninstallSent() {
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent that was sent asks the system to delete org.example.calc, named as a package
        // URI.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.calc", uninstall.getDataString());
    }
}

/*
 * Robolectric tests that drive the market's several product-detail screens against a MarketServer,
 * which StandIn.start launches for each test and points the JVM's HTTP proxy at. Each test builds
 * a screen from detailIntent and waits with StandIn.await on the main looper until the catalogue's
 * reply has filled the screen. It then taps and checks what the screen started, showed or wrote to
 * external storage. The started helper takes the next started activity off the application's
 * shadow, so checks that follow several taps must read the starts in tap order. Names, counts and
 * file sizes come from the server's catalogue.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    /**
     * setUp replaces this before each test and tearDown stops it; the preload test stops it
     * partway through to make the market unreachable.
     */
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen is built, so that the first request already goes
        // through the proxy.
        server = StandIn.start();
        // Gives the app the sticky battery broadcast that a device keeps: level 80 of 100,
        // discharging.
        StandIn.battery(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failed test too, so every test stops its server.
        server.stop();
    }


    /**
     * Builds the intent that opens the V3 detail screen: a HashMap under extra.product.detail that
     * holds the appid to look up and a recommendation tip.
     */
    static Intent detailIntent(String appid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", appid);
        map.put("rcmd_tip", "小朋友都爱玩");
        // Name and package name are empty, so any name that tests later find on screen came from
        // the server's reply.
        map.put("name", "");
        map.put("packagename", "");
        // Tests for other screens keep these extras and swap only the target, by calling setClass
        // on the result.
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivityV3.class).putExtra("extra.product.detail", map);
    }

    static String text(android.app.Activity a, int id) {
        // A missing view gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheCataloguesAppAndItsScreenshotsOpenThePager() {
        ProductDetailActivityV3 detail = Robolectric.buildActivity(ProductDetailActivityV3.class, detailIntent("201")).setup().get();
        // The name appearing shows that the detail reply has been applied; the checks below read
        // from that same reply.
        StandIn.await(() -> text(detail, R.id.tv_name).equals("贪吃蛇"));
        assertTrue(text(detail, R.id.tv_author).contains("Games Co"));
        assertTrue(text(detail, R.id.tv_desc).contains("经典小游戏"));
        assertTrue(text(detail, R.id.tv_recommend).contains("小朋友都爱玩"));
        RecyclerView shots = detail.findViewById(R.id.rv_screenshots);
        // The catalogue gives app 201 two screenshots, and the pager below must get the same two.
        assertEquals(2, shots.getAdapter().getItemCount());

        // A tap on a screenshot opens the pager over all of them.
        StandIn.layout(shots);
        // StandIn.layout has measured the list on a tall page, so its first row exists as child 0.
        android.view.View first = shots.getChildAt(0);
        // Pressing two pixels in from the row's top-left corner stays inside the row, whatever its
        // size.
        float x = first.getLeft() + 2, y = first.getTop() + 2;
        long t = android.os.SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, is sent to the list itself so that its
        // item touch handling sees a tap.
        shots.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shots.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        com.jx.market.ui.v2.V2ScreenshotActivity pager = started(com.jx.market.ui.v2.V2ScreenshotActivity.class);
        assertEquals(2, ((RecyclerView) pager.findViewById(R.id.vtv_screenshot)).getAdapter().getItemCount());
    }

    /** The next screen the app started, opened. */
    static <T extends android.app.Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start; if nothing was started, getComponent throws NullPointerException.
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent itself, so it gets every extra the caller
        // put in.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aboutAndVersionHistoryShowTheCataloguesText() {
        ProductDetailActivityV3 detail = Robolectric.buildActivity(ProductDetailActivityV3.class, detailIntent("101")).setup().get();
        // App 101 is the catalogue's 计算器, and its description is what the about page must show.
        StandIn.await(() -> text(detail, R.id.tv_name).equals("计算器"));
        detail.findViewById(R.id.ll_about).performClick();
        AboutActivity about = started(AboutActivity.class);
        assertEquals("手表上的计算器。", text(about, R.id.about_desc_text));

        // Version history opens the same AboutActivity class, told apart only by what its intent
        // carries.
        detail.findViewById(R.id.tv_btn_version_history).performClick();
        AboutActivity history = started(AboutActivity.class);
        RecyclerView versions = history.findViewById(R.id.rv_versionHistories);
        // The list's adapter can be set after the screen is built, so the wait checks for a null
        // adapter before it counts the two versions.
        StandIn.await(() -> versions.getAdapter() != null && versions.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list at 320x480 creates its rows as children, so that texts
        // can read them.
        versions.measure(0, 0);
        versions.layout(0, 0, 320, 480);
        String first = SplashActivityTest.texts(versions).toString();
        // The message is the rows' own text, which the report shows on failure; the check needs
        // version 1.2, the character 前 and the change note.
        assertTrue(first, first.contains("1.2") && first.contains("前") && first.contains("修复问题"));
    }

    @Test
    public void preloadOpensTheDetailOfAnAppOrToastsWhenTheMarketIsUnreachable() {
        // PreloadActivity reads the same extras; only the target class changes.
        Intent good = detailIntent("202").setClass(RuntimeEnvironment.getApplication(), PreloadActivity.class);
        PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class, good).setup().get();
        // Preload finishes after its request, whether it succeeded or failed.
        StandIn.await(preload::isFinishing);
        started(ProductDetailActivityV3.class);

        // With the server stopped, the second preload's request cannot connect.
        server.stop();
        PreloadActivity failed = Robolectric.buildActivity(PreloadActivity.class, good).setup().get();
        StandIn.await(failed::isFinishing);
        // started above has already consumed the first detail start, so a null here means the
        // failed preload started no screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The toast is shown with its own view (the one toast object is reused).
        android.widget.TextView shown = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(failed.getString(R.string.label_net_error), shown.getText().toString());
    }

    @Test
    public void theOlderDetailScreenShowsTheAppAndDownloadsIt() {
        Intent intent = detailIntent("201").setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        StandIn.await(() -> text(detail, R.id.name).equals("贪吃蛇"));
        // Unlike the V3 screen, this older one shows the author exactly as the catalogue gives it.
        assertEquals("Games Co", text(detail, R.id.author));

        // The user has allowed storage access; the button downloads the app.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Only ACTION_DOWN is sent: this screen's button starts the download on the press.
        detail.downButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Downloads land under jx/market in external storage, named by the app's package name.
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "jx/market/org.example.snake.apk");
        // The download is complete when the file reaches the full length of the APK the server
        // holds for app 201.
        StandIn.await(() -> apk.length() == server.apk("201").length);
    }

    @Test
    public void theOldestDetailScreenShowsTheAppAndItsButtonDownloadsIt() {
        Intent intent = detailIntent("201").setClass(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // This oldest screen shows the name in a view with the id title.
        StandIn.await(() -> text(detail, R.id.title).equals("贪吃蛇"));
        StandIn.tap(detail.downloadButton);
        // The test waits for the button to reach state 3, then compares the file at the download
        // record's path against the server's APK length.
        StandIn.await(() -> detail.downloadButton.getState() == 3);
        assertEquals(server.apk("201").length, new java.io.File(detail.downloadInfo.mFilePath).length());
    }

    @Test
    public void theV2DetailScreenShowsTheAppAndItsButtonDownloadsIt() {
        Intent intent = detailIntent("201").setClass(RuntimeEnvironment.getApplication(), ProductDetailActivityV2.class);
        ProductDetailActivityV2 detail = Robolectric.buildActivity(ProductDetailActivityV2.class, intent).setup().get();
        // The V2 screen's name sits in v2_detail_title.
        StandIn.await(() -> text(detail, R.id.v2_detail_title).equals("贪吃蛇"));
        StandIn.tap(detail.downloadButton);
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "jx/market/org.example.snake.apk");
        // Off Wi-Fi the screen asks first; the user goes on.
        StandIn.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the file must grow to the full APK length.
        StandIn.await(() -> apk.length() == server.apk("201").length);
    }

    @Test
    public void theCollapsingDetailFollowsItsAppBar() {
        // This screen is built with no intent, and made visible so that the app bar is laid out
        // and its offset listener runs.
        com.jx.market.ui.v2.V2ProductDetailActivity detail = Robolectric.buildActivity(com.jx.market.ui.v2.V2ProductDetailActivity.class).setup().visible().get();
        com.google.android.material.appbar.CollapsingToolbarLayout bar = detail.findViewById(R.id.toolbar_layout);
        // The title is the fixed string product_detail_2, set once the toolbar has been set up.
        StandIn.await(() -> detail.getString(R.string.product_detail_2).contentEquals(bar.getTitle()));
        ((com.google.android.material.appbar.AppBarLayout) detail.findViewById(R.id.app_bar)).setExpanded(false, false);
        // Collapsing the bar with no animation must bring the bottom button bar into view.
        StandIn.await(() -> detail.findViewById(R.id.buttonBar).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aHomeCardOpensItsDetailPanelAndBackClosesIt() {
        // Host.home brings the app up to its home screen with its cards.
        com.jx.market.ui.v2.MainActivity main = market.standin.Host.home();
        android.view.ViewGroup cards = main.findViewById(R.id.card_container);
        // The second card, index 1, is used; its name must not be empty, or the match on the panel
        // below would prove nothing.
        TextView cardName = cards.getChildAt(1).findViewById(R.id.name_view);
        String name = cardName.getText().toString();
        assertTrue(name, name.length() > 0);
        cards.getChildAt(1).findViewById(R.id.card).performClick();
        // The panel is open once nameText exists and shows the same name as the tapped card.
        StandIn.await(() -> {
            TextView shown = main.findViewById(R.id.nameText);
            return shown != null && name.contentEquals(shown.getText());
        });
        // inDetails is the activity's own flag for an open panel.
        assertTrue(main.inDetails);
        // The user has allowed storage access; the panel's button, tapped where it shows, downloads the app.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The test taps only after the slide-in has ended and the content frame sits at x 0;
        // during the slide the button is not where tap expects it.
        StandIn.await(() -> !main.transitioning && main.findViewById(R.id.content_frame).getTranslationX() == 0);
        StandIn.tap(main.findViewById(R.id.down_button));
        // A download record for app 201 in the downloads database shows that the tap started a
        // download.
        StandIn.await(() -> new com.yaoxiaowen.download.db.DownloadInfoDao(main).getFileInfo("201") != null);

        // Back with the panel open closes the panel instead of leaving the activity.
        main.onBackPressed();
        StandIn.await(() -> !main.inDetails && !main.transitioning);
        // Once closed, the frame sits one full screen width to the right, within half a pixel.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, main.findViewById(R.id.content_frame).getTranslationX(), 0.5f);
    }

    @Test
    public void aDownloadedAppInstallsFromTheDetailButtonAndAFileGoneSinceEndsTheLoading() throws Exception {
        // The APK is placed where a finished download would have left it before the screen opens,
        // so the button starts in state 3.
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "jx/market/org.example.snake.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), server.apk("201"));
        ProductDetailActivityV3 detail = Robolectric.buildActivity(ProductDetailActivityV3.class, detailIntent("201")).setup().get();
        StandIn.await(() -> detail.downloadButton.getState() == 3);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // With the file present and access granted, a tap hands the file to the installer as an
        // ACTION_VIEW start.
        StandIn.tap(detail.downloadButton);
        StandIn.await(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });

        // The user removed the file meanwhile: the tap says so and the loading ends.
        assertTrue(apk.delete());
        // The file was deleted after the first tap, so this second tap must toast
        // text_file_not_found.
        StandIn.tap(detail.downloadButton);
        TextView shown = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(detail.getString(R.string.text_file_not_found), shown.getText().toString());
        // No LoadingDailog may still be showing after the failed tap.
        assertEquals(null, StandIn.shownDialog(d -> d instanceof com.android.tu.loadingdialog.LoadingDailog));
    }

    @Test
    public void anAppTheServerDoesNotKnowLeavesTheDetailEmpty() throws Exception {
        // The catalogue has no app with appid 999.
        ProductDetailActivityV3 detail = Robolectric.buildActivity(ProductDetailActivityV3.class, detailIntent("999")).setup().get();
        // Exactly one request reaches the V3 detail path, so the screen asks once and does not
        // retry.
        StandIn.await(() -> server.requests("/aeeserver/v3/getappdetail").size() == 1);
        // The reply, whatever it holds, ends the loading.
        StandIn.await(() -> !detail.loadingDialog.isShowing());
        // With no app in the reply, the name view keeps the empty name from the intent.
        assertEquals("", text(detail, R.id.tv_name));
    }
}

/*
 * Tests for the app's start path, launched through `Host.launch` with the intent a device would
 * send. A plain main start registers and hands over to `MainActivity`. Deep links open an app's
 * detail screen or the authorize screen. Server states such as a failed register or a reported
 * money status end in the matching alert dialog. `texts` collects the visible text of a view tree,
 * and the other test classes reuse it to read lists.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.MainActivity;

import market.standin.Host;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tree is walked depth first, in child order. Only each view's own visibility is checked,
     * so text inside a hidden parent is still collected. Buttons and edit fields count too,
     * because they are `TextView`s.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void theStartRegistersAndShowsOneCardPerCategory() {
        Host.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Host.next(MainActivity.class);
        // The home fills in asynchronously, so the test waits for one category name to appear
        // before reading the full screen.
        StandIn.await(() -> texts(main.getWindow().getDecorView()).contains("游戏"));
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("工具"));
        assertTrue(shown.toString(), shown.contains("计算器"));
        assertTrue(shown.toString(), shown.contains("贪吃蛇"));
        // After registration, the session holds the user id the server returned.
        assertEquals("10002", Session.getInstance(RuntimeEnvironment.getApplication()).getUserId());
        // Each card's header is an app of that card's category.
        ViewGroup cards = main.findViewById(R.id.card_container);
        // Cards follow category order, and each card's header shows an app of that card's
        // category.
        assertEquals("计算器", ((TextView) cards.getChildAt(0).findViewById(R.id.name_view)).getText().toString());
        assertEquals("贪吃蛇", ((TextView) cards.getChildAt(1).findViewById(R.id.name_view)).getText().toString());
    }

    /** The alert dialog on show whose message is this text. */
    private static Dialog alert(String message) {
        // Searches the showing dialogs for one whose `alert_message` matches. Callers treat a null
        // result as "not shown yet".
        return StandIn.shownDialog(dialog -> {
            TextView text = dialog.findViewById(R.id.alert_message);
            return text != null && message.contentEquals(text.getText());
        });
    }

    @Test
    public void aDeepLinkOpensThatAppsDetail() {
        Host.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://detail?appId=201&appName=贪吃蛇&packageName=org.example.snake")));
        Host.next(MainActivity.class);
        // The deep link is expected to open the home first and then the detail screen. The wait
        // ends when text from the app's detail, here `Games Co`, appears.
        ProductDetailActivityV3 detail = Host.next(ProductDetailActivityV3.class);
        StandIn.await(() -> texts(detail.getWindow().getDecorView()).contains("Games Co"));
    }

    @Test
    public void anAuthorizeStartShowsTheAppAndAuthorizingSendsItTheToken() {
        Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://authorize?type=1&package_name=org.example.calc&appid=101"))
                .putExtra("method", "app_authorize"));
        com.jx.market.ui.v2.AppAuthorizeActivity authorize = Host.next(com.jx.market.ui.v2.AppAuthorizeActivity.class);
        StandIn.await(() -> authorize.findViewById(R.id.authorizeButton).isEnabled());
        assertTrue(texts(authorize.getWindow().getDecorView()).contains("计算器"));

        StandIn.tap(authorize.findViewById(R.id.authorizeButton));
        // `get()` throws if no sign broadcast was sent, which fails the test. The broadcast must
        // target the requesting package and carry the session's user name as `userId`.
        Intent sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "jx.com.jx.market.sign".equals(i.getAction())).findFirst().get();
        assertEquals("org.example.calc", sent.getPackage());
        assertEquals("success", sent.getStringExtra("flag"));
        assertEquals(Session.getInstance(authorize).getUserName(), sent.getStringExtra("userId"));
        assertTrue(authorize.isFinishing());
    }

    @Test
    public void anAccountTheServerReportsBrokenEndsAtTheErrorDialogAndTheAppCloses() {
        // The server reports money status "1". The test expects this to end at the `account
        // disabled` alert, and confirming that alert must finish the splash.
        server.setMoneyStatus("1");
        SplashActivity splash = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        StandIn.await(() -> alert("account disabled") != null);
        alert("account disabled").findViewById(R.id.alert_positive).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedRegisterShowsItsDialog() {
        server.setRegisterFails(true);
        Host.launch(new Intent(Intent.ACTION_MAIN));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_register_failed);
        StandIn.await(() -> alert(failed) != null);
    }

    @Test
    public void withTheServerUnreachableTheSplashStillHandsOverToTheHome() {
        // With the server stopped before launch, the handover to the home must still happen.
        // `tearDown` stops the server a second time.
        server.stop();
        Host.launch(new Intent(Intent.ACTION_MAIN));
        Host.next(MainActivity.class);
    }

    @Test
    public void withNoNetworkTheHomeShowsTheNetworkBanner() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline. The banner is expected to be
        // visible as soon as the home is returned, with no wait.
        shadowOf(network).setActiveNetworkInfo(null);
        Host.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Host.next(MainActivity.class);
        assertEquals(View.VISIBLE, main.networkTipLayout.getVisibility());
    }
}

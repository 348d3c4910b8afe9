/*
 * Follows a paid app, 数独 with id 202, from its home-screen row through the purchase check to the
 * top-up dialog and the gift-pack offer. MainActivity is launched through Host, and setUp waits
 * until paidButton can find the row in the second card. Dialogs are found by StandIn.shownDialog
 * with a predicate on a view they hold: bitmap_iv marks the top-up code, and libao_buy marks the
 * gift pack. The server refuses 202 until allowPurchase is called, and a refused purchase leaves
 * no download row.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.widget.IosDownButton;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaidAppTest {
    private MarketServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Host.launch(new Intent(Intent.ACTION_MAIN));
        main = Host.next(MainActivity.class);
        StandIn.await(() -> paidButton() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row button of 数独 (price 30) in the games card. */
    private IosDownButton paidButton() {
        ViewGroup cards = main.findViewById(R.id.card_container);
        if (cards == null || cards.getChildCount() < 2) return null;
        RecyclerView rows = cards.getChildAt(1).findViewById(R.id.home_list);
        // Lays the rows out on every poll so children exist; the row is matched by its texts, not
        // by its position.
        StandIn.layout(rows);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (SplashActivityTest.texts(rows.getChildAt(i)).contains("数独")) {
                return rows.getChildAt(i).findViewById(R.id.download_button);
            }
        }
        return null;
    }

    private static Dialog topUp() {
        return StandIn.shownDialog(dialog -> dialog.findViewById(R.id.bitmap_iv) != null);
    }

    @Test
    public void aPaidAppEndsAtTheTopUpCodeUntilThePurchaseGoesThrough() throws Exception {
        paidButton().performClick();
        StandIn.await(() -> topUp() != null);
        Dialog topUp = topUp();
        // The QR content must start with the pay path for watch id 20001 and must contain app id
        // 202.
        String payUrl = PayActivityV2Test.decode((ImageView) topUp.findViewById(R.id.bitmap_iv));
        assertTrue(payUrl, payUrl.startsWith(MarketServer.BASE + "pay/qr?watchid=20001"));
        assertTrue(payUrl, payUrl.contains("202"));
        assertEquals(List.of("202"), server.refusedPurchases());
        // A refused purchase starts no download, so there is no database row for 202.
        assertNull(new DownloadInfoDao(main).getFileInfo("202"));

        // Only the server's own call lets a purchase through.
        server.allowPurchase("202");
        // The dialog is closed before tapping again; the wait then needs a download row for 202,
        // which only the allowed purchase creates.
        topUp.dismiss();
        Thread.sleep(600); // the user taps again after a moment
        paidButton().performClick();
        StandIn.await(() -> new DownloadInfoDao(main).getFileInfo("202") != null);
    }

    @Test
    public void withTheWalletInstalledThePurchaseCheckSaysNotBoughtAndTheTopUpCodeShows() throws Exception {
        // Even with the wallet package present, the server still refuses the purchase and the
        // top-up dialog still appears.
        StandIn.install("com.jx.wallet", 0, null);

        paidButton().performClick();
        StandIn.await(() -> topUp() != null);
        assertEquals(List.of("202"), server.refusedPurchases());
    }

    @Test
    public void theTopUpCodeOffersTheCataloguesGiftPackWhoseBuyOpensItsPayPage() throws Exception {
        paidButton().performClick();
        StandIn.await(() -> giftPack() != null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the host plays the sound
        StandIn.tap(giftPack().findViewById(R.id.libao_buy));
        // Host.next returns the PayActivityV2 that the buy tap started.
        PayActivityV2 pay = Host.next(PayActivityV2.class);
        assertEquals(MarketServer.BASE + "pay/qr?cpparam=501&money=600&watchuid=20001",
                PayActivityV2Test.decode(pay.findViewById(R.id.iv_qr)));
    }

    @Test
    public void theGiftPacksCloseClosesIt() {
        paidButton().performClick();
        StandIn.await(() -> giftPack() != null);
        Dialog giftPack = giftPack();
        // The close button dismisses the gift-pack dialog at once, with no wait.
        StandIn.tap(giftPack.findViewById(R.id.libao_close));
        assertFalse(giftPack.isShowing());
    }

    @Test
    public void theTopUpsPayTipOrdersTheGiftPackAndOpensItsPayPage() throws Exception {
        paidButton().performClick();
        StandIn.await(() -> topUp() != null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the host plays the sound
        // The pay tip on the top-up dialog leads to the same pay page and QR as the gift pack's
        // buy button.
        topUp().findViewById(R.id.tv_paytip).performClick();
        PayActivityV2 pay = Host.next(PayActivityV2.class);
        assertEquals(MarketServer.BASE + "pay/qr?cpparam=501&money=600&watchuid=20001",
                PayActivityV2Test.decode(pay.findViewById(R.id.iv_qr)));
    }

    private static Dialog giftPack() {
        // Matches the shown dialog that holds a libao_buy view.
        return StandIn.shownDialog(dialog -> dialog.findViewById(R.id.libao_buy) != null);
    }
}

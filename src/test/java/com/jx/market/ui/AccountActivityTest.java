/*
 * Checks two account screens against a MarketServer started before each test, after
 * StandIn.battery is applied and the session user id is set to 10001. AccountActivity must show
 * that id and a QR code, which PayActivityV2Test.decode reads back, and must load its balance with
 * one getMoney request. V2WeixinOpenActivity must show the QR content the server gives for the
 * user, and a second instance must reuse it without asking the server again.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.V2WeixinOpenActivity;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.battery(RuntimeEnvironment.getApplication());
        // Both screens read this id, so the expected texts and queries below all carry 10001.
        Session.getInstance(RuntimeEnvironment.getApplication()).setUserId("10001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTopUpPageShowsTheUsersPayCodeAndBalance() throws Exception {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("ID:10001", ((TextView) activity.findViewById(R.id.txt_jin)).getText().toString());
        assertEquals("http://pay.storefront.example/market/pay?uid=10001",
                PayActivityV2Test.decode(activity.findViewById(R.id.iv_qrcode)));

        TextView balance = activity.findViewById(R.id.tv_yuan);
        // The balance arrives after setup, so the wait polls until the text view has content
        // before reading it.
        StandIn.await(() -> balance.getText().length() > 0);
        assertEquals("25", balance.getText().toString());
        assertEquals(1, server.requests("/aeeserver/getMoney").size());
    }

    @Test
    public void theBindingPageShowsTheServersCodeAndKeepsItUntilItExpires() throws Exception {
        V2WeixinOpenActivity first = Robolectric.buildActivity(V2WeixinOpenActivity.class).setup().get();
        StandIn.await(() -> ((android.widget.ImageView) first.findViewById(R.id.weixinopen_qrimage)).getDrawable() != null);
        assertEquals(MarketServer.BASE + "bind?userid=10001", PayActivityV2Test.decode(first.findViewById(R.id.weixinopen_qrimage)));
        // The recorded query is userid=10001, so stripping the key leaves the id sent.
        assertEquals("10001", server.requests("/market/regist/getQrCode").get(0).query.replace("userid=", ""));

        V2WeixinOpenActivity second = Robolectric.buildActivity(V2WeixinOpenActivity.class).setup().get();
        assertEquals(MarketServer.BASE + "bind?userid=10001", PayActivityV2Test.decode(second.findViewById(R.id.weixinopen_qrimage)));
        // Still only one getQrCode request after the second screen, so the code fetched for the
        // first is kept and shown again.
        assertEquals(1, server.requests("/market/regist/getQrCode").size());
    }
}

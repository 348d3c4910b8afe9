/*
 * Exercises MarketApi's requests against a MarketServer that StandIn.start() brings up before each
 * test and tearDown stops, covering search, category paging, upgrade checks, paid purchases, app
 * detail, the home index, the user id sent with a request, an unreachable server and the gift-pack
 * GET loader. Each request reports through a Reply whose await() blocks via StandIn.await until
 * onSuccess or onError has set done, so results are read only after that wait. The names helper
 * turns a result map's product_list into the ordered app names the assertions compare.
 */
package app.market.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jx.market.common.entity.IosHomeData;
import com.jx.market.common.net.ApiAsyncTask;

import app.device.AppInstallRecords;
import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketApiTest {
    private MarketServer server;
    private Context context;

    /** Collects what MarketRequest hands the callback. */
    static class Reply implements ApiAsyncTask.ApiCallback {
        /**
         * Set only by onSuccess, so it stays null when onError ran; the unreachable-server test
         * relies on that.
         */
        Object result;
        /**
         * Boxed so that null means onError never ran; otherwise it holds the code onError
         * received.
         */
        Integer error;
        /**
         * The flag await() polls; both callbacks set it, so either outcome ends the wait.
         */
        boolean done;

        @Override
        public void onSuccess(int action, Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(int action, int code) {
            error = code;
            done = true;
        }

        /**
         * Waits through StandIn.await until a callback has run, then returns this so a call can
         * chain straight to result or error.
         */
        Reply await() {
            StandIn.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown, so every test begins with the server
        // running.
        server = StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Object result) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, Object> app : (List<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("product_list")) {
            names.add((String) app.get("name"));
        }
        return names;
    }

    @Test
    public void searchFindsOnlyTheAppsWhoseNameHoldsTheKeyword() {
        Reply reply = new Reply();
        // A keyword contained in one catalogue name yields exactly that one app.
        MarketApi.searchApp(context, reply, null, "蛇");
        assertEquals(List.of("贪吃蛇"), names(reply.await().result));

        Reply none = new Reply();
        // With no matching name the result stays null rather than holding an empty list.
        MarketApi.searchApp(context, none, null, "没有这个应用");
        assertNull(none.await().result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoryPagesFollowOneAnotherAndTheLastSaysSo() {
        Reply first = new Reply();
        // Both calls go out before either is awaited and differ only in the third argument, 1 then
        // 2; each Reply keeps its own result.
        MarketApi.getCustomApps(context, first, 1, 1);
        Reply second = new Reply();
        MarketApi.getCustomApps(context, second, 2, 1);
        HashMap<String, Object> page1 = (HashMap<String, Object>) first.await().result;
        HashMap<String, Object> page2 = (HashMap<String, Object>) second.await().result;
        assertEquals(List.of("计算器", "手电筒"), names(page1));
        // Page 1 gives next_page 2; the last page gives next_page 0, which is how it signals that
        // no page follows.
        assertEquals(2, page1.get("next_page"));
        assertEquals(List.of("秒表", "闹钟"), names(page2));
        assertEquals(0, page2.get("next_page"));
    }

    @Test
    public void upgradeCheckListsAnInstalledAppWithANewerCatalogueVersion() {
        // Records org.example.calc as installed at version 1, below the catalogue's version, so
        // the check has one upgrade to report.
        StandIn.install("org.example.calc", 1, null);

        Reply reply = new Reply();
        MarketApi.checkUpgrade(context, reply);
        // The success result is the string "1", and the upgrade detail is stored under the package
        // name, where AppInstallRecords.getUpgradeInfos reads it with the catalogue id 101.
        assertEquals("1", reply.await().result);
        assertEquals("101", AppInstallRecords.getUpgradeInfos(context).get("org.example.calc").pid);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPaidPurchaseIsRefusedUnlessTheServerLetsItThrough() {
        Reply refused = new Reply();
        // Until allowPurchase, the server refuses app 202 and records it in refusedPurchases; the
        // reply still comes through onSuccess, carrying status "1".
        MarketApi.buyAppV2(context, refused, "30", "数独", "202", context.getPackageName());
        assertEquals("1", ((HashMap<String, Object>) refused.await().result).get("status"));
        assertEquals(List.of("202"), server.refusedPurchases());

        // Once the server allows 202, the same request returns status "0".
        server.allowPurchase("202");
        Reply paid = new Reply();
        MarketApi.buyAppV2(context, paid, "30", "数独", "202", context.getPackageName());
        assertEquals("0", ((HashMap<String, Object>) paid.await().result).get("status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailAndHomeIndexCarryTheCatalogue() {
        Reply detail = new Reply();
        MarketApi.getAppDetail(context, detail, "201");
        HashMap<String, Object> app = (HashMap<String, Object>) detail.await().result;
        assertEquals("org.example.snake", app.get("packagename"));
        // filemd5 must equal the md5 of the exact bytes the server serves for id 201.
        assertEquals(MarketServer.md5(server.apk("201")), app.get("filemd5"));
        assertEquals("小朋友都爱玩", app.get("rcmd_tip"));

        Reply unknown = new Reply();
        // An id the catalogue lacks gives a null result.
        MarketApi.getAppDetail(context, unknown, "999");
        assertNull(unknown.await().result);

        Reply index = new Reply();
        // getIndex yields an IosHomeData object rather than a map; its second card is 工具 with 4
        // apps.
        MarketApi.getIndex(context, index, 0);
        IosHomeData home = (IosHomeData) index.await().result;
        assertEquals(3, home.getList().size());
        assertEquals("工具", home.getList().get(1).getCate_name());
        assertEquals(4, home.getList().get(1).getApps().size());
    }

    @Test
    public void everyRequestCarriesTheSignedInUser() {
        // Set before the request so the JSON body carries the id twice, as top-level userid and as
        // base.user_id.
        com.jx.market.common.session.Session.getInstance(context).setUserId("10005");
        Reply reply = new Reply();
        MarketApi.getCategoryMenu(context, reply);
        reply.await();
        MarketServer.Request request = server.requests("/aeeserver/v2/getcategorymenu").get(0);
        assertEquals("10005", request.body.getString("userid"));
        assertEquals("10005", request.body.getJSONObject("base").getString("user_id"));
    }

    @Test
    public void anUnreachableServerEndsInOnError() {
        // With the server stopped the connection fails, so the request ends in onError with code
        // -1000 and leaves result null.
        server.stop();
        Reply reply = new Reply();
        MarketApi.getCategoryMenu(context, reply);
        assertEquals(Integer.valueOf(-1000), reply.await().error);
        assertTrue(reply.result == null);
    }

    @Test
    public void giftPacksComeThroughTheGetLoader() {
        // A one-element array lets the anonymous callback write the body; success and error both
        // store a string, so the wait ends either way.
        String[] body = new String[1];
        KalleLoader.fetchKalle(com.jx.market.common.Constants.LIBAO_URL + "&uid=10001", new KalleLoader.LoadCallback() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }

            @Override
            public void onError(String error) {
                body[0] = error;
            }
        });
        StandIn.await(() -> body[0] != null);
        // Parses whichever string arrived as a Libao with fastjson and reads the name of its "our"
        // download.
        com.jx.market.common.entity.Libao libao = com.alibaba.fastjson.JSON.parseObject(body[0], com.jx.market.common.entity.Libao.class);
        assertEquals("新手礼包", libao.getDownLoad("our").getName());
    }
}

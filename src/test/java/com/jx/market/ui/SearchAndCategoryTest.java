package com.jx.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.ui.v2.AppCategoryActivity;
import com.jx.market.ui.view.PullToRefreshLayout;
import com.jx.market.ui.v2.CustomAppsActivity;
import com.jx.market.ui.v2.V2SearchAppsActivity;

import market.standin.MarketServer;
import market.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndCategoryTest {
    /**
     * A fresh server is created for every test, so request counts and indexes start from zero in
     * each test.
     */
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.battery(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> shown(RecyclerView list) {
        // A `RecyclerView` creates and binds its child rows only during layout. Measuring it 320
        // px wide and at most 4000 px tall, then laying it out, binds every row that fits in that
        // height. Rows below 4000 px are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, 4000);
        return SplashActivityTest.texts(list);
    }

    @Test
    public void theSearchScreenFromTheInputScreenShowsOnlyTheMatchingApps() {
        MessageInputActivity input = Robolectric.buildActivity(MessageInputActivity.class).setup().get();
        ((TextView) input.findViewById(R.id.et_content)).setText("数");
        StandIn.tap(input.findViewById(R.id.tv_send_btn));
        // The tap is expected both to start the search screen and to finish the input screen. The
        // recorded intent is then used to build the search activity, so the keyword travels
        // through the intent exactly as it would on a device.
        Intent intent = Shadows.shadowOf(input).getNextStartedActivity();
        assertTrue(input.isFinishing());
        V2SearchAppsActivity search = Robolectric.buildActivity(V2SearchAppsActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.search_list);
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        List<String> texts = shown(results);
        assertTrue(texts.toString(), texts.contains("数独"));
        assertFalse(texts.toString(), texts.contains("贪吃蛇"));
        // The first recorded search request is the one made for the typed word, so its body's
        // `keyword` must be that word.
        assertEquals("数", server.requests("/aeeserver/v3/searchapp").get(0).body.getString("keyword"));
        // A row opens the app's detail.
        StandIn.tap(results.getChildAt(0).findViewById(R.id.container));
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the app as a serialized `HashMap`, and its `name` entry
        // identifies which row was opened.
        assertEquals("数独", ((java.util.HashMap<?, ?>) detail.getSerializableExtra("extra.product.detail")).get("name"));
        // A new word and the keyboard's search key search for that word.
        searchFor(search.findViewById(R.id.search_edit), "贪");
    }

    /** Types the word, presses the keyboard's search key and waits for the server to be asked for it. */
    private void searchFor(TextView box, String word) {
        // The request count is taken before typing. The wait then looks for exactly one more
        // request, and `get(asked)` is that new request.
        int asked = server.requests("/aeeserver/v3/searchapp").size();
        box.setText(word);
        // Calling `onEditorAction` with `IME_ACTION_SEARCH` stands in for pressing the keyboard's
        // search key.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StandIn.await(() -> server.requests("/aeeserver/v3/searchapp").size() == asked + 1);
        assertEquals(word, server.requests("/aeeserver/v3/searchapp").get(asked).body.getString("keyword"));
    }

    @Test
    public void theHomeSearchDialogAsksForAWordThenShowsTheMatchesAndOpensOne() {
        com.jx.market.ui.v2.MainActivity main = market.standin.Host.home();
        main.findViewById(R.id.search).performClick();
        com.jx.market.ui.dialog.MessageInputDialog dialog =
                (com.jx.market.ui.dialog.MessageInputDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();

        // With the input empty, confirming only shows a toast and leaves the dialog open. That is
        // why `isShowing` is still expected to be true.
        StandIn.tap(dialog.confirmText);
        assertEquals("请输入搜索内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.inputEdit.setText("数");
        StandIn.tap(dialog.confirmText);
        // A one-element array lets the polling lambda store the view it finds. The view is looked
        // up inside the wait because the results list may not exist yet when the dialog confirms.
        RecyclerView[] results = new RecyclerView[1];
        StandIn.await(() -> (results[0] = main.findViewById(R.id.search_rv)) != null
                && results[0].getAdapter() != null && results[0].getAdapter().getItemCount() > 0);
        List<String> texts = shown(results[0]);
        assertTrue(texts.toString(), texts.contains("数独"));
        assertFalse(texts.toString(), texts.contains("贪吃蛇"));
        // Exactly one search request is expected; an empty confirm sends none.
        assertEquals(1, server.requests("/aeeserver/v3/searchapp").size());

        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // taps are half a second apart
        // After the clock is advanced, the list is laid out again until the matching row is bound,
        // so `getChildAt(0)` below refers to a real row.
        StandIn.await(() -> shown(results[0]).contains("数独"));
        StandIn.tap(results[0].getChildAt(0).findViewById(R.id.container));
        StandIn.await(() -> {
            TextView name = main.findViewById(R.id.nameText);
            return name != null && "数独".contentEquals(name.getText());
        });
        searchFor(main.findViewById(R.id.search_edit), "贪");
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyHint() {
        // The `content` extra starts the search screen with a keyword already set, with no typing
        // involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2SearchAppsActivity.class).putExtra("content", "不存在");
        V2SearchAppsActivity search = Robolectric.buildActivity(V2SearchAppsActivity.class, intent).setup().get();
        TextView tip = search.findViewById(R.id.search_tip);
        StandIn.await(() -> search.getString(R.string.search_empty_tip).contentEquals(tip.getText()));
    }

    @Test
    public void categoriesListInOrderAndACategoryPagesThroughItsApps() {
        AppCategoryActivity categories = Robolectric.buildActivity(AppCategoryActivity.class).setup().get();
        RecyclerView list = categories.findViewById(R.id.categoryRecyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        List<String> names = shown(list);
        // This passes only if `工具` is present and appears before `游戏`. If `游戏` were missing,
        // `indexOf` would return -1 and the second comparison would fail.
        assertTrue(names.toString(), names.indexOf("工具") >= 0 && names.indexOf("工具") < names.indexOf("游戏"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomAppsActivity.class)
                .putExtra("extra.cate.id", 1).putExtra("extra.cate.name", "工具");
        CustomAppsActivity apps = Robolectric.buildActivity(CustomAppsActivity.class, intent).setup().get();
        RecyclerView appList = apps.findViewById(R.id.swip_recycle_view);
        // The first page holds two apps. `autoLoadMore` then asks for the next page, and the wait
        // expects the list to grow to four.
        StandIn.await(() -> appList.getAdapter().getItemCount() == 2);
        apps.refreshLayout.autoLoadMore();
        StandIn.await(() -> appList.getAdapter().getItemCount() == 4);
        assertEquals("2", server.requests("/aeeserver/v3/getcustomapps").get(1).body.getString("page"));
        // A category with no apps ends its loading with nothing to show.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), CustomAppsActivity.class)
                .putExtra("extra.cate.id", 3).putExtra("extra.cate.name", "学习");
        CustomAppsActivity none = Robolectric.buildActivity(CustomAppsActivity.class, empty).setup().get();
        // Three requests in total: two pages for category 1, then one for the empty category 3.
        // The test then waits for that screen's loading dialog to close, because an empty result
        // must still end the loading.
        StandIn.await(() -> server.requests("/aeeserver/v3/getcustomapps").size() == 3);
        StandIn.await(() -> !none.loadingDialog.isShowing());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.swip_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void theHomeCategoriesAndACardsMoreShowACategorysApps() {
        com.jx.market.ui.v2.MainActivity main = market.standin.Host.home();
        main.findViewById(R.id.category_button).performClick();
        RecyclerView[] categories = new RecyclerView[1];
        StandIn.await(() -> (categories[0] = main.findViewById(R.id.main_recycler)) != null
                && categories[0].getAdapter() != null && categories[0].getAdapter().getItemCount() == 3);
        List<String> names = shown(categories[0]);
        assertTrue(names.toString(), names.indexOf("工具") >= 0 && names.indexOf("工具") < names.indexOf("游戏"));

        // Tapping the first category opens its apps inside the home. The recorded `cateid` of "1"
        // and the `inCategoryCustom` flag confirm which screen is showing.
        StandIn.tap(categories[0].getChildAt(0).findViewById(R.id.item_container));
        RecyclerView[] apps = new RecyclerView[1];
        StandIn.await(() -> (apps[0] = main.findViewById(R.id.recycle_view)) != null
                && apps[0].getAdapter() != null && apps[0].getAdapter().getItemCount() == 2);
        assertEquals("1", server.requests("/aeeserver/v3/getcustomapps").get(0).body.getString("cateid"));
        assertTrue(main.inCategoryCustom);

        // Back from the apps view returns to the category list: the custom flag clears while
        // `inCategory` stays set. Later taps wait for `transitioning` to clear so they do not land
        // mid-animation.
        main.onBackPressed();
        assertFalse(main.inCategoryCustom);
        assertTrue(main.inCategory);
        StandIn.await(() -> !main.transitioning);
        // A category with no apps ends its loading with no rows.
        SystemClock.sleep(600);
        shown(categories[0]);
        // Child 2 is the third category. The next wait expects this tap to produce the second
        // `getcustomapps` request, and the list stays empty afterward.
        StandIn.tap(categories[0].getChildAt(2).findViewById(R.id.item_container));
        StandIn.await(() -> server.requests("/aeeserver/v3/getcustomapps").size() == 2);
        StandIn.await(() -> !main.categoryFragment.customAppsFragment.loadingDialog.isShowing());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        main.onBackPressed();
        StandIn.await(() -> !main.transitioning);

        // Back on the home, a category card's "more" shows that category's apps.
        main.onBackPressed();
        StandIn.await(() -> !main.inCategory && !main.transitioning);
        android.view.ViewGroup cards = main.findViewById(R.id.card_container);
        // The second card's "more" button is expected to request category "2" and to set
        // `inCustomApps`.
        cards.getChildAt(1).findViewById(R.id.first_button).performClick();
        StandIn.await(() -> server.requests("/aeeserver/v3/getcustomapps").size() == 3);
        assertEquals("2", server.requests("/aeeserver/v3/getcustomapps").get(2).body.getString("cateid"));
        assertTrue(main.inCustomApps);
    }

    /** Drags the layout's content by dy pixels and lets go. */
    private static void pull(PullToRefreshLayout layout, float dy) {
        // The four events are DOWN, MOVE, MOVE and UP, all stamped with the same time. Each event
        // is sent at the current `y`, and `y` grows by dy/2 after every event except DOWN. For dy
        // = -400 the points are 300, 300, 100 and -100, so the finger ends 400 px above where it
        // started.
        long t = SystemClock.uptimeMillis();
        float y = 300;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
            y += action == MotionEvent.ACTION_DOWN ? 0 : dy / 2;
        }
    }

    @Test
    public void olderCategoryScreensPullForMorePagesAndToRefresh() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        StandIn.await(() -> categories.adapter.getCount() == 3);
        // The item click passes a null view and position 0, which is the first category. The test
        // expects it to start `ProductListActivity`.
        categories.gridView.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(categories).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());

        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
        GridView grid = products.findViewById(R.id.product_gridview);
        PullToRefreshLayout layout = products.findViewById(R.id.refresh_layout);
        StandIn.await(() -> grid.getCount() == 2);
        StandIn.layout(layout);
        // A negative dy drags the content upward, and the grid is then expected to grow from two
        // to four items. A positive dy at the end pulls down to refresh.
        pull(layout, -400);
        StandIn.await(() -> grid.getCount() == 4);
        pull(layout, -400);
        pull(layout, 400);
        // The recorded requests are then read in order: the first load with `cid` 1, page "2" from
        // the load-more, and page "1" again from the refresh. After the refresh the grid holds two
        // items.
        StandIn.await(() -> server.requests("/aeeserver/getProductList").size() == 3);
        StandIn.await(() -> grid.getCount() == 2);
        List<MarketServer.Request> asked = server.requests("/aeeserver/getProductList");
        assertEquals("1", asked.get(0).body.getString("cid"));
        assertEquals("2", asked.get(1).body.getString("page"));
        assertEquals("1", asked.get(2).body.getString("page"));

        // A category with no apps ends its loading and offers to retry.
        Intent empty = new Intent(next).putExtra("extra.category.id", "3");
        ProductListActivity none = Robolectric.buildActivity(ProductListActivity.class, empty).setup().get();
        StandIn.await(() -> none.retryText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.loadingBar.getVisibility());
        StandIn.tap(none.retryText);
        // Two requests for category 3 are expected: the first load and the one made by the retry
        // tap.
        StandIn.await(() -> server.requests("/aeeserver/getProductList").stream().filter(r -> "3".equals(r.body.getString("cid"))).count() == 2);
        // The retry asks for the first page again.
        assertEquals("1", server.requests("/aeeserver/getProductList").stream().filter(r -> "3".equals(r.body.getString("cid"))).skip(1).findFirst().get().body.getString("page"));
    }

    @Test
    public void theTabbedHomeShowsItsThreeTabsAndTheirProductLists() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        org.robolectric.shadows.ShadowTabHost tabs = Shadows.shadowOf(home.tabHost);
        // Tags must match exactly as the tab host registered them, including the leading space in
        // " app".
        String[] tags = {"home", " app", "rank"};
        Class<?>[] screens = {ProductListActivity.class, ProductListActivity.class, AdminMainActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each tab's content is checked only as the intent it would start, because Robolectric
            // does not launch tab content itself.
            Intent content = Shadows.shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
        // Robolectric's TabHost starts no tab content: start the first and the rank tab as the
        // TabActivity would.
        Intent first = Shadows.shadowOf(tabs.getSpecByTag("home")).getContentAsIntent();
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, first).setup().get();
        GridView grid = products.findViewById(R.id.product_gridview);
        StandIn.await(() -> grid.getCount() == 2);
        Intent rank = Shadows.shadowOf(tabs.getSpecByTag("rank")).getContentAsIntent();
        AdminMainActivity ranked = Robolectric.buildActivity(AdminMainActivity.class, rank).setup().get();
        GridView rankGrid = ranked.findViewById(R.id.product_gridview);
        StandIn.await(() -> rankGrid.getCount() == 2);
        // The rank screen's grid items are `HashMap`s, and the first one's `name` must be `计算器`.
        assertEquals("计算器", ((java.util.HashMap<?, ?>) rankGrid.getItemAtPosition(0)).get("name"));
    }
}

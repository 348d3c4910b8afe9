package com.jx.market.ui;

/**
 * The home tabs' "rank" tab: the product list with no category, which the server ranks by weight
 * across every category.
 */
public class AdminMainActivity extends ProductListActivity {
}

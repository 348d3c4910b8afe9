/*
 * Shows a grid of categories loaded through MarketApi and opens a product list for the tapped one.
 * The request result comes back through the ApiCallback methods. The grid's empty view holds a
 * spinner and a message that doubles as a retry button, so loading, failure and retry all run
 * through the same three views.
 */
package com.jx.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.market.api.MarketApi;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.GameCateItemAdapter;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.LoadingDrawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类界面
 */
public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ApiAsyncTask.ApiCallback {

	public FrameLayout emptyView;
	public ProgressBar progressBar;
	public TextView errorText;

	public GridView gridView;

	public GameCateItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_by_category);
		initViews();
		loadCategories();
		MyApplication.getInstance().addActivity(this);
	}

	public final void initViews() {
		emptyView = findViewById(R.id.empty_img_view);
		// The spinner and the message live inside the grid's empty view, which the grid shows
		// while the adapter has no items.
		progressBar = emptyView.findViewById(R.id.loading);
		progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
		progressBar.setVisibility(View.VISIBLE);
		errorText = emptyView.findViewById(R.id.text);
		errorText.setOnClickListener(this);

		gridView = findViewById(R.id.grid_view);
		gridView.setEmptyView(emptyView);
		gridView.setOnItemClickListener(this);

		// Starts with no items; onSuccess adds them.
		adapter = new GameCateItemAdapter(this, null);
		gridView.setAdapter(adapter);
	}

	public final void loadCategories() {
		// The result arrives in onSuccess or onError, with this activity as the callback.
		MarketApi.getCategory(getApplicationContext(), this, 1);
	}

	@Override
	public void onSuccess(int type, Object extra) {
		if (extra instanceof HashMap) {
			HashMap<String, Object> data = (HashMap<String, Object>) extra;
			switch (type) {
			// Only result type 3 is handled; other types and results that are not maps leave the
			// spinner running.
			case 3:
				ArrayList<Object> items = (ArrayList<Object>) data.get("cate_list");

				// An empty list shows the message instead of items.
				if (items.size() == 0) {
					errorText.setVisibility(View.VISIBLE);
				} else {
					adapter.addItems((ArrayList) items);
					errorText.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onError(int type, int errorCode) {
		// Any error hides the spinner and shows the message, which the user can tap to retry.
		errorText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
		@SuppressWarnings("unchecked")
		HashMap<String, String> gameCate = (HashMap<String, String>) adapter.getItem(position);
		// Each item is a string map; its id, column and name become the product list's category
		// id, category and title extras.
		String mycategoryid = gameCate.get("id");
		String mycategory = gameCate.get("column");
		String channelTitle = gameCate.get("name");
		intent.putExtra("title", channelTitle);
		intent.putExtra("extra.category", mycategory);
		intent.putExtra("extra.category.id", mycategoryid);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All key presses go to the parent activity and its result is returned, so this activity
		// handles none itself.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Reached only from the message view, which is visible after an error or an empty result;
		// it restores the spinner and requests again.
		progressBar.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		loadCategories();
	}
}

/*
 * Hosts the app's three main tabs and runs app-wide housekeeping: it applies the network proxy on
 * connectivity changes, keeps session install and upgrade state in step with package broadcasts,
 * and exits on a second back press. onCreate registers both receivers before building the tabs and
 * may broadcast an upgrade check, and onDestroy unregisters them. exitApp releases the caches,
 * resources, HTTP client and session, then finishes.
 */
package com.jx.market.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseTabActivity;

import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.ResourceManager;

import app.market.api.HttpClientHolder;
import app.market.api.MemoryCache;

import java.util.HashMap;

import org.apache.http.HttpHost;

public class HomeTabActivity extends BaseTabActivity {
	public long lastBackPressTime;
	public TabHost tabHost;

	/**
	 * Builds three tabs from the tab_button layout, in order. The first two host
	 * ProductListActivity with category "main" (id "0") and "game", and the third hosts
	 * AdminMainActivity under the tag "rank".
	 */
	public final void initTabs(HashMap<String, Object> data) {
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabSpec tabSpec;
		Intent intent;
		LinearLayout indicatorLayout;
		// Indexed 0 to 2 in tab order.
		final int iconRes[] = { R.drawable.tab_home, R.drawable.tab_game,
				R.drawable.tab_rank };
		// 将TabActivity里的TabHost分为3个TabSpec
		indicatorLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_button, null);
		((TextView) indicatorLayout.findViewById(R.id.tab_text)).setText(R.string.tab_name_home);
		((ImageView) indicatorLayout.findViewById(R.id.tab_image)).setImageResource(iconRes[0]);

		intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("extra.category", "main");
		intent.putExtra("extra.category.id", "0");
		tabSpec = tabHost.newTabSpec("home").setIndicator(indicatorLayout).setContent(intent);
		tabHost.addTab(tabSpec);

		indicatorLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_button, null);
		((TextView) indicatorLayout.findViewById(R.id.tab_text))
				.setText(R.string.tab_name_game);
		((ImageView) indicatorLayout.findViewById(R.id.tab_image))
				.setImageResource(iconRes[1]);

		intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("extra.category", "game");
		// The tag is " app", with a leading space.
		tabSpec = tabHost.newTabSpec(" app").setIndicator(indicatorLayout)
				.setContent(intent);
		tabHost.addTab(tabSpec);

		indicatorLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_button, null);
		((TextView) indicatorLayout.findViewById(R.id.tab_text))
				.setText(R.string.tab_name_rank);
		((ImageView) indicatorLayout.findViewById(R.id.tab_image))
				.setImageResource(iconRes[2]);

		intent = new Intent(this, AdminMainActivity.class);
		tabSpec = tabHost.newTabSpec("rank").setIndicator(indicatorLayout)
				.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is finishing or destroyed are ignored.
			if(HomeTabActivity.this.isFinishing() || HomeTabActivity.this.isDestroyed()) {
				return ;
			}
			// The proxy is applied only when AppUtils returns one. With none, the client keeps
			// whatever proxy it already had.
			HttpHost proxy = AppUtils.getProxyHost(getApplicationContext());
			if(proxy != null) {
				HttpClientHolder.getInstance().getHttpClient().setProxy(proxy);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Receivers are registered before the layout is set and removed in onDestroy.
		registerReceivers();
		setContentView(R.layout.home_tab);
		Intent intent = getIntent();
		HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("extra.home.data");
		initTabs(data);
		// When an update check is due, the upgrade broadcast goes out and the current time is
		// stored as the last update time.
		if(AppUtils.isUpdateDue(getApplicationContext())){
			sendBroadcast(new Intent("com.jx.market.broadcast.check.upgrade"));
			session.setLastUpdateTime(System.currentTimeMillis());
		}

		MyApplication.getInstance().addActivity(HomeTabActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}

	public final void registerReceivers() {
		IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, connectivityFilter);
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}
	public final void unregisterReceivers() {
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(packageReceiver);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. Only its first ACTION_DOWN, with a repeat count of 0,
		// counts as a press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				handleBackPress();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	public final void handleBackPress() {
		// There is a 2000 ms window. With a press at 10000 ms a toast shows; a press at 11500 ms
		// (1500 later) exits; a press at 12500 ms (2500 later) toasts again. lastBackPressTime
		// starts at 0, so the first press always toasts.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			AppUtils.showToast(this, getString(R.string.quit),
					false);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
	}

	public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(HomeTabActivity.this.isFinishing() || HomeTabActivity.this.isDestroyed()) {
				return ;
			}
			String action = intent.getAction();
			Uri uri = intent.getData();
			// The package name is the scheme-specific part of the "package:" URI.
			String pkgName = uri.getSchemeSpecificPart();

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				boolean replacing = intent.getBooleanExtra(
						Intent.EXTRA_REPLACING, false);

				// Any added package leaves the pending installs and the upgrade list. A
				// replacement lowers the upgrade count and drops its upgrade record, and a fresh
				// install is added to the installed apps.
				session.getPendingInstalls().remove(pkgName);
				if (replacing) {
					session.setUpgradeCount(session.getUpgradeCount() -1);
					AppInstallRecords.removeUpgradeRecord(getApplicationContext(), pkgName);
				} else {
					session.addInstalledApp(pkgName);
				}
				session.getUpgradeList().remove(pkgName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				session.removeInstalledApp(pkgName);
				AppInstallRecords.removeUpgradeRecord(getApplicationContext(), pkgName);
			}
		}
	};

	public final void exitApp() {
		// Shared state is released before finish(), and session is closed and then set to null.
		MemoryCache.getInstance().clear();
		ResourceManager.getInstance().release();
		session.deleteObservers();
		if (session.isAutoClearCache()) {
			AppUtils.clearCache(getApplicationContext());
		}
		HttpClientHolder.getInstance().release();
		session.close();
		session = null;
		finish();
	}
}

/*
 * Shows the apps recorded as having an upgrade, read from AppInstallRecords into an UpdateAdapter
 * list inside a NestedScrollView. Tapping a row's update control replaces the child fragment in
 * container with a ProductDetailFragment, shrinks the list and slides container in from the right.
 * An UpDataDetailsEvent on the EventBus reverses those steps. EventBus registration in onCreate
 * and the package receiver registered in initView are both undone in onDestroy. initView must run
 * before the other methods, because it sets the context, views, helper and adapter that they all
 * use.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.knobencoder.KnobEventEncoder;
import com.jx.market.common.apapter.UpdateAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BarView;
import com.jx.market.ui.v2.MainActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppInstallRecords;
import app.device.FileSizeFormatter;
import app.jx.market.ui.event.UpDataDetailsEvent;
import com.yaoxiaowen.download.db.DownloadInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.center.blurview.ShapeBlurView;

/**
 * Lists installed apps that have an upgrade available.
 */

public class UpgradeFragment extends BaseFragment implements Observer {
	/**
	 * Captured in initView and null until then; the package receiver, the DAO and the record
	 * lookups all use it.
	 */
	public Context context;

	/**
	 * Host of the detail fragment; it sits one screen width to the right while closed, and
	 * showDetail slides it to 0.
	 */
	public FrameLayout container;
	public RecyclerView recyclerView;
	public SmartRefreshLayout refreshLayout;
	public TextView emptyView,titleView;
	public NestedScrollView scrollView;
	public BarView barView;
	public ShapeBlurView blurView;

	/**
	 * Download database access; uninstallItem deletes the entry's download row through it.
	 */
	public DownloadInfoDao helper;
	public UpdateAdapter adapter = null;
	/**
	 * Backing list shared with the adapter; refreshList clears and rebuilds it in place rather
	 * than replacing it.
	 */
	public ArrayList<AppItem> items = new ArrayList<>();
	/**
	 * Milliseconds for the open and close animations of both the detail pane and the list.
	 */
	public static final int ANIM_DURATION = 600;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each call undoes a registration made earlier (EventBus in onCreate, the receiver in
		// initView), so no callback reaches a destroyed fragment.
		session.deleteObserver(this);
		EventBus.getDefault().unregister(this);
		unregisterPackageReceiver();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The knob encoder belongs to the activity, so coming back into view points it at this
		// fragment's scroll view and listener again.
		if (!hidden) {
			setupKnobEncoder();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.v2_layout_fragment_apps;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		context = getContext();
		Session session = Session.getInstance(context);
		session.addObserver(this);

		blurView = findView(R.id.blurView);

		container = findView(R.id.container);
		helper = new DownloadInfoDao(context);
		recyclerView = findView(R.id.recyclerView);
		View checkAllView = findView(R.id.ll_layout);
		titleView = findView(R.id.title);
		titleView.setText(getResources().getText(R.string.upgrade_manager));
		titleView.setSelected(true);
		emptyView = findView(R.id.emptyView);
		emptyView.setText(R.string.loading);
		refreshLayout = findView(R.id.refreshLayout);
		scrollView = findView(R.id.nsv_view);
		barView = findView(R.id.bar_view);

		// Pull-to-refresh and load-more are both off; only over-scroll drag stays on, giving an
		// elastic bounce that rebounds over 2000 ms.
		refreshLayout.setReboundDuration(2000);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScrollDrag(true);
		ClassicsHeader classicsHeader = new ClassicsHeader(context);
		classicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.v2_smart_height));
		refreshLayout.setRefreshHeader(classicsHeader);
		ClassicsFooter classicsFooter = new ClassicsFooter(context);
		classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.v2_smart_height));
		refreshLayout.setRefreshFooter(classicsFooter);

		// The bar view is linked to the scroll view and the refresh layout, and starts fully
		// transparent.
		barView.setNsvView(scrollView);
		barView.setSmartRefreshView(refreshLayout);
		barView.setAlpha(0);
		// Every scroll change reruns the per-row shrink and fade in onNestedScroll.
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> UpgradeFragment.this.onNestedScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Park the detail container off-screen to the right so it stays hidden until showDetail
		// slides it back to 0.
		container.animate().translationX(screenWidth).start();
		// setupAdapter already fills the list once, and onShown fills it again each time the
		// fragment is shown.
		setupAdapter();
		session.refresh();
		registerPackageReceiver();
	}

	@Override
	public void onShown(boolean onCreate) {
		super.onShown(onCreate);

		((MainActivity)getActivity()).getAboutIcon().setOnClickListener(v -> onBarClick(v));

		refreshList();
		setupKnobEncoder();
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	/**
	 * Binds a vertical LinearLayoutManager and a new UpdateAdapter over the shared items list,
	 * wires its callbacks, then fills the list.
	 */
	public final void setupAdapter() {
		LinearLayoutManager llm = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(llm);
		adapter = new UpdateAdapter(context, items, 2);

		// Plain row taps and long presses do nothing; only the child update control and the
		// confirm action have effects.
		adapter.setClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}
		});

		adapter.setLongClickListener(new ItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
			}
		});

		adapter.setUpdateListener(new ChildClickListener() {
			@Override
			public void onItemChildClick(View view, int position) {
				// The update control opens the detail pane for that row.
				onItemClick(view, position);
			}
		});

		adapter.setConfirmListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Confirm removes the row and its records through uninstallItem.
				uninstallItem(position);
			}
		});

		recyclerView.setAdapter(adapter);
		refreshList();
	}

	/**
	 * Rebuilds items with one AppItem per upgrade record: the package name serves as both key and
	 * package, the version text gets a localized prefix, and the size is formatted. HashMap
	 * iteration order is unspecified, so row order can differ between refreshes.
	 */
	public final void refreshList() {
		items.clear();
		HashMap<String, UpgradeInfo> infos = AppInstallRecords.getUpgradeInfos(context);
		for(String str : infos.keySet()) {
			UpgradeInfo info = infos.get(str);
			AppItem item = new AppItem();
			item.mKey = item.mPackageName =info.pkgName;
			item.mAppName = info.name;
			item.mIcon = info.icon_url;
			item.mDownloadUrl = info.download_url;
			item.mInfo =  getString(R.string.v2_version_name) + info.versionName;
			item.mInfo2 = FileSizeFormatter.formatSize(info.size);
			item.mProductId = info.pid;
			item.mIsUpdate = true;
			items.add(item);
		}

		// The empty view is decided before the de-duplication below; that step only removes
		// repeats, so a non-empty list stays non-empty.
		emptyView.setVisibility(items == null || items.size()==0 ? View.VISIBLE : View.GONE);

		// drop duplicates while keeping order
		LinkedHashSet h = new LinkedHashSet(items);
		// Equality is whatever AppItem.equals defines; without an override, only the same object
		// counts as a duplicate.
		items.clear();
		items.addAll(h);

		adapter.setItems(items);
	}

	public final void onItemClick(View view, int position) {
		// Returns quietly when the adapter has no item at position.
		AppItem item = adapter.getItem(position);
		if (item == null) {
			return;
		}
		showDetail(item);
	}

	public final void setupKnobEncoder() {
		// Points the activity-wide knob encoder at this fragment's scroll view; any knob dispatch
		// turns the bar view green, while over-scroll and scroll callbacks are ignored.
		KnobEventEncoder scrollView_EventEncoder = ((MainActivity)getActivity()).getKnobEncoder();
		scrollView_EventEncoder.setScrollView(scrollView);
		scrollView_EventEncoder.setEventListener(new KnobEventEncoder.KnobEventListener() {
			@Override
			public void dispatchEvent(int orientation, long time, float[] targets) {
				getBarView(UpgradeFragment.this).setGreenColor(true);
			}

			@Override
			public void overScrollEvent(int i, float v) {

			}

			@Override
			public void onScrollEvent(int i) {

			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpDataDetailsEvent re) {
		// Closing the detail pane: the list grows back to full size and opacity while container
		// slides off by one screen width; the blur is hidden only after the list animation ends.
		refreshLayout.animate().scaleX(1).scaleY(1).alpha(1).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				getBlurView(UpgradeFragment.this).setVisibility(View.GONE);
			}
		}).start();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		container.animate().translationX(screenWidth).setDuration(ANIM_DURATION).start();
	}

	public final void showDetail(AppItem item) {
		((MainActivity)getActivity()).enterUpDataDetails();
		blurView.setVisibility(View.VISIBLE);
		ProductDetailFragment fragment1 = ProductDetailFragment.newInstance(item.transferHashMap(), 4);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment1);
		// commit is asynchronous, so the fragment attaches on a later frame while the animations
		// below run.
		transaction.commit();
		// setListener(null) clears the end listener that onEvent left on this same animator;
		// without it, finishing this shrink would hide the blur that was just shown.
		refreshLayout.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.5f).setDuration(ANIM_DURATION).setListener(null).start();
		// Slides container from its parked position to 0 over ANIM_DURATION.
		container.animate().translationX(0).setDuration(ANIM_DURATION).start();
	}

	// Shrinks and fades list rows as they leave the visible area
	private void onNestedScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Rows are measured by their position in the window on each scroll, so their shrink state
		// follows the live scroll.
		barView.invalidate();
		int viewHeight = scrollView.getHeight();
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View child = recyclerView.getChildAt(i);
			int[] xy = new int[2];
			child.getLocationInWindow(xy);
			int top = xy[1];
			int path = child.getHeight();
			// A row may overhang the viewport by two fifths of its height before it starts to
			// shrink.
			int shrinkPx = path * 2 / 5;
			float changeRatio = 0;
			// Example with a height of 100, so shrinkPx is 40: a top at -70 gives (-70+40)/100+1 =
			// 0.7.
			if (top < -shrinkPx) {
				changeRatio = (float) (top + shrinkPx) / path + 1;
			} else if ((top + path) <= (viewHeight + shrinkPx)) {
				child.setPivotX(child.getWidth() / 2);
				child.setPivotY(0);
				child.setScaleX(1);
				child.setScaleY(1);
				child.setAlpha(1);
				continue;
			} else {
				// Below the visible area: with viewHeight 800 and a height of 100, a top at 780
				// gives (800-780+40)/100 = 0.6.
				changeRatio = (float) (viewHeight - top + shrinkPx) / path;
			}
			// The pivot is at the top centre, so the row shrinks toward its top edge and stays
			// centred horizontally.
			child.setPivotX(child.getWidth() / 2);
			child.setPivotY(0);
			child.setAlpha(changeRatio);
			child.setScaleX(changeRatio);
			child.setScaleY(changeRatio);
		}
	}

	public final void registerPackageReceiver() {
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them. This registration must be paired with unregisterPackageReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		context.registerReceiver(packageReceiver, filter);
	}

	public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The package name is the scheme-specific part of the data URI. ADDED and REMOVED go
			// to the overridable hooks, REPLACED drops the stored upgrade record, and CHANGED,
			// though it is in the filter, matches no branch.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				onPackageAdded(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				onPackageRemoved(packageName);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				AppInstallRecords.removeUpgradeRecord(UpgradeFragment.this.context, packageName);
			}
		}
	};

	public void onPackageAdded(String packageName) {
	}

	public void onPackageRemoved(String packageName) {
	}

	/**
	 * Removes the row at position from the download database (keyed by the item's id as a decimal
	 * string), from the upgrade records and from the adapter, then shows the empty view once no
	 * rows remain.
	 */
	public void uninstallItem(int position) {
		AppItem item = adapter.getItem(position);
		if (item == null) {
			return;
		}
		helper.delete(Integer.toString((int) item.mId));

		AppInstallRecords.removeUpgradeRecord(context, item.mPackageName);
		adapter.removeItem(position);
		adapter.notifyItemRemoved(position);
		if (adapter.getItemCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void onBarClick(View v) {
		scrollView.fullScroll(View.FOCUS_UP);
	}

	public final void unregisterPackageReceiver() {
		// Must use the same context as registerPackageReceiver; Context.unregisterReceiver throws
		// for a receiver that is not registered.
		context.unregisterReceiver(packageReceiver);
	}

	public static UpgradeFragment newInstance() {
		UpgradeFragment fragment = new UpgradeFragment();
		return fragment;
	}

	public static Context getFragmentContext(UpgradeFragment fragment) {
		// Returns null until initView has run.
		return fragment.context;
	}

	public static BarView getBarView(UpgradeFragment fragment){
		return fragment.barView;
	}
	/**
	 * These static accessors let the anonymous listeners reach fields through the fragment
	 * instance.
	 */
	public static ShapeBlurView getBlurView(UpgradeFragment fragment){return fragment.blurView;}

	public static void dispatchItemClick(UpgradeFragment fragment,View view,int position){
		// Forwards to onItemClick, so the same null check applies.
		fragment.onItemClick(view,position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for UpDataDetailsEvent, which closes the detail pane on the main thread.
		EventBus.getDefault().register(this);
	}
}

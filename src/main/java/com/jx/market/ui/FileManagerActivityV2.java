/*
 * Lists the APK files found on external storage and lets the user delete one or all of them, along
 * with their download records. loadFileList scans on a worker thread and posts the result to
 * handler, which fills the adapter or shows the empty state. It runs in onCreate and again in
 * every onResume. Tapping a row stores it in selectedInfo, posts a blurred screenshot as a sticky
 * EventBus event and opens ConfirmOperationActivity, and the ConfirmEvent that comes back deletes
 * that row's file. The context menu deletes one row or all rows, and the options menu deletes all
 * of them; for circle users a second layout adds an MyV knob that follows the scroll view.
 */
package com.jx.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.FileManager2Adapter;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.LoadingDrawable;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.view.MyV;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.Logger;

import app.update.util.MainHandler;

import com.yaoxiaowen.download.DownloadController;
import com.yaoxiaowen.download.db.DownloadInfoDao;
import app.jx.market.ui.event.ConfirmEvent;
import app.ui.confirm.ViewSnapshot;
import graphics.blur.BlurHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件管理页面
 */
public class FileManagerActivityV2 extends BaseActivity implements AdapterView.OnItemClickListener {
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ProgressBar progressBar;

	public DownloadInfoDao fileStore;
	public FileManager2Adapter mFileAdapter;
	/**
	 * Snapshot of all download records. Each deleteByPath call refills it, and it is read only
	 * there.
	 */
	public ArrayList<FileInfo> cursor = null;
	/**
	 * Adapter position captured in onCreateContextMenu, which the MENUITEM_DELETE branch of
	 * onContextItemSelected reads to pick the row.
	 */
	public int mContextPosition;
	/**
	 * Row map from the last tap. onEvent deletes its "info" path and finds the row again in the
	 * adapter data.
	 */
	public  HashMap<String, Object> selectedInfo;
	public  ImageView backImageview;
	/**
	 * Last measured height of the knob's layout, where 0 means not yet measured.
	 */
	public int lastHeight = 0;
	public SmartRefreshLayout refreshLayout;
	public NestedScrollView scrollView;
	/**
	 * Wired to the scroll view and refresh layout only for non-circle users.
	 */
	public  BarView barView;  //悬浮头，下拉刷新


	// 删除文件
	private static final int MENUITEM_DELETE = 2;
	// 清空所有
	private static final int CONTEXT_MENUITEM_DELETE_ALL = 3;
	/**
	 * Runs on the main thread. what 0 carries the APK list as msg.obj and replaces the adapter
	 * data; 1 (nothing found, or the last item removed) and 3 (after delete-all) both show the
	 * empty state, and 3 also clears the adapter data.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<HashMap<String, Object>> result;
			switch (msg.what) {
				case 0:
					result = (ArrayList<HashMap<String, Object>>) msg.obj;
					Logger.logInfo("换断网下载","result="+result);
					Logger.logInfo("换断网下载","mFileAdapter="+mFileAdapter);
					mFileAdapter.setData(result);
					emptyView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					break;
				case 3:
					mFileAdapter.setData(new ArrayList<HashMap<String, Object>>());
				case 1:
					showEmptyState();
					break;
			}
		}
	};

	/**
	 * Places the error_file drawable above the "no file" text with 10 px padding and hides the
	 * spinner. The RecyclerView's visibility is left unchanged.
	 */
	public final void showEmptyState() {
		Drawable emptyImage = getResources().getDrawable(R.drawable.error_file);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyImage, null, null);
		emptyView.setText(R.string.file_manager_no_file);
		emptyView.setCompoundDrawablePadding(10);
		emptyView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Dismisses the dialog shown in onCreate. It is posted for 1.5 s later and does not wait for
	 * the scan to finish.
	 */
	private void hideLoading() {
		loadingDialog.dismiss();
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the circle layout is expected to hold the keynob, appbar and rl_total views that
		// initViews looks up in its circle branch.
		if(MyApplication.getInstance().isCircleUser()){
			setContentView(R.layout.file_manager_v2_circle);
		}else{
			setContentView(R.layout.file_manager_v2);
		}
		// Registration lets onEvent receive the ConfirmEvent; onDestroy removes it.
		EventBus.getDefault().register(this);
		DownloadController.getInstance();
		fileStore = new DownloadInfoDao(appContext);
		// 显示loading,并延迟关闭loading
		loadingDialog.show();
		MainHandler.getHandler().postDelayed(() -> hideLoading(), 1500);

		initToolbar();
		initViews();

		// onResume also calls loadFileList, so on first start the list is scanned twice.
		loadFileList();
		MyApplication.getInstance().addActivity(this);
		AnalyticsEvents.reportPageName(this, "文件管理页面");
	}


	/**
	 * Runs before every frame and pushes the layout height to the knob only when it changed. For
	 * example, a first frame at 600 px sets lastHeight to 600 and a total of 520, further 600 px
	 * frames do nothing, and a change to 800 px sets 720. A measured height of 0 leaves lastHeight
	 * at 0, so adjustHeight(0) repeats on each frame until a real height arrives. Returning true
	 * lets each frame draw.
	 */
	private boolean adjustTotalHeight(LinearLayout linearLayout, MyV mScollProgress) {
		int currentHeight = linearLayout.getMeasuredHeight();
		if (lastHeight == 0) {
			lastHeight = currentHeight;
			adjustHeight(currentHeight,mScollProgress);
		}else if(lastHeight == currentHeight){
			return true;
		} else if(lastHeight != 0) {
			lastHeight = currentHeight;
			adjustHeight(lastHeight,mScollProgress);
		}
		return true;
	}

	private void adjustHeight(int currentHeight,MyV mScollProgress) {
		if (mScollProgress == null) {
			return;
		}
		// A fixed 80 px is taken off, so a height below 80 gives the knob a negative total.
		int mHeight = currentHeight - 80;
		mScollProgress.setTotalHeight(mHeight);
	}


	/**
	 *删除全部已缓存的文件
	 */
	public final void deleteAll() {
		// The paths are read from the adapter on the main thread before the worker starts, so the
		// worker touches only this list.
		final ArrayList<String> paths = new ArrayList<String>();
		int count = mFileAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			paths.add((String) mFileAdapter.getItem(i).get("info"));
		}
		new Thread() {
			public void run() {
				for (String filePath : paths) {
					// Rows whose "info" is null or empty are skipped.
					if (!TextUtils.isEmpty(filePath)) {
						// Here the record is removed before the file, whatever the file deletion
						// returns, unlike single delete, which removes the record only after the
						// file is gone.
						deleteByPath(filePath);
						AppUtils.deleteFile(filePath);
					}
				}
				// Message 3 clears the adapter and shows the empty state even if some files could
				// not be deleted.
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	/**
	 * Loads every download record and deletes the first one whose file path equals filePath
	 * exactly. When nothing matches, nothing changes.
	 */
	public final void deleteByPath(String filePath) {
		Logger.logInfo("卸载本地包名", "filePath=" + filePath);
		cursor = fileStore.queryAll();
		if(cursor != null){
			for(int i = 0;i< cursor.size();i++){
				if(cursor.get(i).getFilePath()!= null && cursor.get(i).getFilePath().equals(filePath)){
					fileStore.delete(cursor.get(i).getId());
					break;
				}
			}
		}
	}

	/**
	 * Scans for APKs off the main thread and hands the result to handler. A null or empty list is
	 * reported as message 1, the empty state.
	 */
	public final void loadFileList() {
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> list = AppUtils.getExternalApkList(getApplicationContext());
				if (list != null && list.size() > 0) {
					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = list;
					handler.sendMessage(message);
				} else {
					// A null or empty result also lands here, so the spinner stops either way.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// Only an AdapterContextMenuInfo carries a position. For any other menuInfo only
		// delete-all is offered and mContextPosition keeps its previous value.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			mContextPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			menu.add(0, MENUITEM_DELETE, 0, R.string.context_menu_delete);
		}
		menu.add(0, CONTEXT_MENUITEM_DELETE_ALL, 0,
				R.string.context_menu_delete_all);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFileList();
		// This redraws the current rows at once; the fresh scan replaces them later through
		// message 0.
		mFileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CONTEXT_MENUITEM_DELETE_ALL:// 清空所有
				deleteAll();
				break;

			case MENUITEM_DELETE:
				// The row comes from the position saved when the menu opened.
				String filePath = (String) mFileAdapter.getItem(mContextPosition).get("info");
				// The file is deleted first, and its record and row are removed only if that
				// succeeded. Removing the last row shows the empty state through message 1.
				if (AppUtils.deleteFile(filePath)) {
					deleteByPath(filePath);
					mFileAdapter.removeItem(mContextPosition);
					if (mFileAdapter.getItemCount() == 0) {
						handler.sendEmptyMessage(1);
					}
				} else {
					AppUtils.showToast(getApplicationContext(),
							getString(R.string.delete_failed), false);
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Delivered on the main thread when the confirm screen posts a ConfirmEvent. The file and the
	 * row are those of selectedInfo, set by the last item click.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfirmEvent event) {
		String filePath = (String) selectedInfo.get("info");
		if (AppUtils.deleteFile(filePath)) {
			deleteByPath(filePath);
			// The row is located by indexOf on the adapter's data, which compares the maps by
			// content.
			mFileAdapter.removeItem(mFileAdapter.data.indexOf(selectedInfo));
			if (mFileAdapter.getItemCount() == 0) {
				handler.sendEmptyMessage(1);
			}
		} else {
			AppUtils.showToast(getApplicationContext(),
					getString(R.string.delete_failed), false);
		}
	}

	public final void initToolbar() {
		View back = findViewById(R.id.back);
		TextView titleText = findViewById(R.id.title_text);
		titleText.setText(getString(R.string.file_manager_title));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back finishes directly, while the floating icon goes through
				// onBackPressed.
				finish();
			}
		});
	}

	public final void initViews() {
		recyclerView = findViewById(R.id.listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(FileManagerActivityV2.this);
		recyclerView.setLayoutManager(layoutManager);

		FrameLayout containerView = findViewById(R.id.container);
		progressBar = containerView.findViewById(R.id.loading);
		// The spinner stays visible until message 0 or showEmptyState hides it.
		progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
		progressBar.setVisibility(View.VISIBLE);

		emptyView = containerView.findViewById(R.id.empty);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.file_manager_background));
		mFileAdapter = new FileManager2Adapter();
		mFileAdapter.setItemClickListener(new FileManager2Adapter.OnItemClickListener() {
			@Override
			public void onItemClick(HashMap<String, Object> data) {
				selectedInfo = data;
				// 截取当前页面并模糊，发送给确认页面
				Bitmap bitmap = ViewSnapshot.capture(getWindow().getDecorView().getRootView());
				// The blurred snapshot is posted sticky before ConfirmOperationActivity starts,
				// which picks it up when it subscribes.
				BlurHelper.getInstance().blur(bitmap,25);

				// Sticky, so ConfirmOperationActivity receives the bitmap when it subscribes,
				// after startActivity.
				EventBus.getDefault().postSticky(bitmap);
				Intent intent = new Intent(FileManagerActivityV2.this, ConfirmOperationActivity.class);
				startActivity(intent);
			}

		});
		recyclerView.setAdapter(mFileAdapter);
		// A long press on the list opens the context menu built in onCreateContextMenu.
		registerForContextMenu(recyclerView);

		//---------悬浮控件----------------
		refreshLayout = findViewById(R.id.refreshLayout);
		scrollView = findViewById(R.id.nestlayout);
		TextView textView = findViewById(R.id.text_view);
		backImageview = findViewById(R.id.main_icon);
		barView = findViewById(R.id.content_bar_view);
		// Refresh and load-more are both off, leaving only an overscroll drag with a 2000 ms
		// rebound; the header and footer are set anyway.
		refreshLayout.setReboundDuration(2000);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScrollDrag(true);
		//添加经典下拉刷新和加载更多的头部、尾部
		ClassicsHeader header = new ClassicsHeader(this);
		header.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_margin28px16dp));
		refreshLayout.setRefreshHeader(header);
		ClassicsFooter classicsFooter = new ClassicsFooter(this);
		classicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_margin28px16dp));
		refreshLayout.setRefreshFooter(classicsFooter);

		knobEncoder.setScrollView(scrollView);
		backImageview.setOnTouchListener(new ScaleTouechListener());
		// A press scales the icon through ScaleTouechListener, and a click goes back through
		// onBackPressed.
		backImageview.setOnClickListener(v -> onBackClicked(v));

		// 编码器旋钮
		final MyV mScollProgress;
		final LinearLayout linearLayout;
		if (MyApplication.getInstance().isCircleUser()) {
			mScollProgress = findViewById(R.id.keynob);
			AppBarLayout appBarLayout = findViewById(R.id.appbar);
			linearLayout  = findViewById(R.id.rl_total);
			//---------------------------详情编码器部分---------------------------
			mScollProgress.setIsEncoder(false);
			mScollProgress.setActivity(FileManagerActivityV2.this);
			// The knob is given a count of one.
			mScollProgress.setCount(1); //设置滑块

			// The listener is never removed, so adjustTotalHeight runs before every frame of this
			// layout.
			linearLayout.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							return adjustTotalHeight(linearLayout,mScollProgress);
						}
					});

			// Any touch on the scroll view clears the knob's encoder flag. Returning false leaves
			// the touch to the scroll view itself.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScollProgress != null){
						mScollProgress.setIsEncoder(false);
					}
					return false;
				}
			});

			//-----------------------------监听NestedScrollView的滚动-------------------
			scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
				if (mScollProgress != null) {
					// Only the vertical offset is passed to the knob.
					mScollProgress.setScrollViewMYscroll(scrollY);
				}
			});
		} else {
			barView.setNsvView(scrollView);
			barView.setSmartRefreshView(refreshLayout);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single item has no id; onOptionsItemSelected treats any selection as delete-all.
		menu.add(Menu.NONE, Menu.NONE, 0,
				getString(R.string.context_menu_delete_all)).setIcon(
				R.drawable.icon_deleteall);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		deleteAll();
		return true;
	}

	/**
	 * Shows a toast only when the row's "desc" path names a file that does not exist. In every
	 * other case nothing happens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		HashMap<String, Object> map = mFileAdapter.getItem(position);
		if(map == null){
			return ;
		}
		String filePath = (String) map.get("desc");
		String pkgName = (String) map.get("filemd5");
		String fileName = (String) map.get("name");

		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (!file.exists()) {
				AppUtils.showToast(getApplicationContext(), getString(R.string.file_not_exist), false);
			}
		}
	}

}

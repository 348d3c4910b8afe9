/*
 * Shows one app's store detail page and drives a single button through get/buy, download, pause,
 * resume, install and open. initViews reads the product map from the launching intent, registers
 * package and download broadcast receivers, binds the views and schedules the detail request. The
 * response reaches onSuccess, which passes it to onDetailLoaded to fill the views, build the
 * DownloadInfo and set the button from the saved download record or from the installed-package
 * state. Button presses go through handleDownloadAction and handlePurchaseOrDownload, which start,
 * pause or resume the DownloadController task, or verify and install the APK. Broadcasts then
 * update the button through updateButtonByDownloadStatus, onPackageAdded and onPackageRemoved, and
 * productMap, downloadInfo and fileInfo stay null until the detail response arrives.
 */
package com.jx.market.ui;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.jx.market.ui.view.util.ClickGuard;

import com.yaoxiaowen.download.db.DownloadInfoDao;

import com.yaoxiaowen.download.DownloadController;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jx.chargelib.Charge;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.ImageAdapter;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.BarView;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.CustomSnapHelper;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.RecyclerViewClickListener;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.V2ScreenshotActivity;
import com.jx.market.ui.v2.V2WeixinOpenActivity;
import com.jx.market.ui.v2.adapter.HomeRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yaoxiaowen.download.FileInfo;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppInstallRecords;
import app.device.AppUtils;
import app.device.FileDigest;
import app.device.FileSizeFormatter;
import app.device.Logger;
import app.device.PackageUtils;
import app.jx.market.ui.event.MessageEvent;
import app.jx.market.ui.event.OverlayDismissEvent;
import app.internal.charge.PurchaseCallback;

import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.center.blurview.ShapeBlurView;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiAsyncTask.ApiCallback so that the MarketApi calls below can pass this activity and
 * get their results back in onSuccess or onError. checkBuy2 and isWalletInstalled are overrides of
 * the superclass.
 */
public class DetailActivity extends BaseActivity implements ApiAsyncTask.ApiCallback {

	/**
	 * Set to this in initViews. The static getContext reads it from anonymous callbacks.
	 */
	public Context context;
	/**
	 * The detail map from the server, assigned in onDetailLoaded. handlePurchaseOrDownload,
	 * openVersionHistory and startDownloadTask read it directly, so they expect the detail to have
	 * loaded first.
	 */
	public HashMap<String, Object> productMap;

	/**
	 * Set by onPackageAdded, onPackageRemoved, updateButtonFromLocalState and onDetailLoaded. When
	 * it is true, handleDownloadAction launches the app instead of downloading.
	 */
	public Boolean installed = false;
	/**
	 * The raw price string from the detail map. It is passed to setCheckPrice when the button
	 * returns to its start state.
	 */
	public String price;
    /**
     * The map from the "extra.product.detail" intent extra. It supplies the appid for the detail
     * request, the analytics name and the optional rcmd_tip shown by bindProductInfo.
     */
    public HashMap<String, Object> intentProduct = null;

	/**
	 * The latest download record. It is loaded from the DAO in onDetailLoaded and replaced by each
	 * progress broadcast in downloadReceiver.
	 */
	public FileInfo fileInfo;

	public DownloadController downloadManager;
	public DownloadInfoDao downloadDao;
	/**
	 * Built once by initDownloadInfo. Its id, URL, path, MD5 and size are reused for every add,
	 * pause and install.
	 */
	public DownloadInfo downloadInfo;

	public SmartRefreshLayout refreshLayout;

	public NestedScrollView scrollView;

	public BarView barView;

	public TextView priceText;
	public TextView sizeText;
	public ImageView iconView;
	public IosDownButton downButton;
	public TextView nameText;
	public TextView recommendText;
	public TextView versionLabel;

    public RecyclerView screenshotList;
    public ImageAdapter imageAdapter;

	public ShapeLinearLayout aboutLayout;
	public TextView descText;
    public ShapeTextView historyButton;

    public TextView versionText;
	public TextView authorText;


	/**
	 * Starts translated one screen width to the right, off-screen, and slides back there when an
	 * OverlayDismissEvent arrives.
	 */
	public FrameLayout overlayLayout;
	public ShapeBlurView blurView;
	/**
	 * Created lazily on the first showLoadingThenRequest call and reused afterwards. It is
	 * dismissed when request 13's result is handled in onSuccess.
	 */
	public LoadingDailog loadingDialog=null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView. Android throws if this order is
		// reversed.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.v2_activity_detail);

		// Lets onEvent receive OverlayDismissEvent. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this);

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Releases the two receivers registered in initViews.
		unregisterReceiver(installReceiver);
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		onPauseCleanup();

	}

	public final void onPauseCleanup() {
	}

	/**
	 * Runs on the main thread. Over 600 ms it scales refreshLayout back to full size and slides
	 * the overlay off by the screen width in pixels. It hides the blur view once the scale
	 * animation ends, then posts MessageEvent(33).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final OverlayDismissEvent event) {

		refreshLayout.animate().scaleX(1.0f).scaleY(1.0f)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// The blur is hidden only in onAnimationEnd, so it stays visible while the
						// content scales back.
						getBlurView(DetailActivity.this).setVisibility(View.GONE);
					}
				}).setDuration(600L).start();
		// This matches the starting offset set in initViews, so the overlay ends up where it
		// began.
		overlayLayout.animate().translationX(getResources().getDisplayMetrics().widthPixels).setDuration(600L).start();

		EventBus.getDefault().post(new MessageEvent(33));
	}


	/**
	 * Order matters here. The intent map is read first because the analytics call and the delayed
	 * request use it. The request runs on a later main-loop turn, after the findViewById calls
	 * below have assigned the view fields that the response handler writes to.
	 */
	public final void initViews() {
		context = this;

        // The extra must be a HashMap. The name lookup on the next line calls get on it, so it
        // must not be null.
        intentProduct = (HashMap<String, Object>) getIntent().getSerializableExtra("extra.product.detail");
		Log.e("AAAA", "(String) param.get(Constants.KEY_PRODUCT_NAME):" + (String) intentProduct.get("name"));


		downloadManager = DownloadController.getInstance();
		downloadDao = new DownloadInfoDao(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a "package:" data URI. Without this data scheme the filter
		// would not match them.
		intentFilter.addDataScheme("package");
		registerReceiver(installReceiver, intentFilter);


		IntentFilter downloadFilter = new IntentFilter();
		// The same action string is passed as the broadcast action to addTask and pauseTask. That
		// is how DownloadController progress reaches downloadReceiver.
		downloadFilter.addAction("download_helper_download_action");
		downloadFilter.addAction("install_fail_action");
		registerReceiver(downloadReceiver, downloadFilter);

        // A 100 ms delay on the main looper moves the detail request past the rest of this method.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            requestAppInfo();
        }, 100);
        AnalyticsEvents.reportPage(this, (String) intentProduct.get("packagename"),  (String) intentProduct.get("name"));

		refreshLayout = this.findViewById(R.id.refreshLayout);
		scrollView = this.findViewById(R.id.scrollView);

		priceText = this.findViewById(R.id.price);
		sizeText = this.findViewById(R.id.size);
		iconView = this.findViewById(R.id.icon);
		downButton = this.findViewById(R.id.downButton);
		nameText = this.findViewById(R.id.name);
		recommendText = this.findViewById(R.id.recommend);
		versionLabel = this.findViewById(R.id.version_label);
        screenshotList = this.findViewById(R.id.screenshot_list);
		aboutLayout = this.findViewById(R.id.about_layout);
		descText = this.findViewById(R.id.desc);

        historyButton = this.findViewById(R.id.history_button);
		versionText = this.findViewById(R.id.version);
		authorText = this.findViewById(R.id.author);

		overlayLayout = findViewById(R.id.overlay_layout);
		blurView = findViewById(R.id.blur_view);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Places the overlay just past the right edge at start, to mirror the dismissal animation
		// in onEvent.
		overlayLayout.animate().translationX(screenWidth).start();

		barView = this.findViewById(R.id.titleBar2);



		downButton.setButtonColorBlue();
		aboutLayout.setOnTouchListener(new ScaleTouechListener());
		// ScaleTouechListener handles the press feedback, and the click listener opens the about
		// text.
		aboutLayout.setOnClickListener(v-> showAbout(v));

		// Refresh and load-more are both disabled. Only over-scroll drag stays on, so the layout
		// just bounces back over 2000 ms.
		refreshLayout.setReboundDuration(2000);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScrollDrag(true);
		ClassicsHeader mClassicsHeader = new ClassicsHeader(this);
		// Title sizes are given in raw pixels from the x80 dimension, so COMPLEX_UNIT_PX must
		// match getDimensionPixelSize.
		mClassicsHeader.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x80));
		refreshLayout.setRefreshHeader(mClassicsHeader);

		ClassicsFooter mClassicsFooter = new ClassicsFooter(this);
        mClassicsFooter.setTextSizeTitle(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x80));
		refreshLayout.setRefreshFooter(mClassicsFooter);

        historyButton.setOnTouchListener(new ScaleTouechListener());
        historyButton.setOnClickListener(v-> openVersionHistory(v));

		// barView follows the scroll view and refresh layout to drive its own appearance. It
		// starts fully transparent.
		barView.setNsvView(scrollView);
		barView.setSmartRefreshView(refreshLayout);
		barView.setAlpha(0);
		View titleBack=this.findViewById(R.id.titleBack);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    /**
     * Returns false for null, missing or unreadable files. Both install paths check it before
     * computing the MD5.
     */
    public final boolean isFileReadable(File file) {
        return file != null && file.exists() && file.canRead();
    }

    // Button states: 0 = get/buy, 1 = downloading, 2 = paused, 3 = install/open
    public final void handlePurchaseOrDownload() {
		// The first branch is for state 0. The price is parsed with Integer.parseInt, so a
		// non-numeric price throws. For example, "0" starts the download at once, while "300" goes
		// to the paid routes below.
		if ((downButton.getState()== 0)) {
			if ((Integer.parseInt((String) productMap.get("price")) == 0)) {
                startDownloadTask();
                AnalyticsEvents.reportCustomDownload(this, (String) productMap.get("packagename"), (String) productMap.get("name"), "start", "download_start");
			} else {
				// For a paid app with a positive user id, a Charge purchase check runs if the
				// package tested by isWalletInstalled is present; otherwise buyAppV2 runs. A user
				// id of zero or less goes to buyApp.
				if (MyApplication.getInstance().getWatchUserId() >0) {
					if(isWalletInstalled()){
						checkBuy2((String) productMap.get("appid"), new BuyCheckCallback() {
							@Override
							public void onBuyChecked(int activate, Object extra) {
								// The download runs without payment only when the check reports
								// activate 1 and the item it echoes equals the current appid.
								// Every other result opens the purchase.
								if (activate == 1 && extra.equals((String) getProductMap(DetailActivity.this).get("appid"))) {
										startDownloadFor(DetailActivity.this);
								}else{
									Charge.getDefault().startPurchase(getContext(DetailActivity.this),
											Integer.parseInt(getProductMap(DetailActivity.this).get("price").toString()),
											(String) getProductMap(DetailActivity.this).get("name"),
											(String) getProductMap(DetailActivity.this).get("appid"),
											DetailActivity.this.getPackageName(),
											new PurchaseCallback() {
												@Override
												public void onResult(int isBuySucc, String message) {
													// On a successful purchase, buyWithDiamond records
													// it and the download starts at once, without
													// waiting for that server call's result.
													if (isBuySucc == 1) {
														MarketApi.buyWithDiamond(getContext(DetailActivity.this),
																(String) getProductMap(DetailActivity.this).get("appid"),
																(String) getProductMap(DetailActivity.this).get("price"),
																DetailActivity.this
														);
														startDownloadFor(DetailActivity.this);
													} else {
														// On failure, only a toast shows the message; the
														// button state is left unchanged.
														Toast.makeText(getContext(DetailActivity.this), "buy error:" + message, Toast.LENGTH_SHORT).show();
													}
												}
											});
								}
							}
						});
					}else {
					MarketApi.buyAppV2(this, this, (String) productMap.get("price"), (String) productMap.get("name"), (String) productMap.get("appid"), getPackageName());
					}
				} else {
					MarketApi.buyApp(this, this, (String) productMap.get("appid"));
				}
			}
		} else if (downButton.getState()== 1) {
			// State 1 pauses the task. pauseTask takes the same arguments as addTask, except that
			// the final size is 0L.
			downloadManager.pauseTask(downloadInfo.id,
					downloadInfo.mDownloadUrl, new File(downloadInfo.mFilePath),
					"download_helper_download_action", downloadInfo.mPackageName,
					downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, 0L);
			// submit is what actually sends the queued add or pause to the download service.
			downloadManager.submit(DetailActivity.this);
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "pause");
		} else if (downButton.getState()== 2) {
			// State 2 resumes by adding the task again with the full total size.
			downloadManager.addTask(downloadInfo.id,
					downloadInfo.mDownloadUrl, new File(downloadInfo.mFilePath),
					"download_helper_download_action", downloadInfo.mPackageName,
					downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, downloadInfo.mTotalSize);
			downloadManager.submit(DetailActivity.this);

            AnalyticsEvents.reportDownload(context, downloadInfo.mPackageName, downloadInfo.mAppName, "resume");
		} else if (downButton.getState()== 3) {
			// The MD5 and the install step run on a single-use executor while the loading dialog
			// is shown; the executor is shut down right after it is handed the task.
			if (downloadInfo.mFilePath != null) {
                // The dialog is shown before the readability check, so both branches must dismiss
                // it.
                LoadingDailog.Builder mDialog = new LoadingDailog.Builder(this).setMessage("Loading...").setCancelable(true).setCancelOutside(true);
                Dialog dialog = mDialog.create();
                dialog.show();
                File file = new File(downloadInfo.mFilePath);

                // Validate file readability
                if (isFileReadable(file)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // The MD5 is computed on the worker thread. The dialog is dismissed on the
                        // UI thread, but the install call stays on the worker.
                        String totalSizeString = FileDigest.md5Hex(file);
                        runOnUiThread(dialog::dismiss);
                        installApkInBackground(file, totalSizeString);
                    });
                    // shutdown stops the executor from taking new tasks, but the task already
                    // queued still runs to the end.
                    executor.shutdown();
                } else {
                    dialog.dismiss();
                    AppUtils.showToast(this, getString(R.string.file_not_found_error), false);
                }
            }

            // Reported for state 3 whether or not a file path or readable file exists.
            AnalyticsEvents.reportCustomDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end", "download_end");
		}
	}

	/**
	 * Handles download action based on current state
	 */
	public final void handleDownloadAction() {
		// An installed app is launched. Otherwise the method checks for an install-ready state,
		// and every other state goes to the bind check.
		if (installed) {
			String pkgName = (String)productMap.get("packagename");
			// Check if package is forbidden
			if (MyApplication.getInstance().isPackageForbidden(pkgName)) {
				IosAlertDialog iosTip = new IosAlertDialog(context);
                iosTip.builder();
                iosTip.setCancelable(false);
                iosTip.setTitle(context.getString(R.string.app_maybe_marlicious));
                iosTip.setMessage(context.getString(R.string.toast_cancel));
                iosTip.setPositiveButton(context.getString(R.string.open_anyway), v -> {
                });
                iosTip.show();
				return;
			}
            // getLaunchIntentForPackage returns null for packages with no launcher activity. In
            // that case nothing starts, but the analytics event is still sent.
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
			if (intent != null) {
                // NEW_TASK starts the other app in its own task rather than on top of this
                // activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
            AnalyticsEvents.reportStartApp(this, (String) productMap.get("packagename"), (String) productMap.get("name"));
		} else if (downButton.getState()== 3) {
			// Unlike the state-3 path in handlePurchaseOrDownload, the MD5 here is computed on the
			// calling thread before the dialog closes. Only the install is moved to the executor.
			if (downloadInfo.mFilePath != null) {
                LoadingDailog.Builder mDialog = new LoadingDailog.Builder(this).setMessage("Loading...").setCancelable(true).setCancelOutside(true);
                Dialog dialog = mDialog.create();
                dialog.show();
                File file = new File(downloadInfo.mFilePath);

                // Validate file readability
                if (isFileReadable(file)) {
                    String totalSizeString = FileDigest.md5Hex(file);
                    dialog.dismiss();

                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> installApkFromMenu(file, totalSizeString));
                    executor.shutdown();
                } else {
                    dialog.dismiss();
                    AppUtils.showToast(this, getString(R.string.file_not_found_error), false);
                }
            }
            AnalyticsEvents.reportDownload(this, downloadInfo.mPackageName, downloadInfo.mAppName, "end");
		} else {
			// Shows the loading dialog and calls checkBind. The request 13 handler in onSuccess
			// calls handlePurchaseOrDownload and dismisses this dialog.
			showLoadingThenRequest();
		}
	}

    /**
     * Passes the computed MD5 together with the expected mfileMD5 and the app name, so
     * installVerifiedApkChecked can compare the two hashes before installing.
     */
    private void installApkInBackground(File file, String md5Hex) {
        AppUtils.installVerifiedApkChecked(DetailActivity.this, file, md5Hex, downloadInfo.mfileMD5, downloadInfo.mAppName);
    }

    private void installApkFromMenu(File file, String md5Hex) {
        AppUtils.installVerifiedApkChecked(DetailActivity.this, file, md5Hex, downloadInfo.mfileMD5, downloadInfo.mAppName);
    }

	/**
	 * Runs the Charge purchase query on the UI thread and parses its JSON reply. For example,
	 * {"result":1,"activate":1} gives onBuyChecked(1, buyitem), while any other result value or a
	 * parse error gives 0. The callback always receives buyitem, which the caller compares with
	 * the current appid.
	 */
	@Override
	public void checkBuy2(String buyitem, BuyCheckCallback callback) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String result ;
				Logger.logDebugMessage("zf","CheckBuyData buyitem :"+buyitem+",userid="+MyApplication.getInstance().getWatchUserId()+","+getPackageName());
				result = Charge.getDefault().checkBuy(MyApplication.getInstance().getWatchUserId(), buyitem, getPackageName());



				// When the query returns null or an empty string, no callback fires, so the
				// purchase flow does not continue.
				if (!TextUtils.isEmpty(result)) {
					try {
						Logger.logDebugMessage("zf","CheckBuyData result:" +result);
						JSONObject obj = new JSONObject(result);
						Logger.logDebugMessage("zf","CheckBuyData:"+obj.toString());
						if (obj.getInt("result") == 1) {

							if(callback != null){
								callback.onBuyChecked(obj.getInt("activate"), buyitem);
							}
						}else{
							if(callback != null){
								callback.onBuyChecked(0, buyitem);
							}
						}

					} catch (JSONException e) {
						Logger.logDebugMessage("zf", "checkBuy=" + e.getMessage());
						if(callback != null){
							callback.onBuyChecked(0,buyitem);
						}

					}
				}



			}
		});
	}

	  /**
	   * These static helpers give the anonymous callbacks and receivers access to instance fields
	   * and methods. They add no logic of their own.
	   */
	  public static Context getContext(DetailActivity context){
		return context.context;
    }
	public static FileInfo getFileInfo(DetailActivity context){
		return context.fileInfo;
	}
	/**
	 * Returns the value it has just stored.
	 */
	public static FileInfo setFileInfo(DetailActivity context, FileInfo info){
		context.fileInfo = info;
		return context.fileInfo;
	}

	public static void updateDownloadState(DetailActivity context, FileInfo info){
	    context.updateButtonByDownloadStatus(info);
	}
	public static IosDownButton getDownloadButton(DetailActivity context){
		return context.downButton;
	}
    public static void onDownloadClick(DetailActivity context){
		context.handleDownloadAction();
    }
    public static HashMap getProductMap(DetailActivity context){
        return  context.productMap;
    }
    public static void startDownloadFor(DetailActivity context){
		context.startDownloadTask();
    }
    public static ShapeBlurView getBlurView(DetailActivity context){
        return  context.blurView;
    }

    /**
     * Progress broadcasts carry the FileInfo under an extra keyed by the download id as a string.
     * The button is updated only when the record's id matches. For example, id 1024 is read from
     * key "1024", and getId() must equal "1024".
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("download_helper_download_action".equals(action)) {
				try {
					if (downloadInfo != null) {
						// This overwrites fileInfo on every broadcast. An absent extra yields
						// null, and the check below then skips the update.
						fileInfo = (FileInfo) intent.getSerializableExtra(Long.toString(downloadInfo.id));
					}
					if (getFileInfo(DetailActivity.this) != null
							&& downloadInfo != null
							&& getFileInfo(DetailActivity.this).getId().equals(Integer.toString((int)downloadInfo.id))) {
						updateDownloadState(DetailActivity.this, getFileInfo(DetailActivity.this));
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if ("install_fail_action".equals(action)) {
				// An install failure sends the button back to its start state so the user can try
				// again.
				downButton.setState(0);
				downButton.setStart();
			}
		}
	};

	/**
	 * Takes the package name from the data URI's scheme-specific part. The upgrade record for that
	 * package is removed on every action, before the branch.
	 */
	public BroadcastReceiver installReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName = intent.getData().getSchemeSpecificPart();
			AppInstallRecords.removeUpgradeRecord(DetailActivity.this, packageName);
			// "package:" is eight characters long, so this yields the same name as packageName. It
			// is only logged.
			String pkgName = intent.getDataString().substring(8);
			Logger.logDebugMessage("zt", "mInstallReceiver packageName:" + packageName);
			Logger.logDebugMessage("zt","mInstallReceiver pkgName:"+pkgName);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// EXTRA_REPLACING is true when the add is part of an update of an existing
				// package. onPackageAdded then adjusts the upgrade count.
				boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				onPackageAdded(packageName, replace);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				onPackageRemoved(packageName);
			} else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
				AppInstallRecords.removeUpgradeRecord(DetailActivity.getContext(DetailActivity.this),packageName);
			}
		}


	};


	private void requestAppInfo() {
		// Uses the appid from the intent map because productMap is not loaded yet.
		String appid = (String) intentProduct.get("appid");
		MarketApi.getAppDetail(this, this, appid);
	}



	private void showAbout(View v){

		if (productMap!=null) {
			// The description is used only when the map has an appid key; otherwise an empty
			// string is passed.
			String descStr = productMap.containsKey("appid") ? (String) productMap.get("desc") : "";
			String header = getString(R.string.about);
			showAboutFragment(AboutFragment.newInstance(descStr, header, null));
		}
	}

	/**
	 * The dialog is built once and shown on every call before the bind check is sent.
	 */
	public final void showLoadingThenRequest() {
		if(loadingDialog ==null) {
			LoadingDailog.Builder mDialog = new LoadingDailog.Builder(this)
					.setMessage("Loading...")
					.setCancelable(true)
					.setCancelOutside(true);
			loadingDialog = mDialog.create();
		}
		Logger.logInfo("换断网下载", "mDialog=" + loadingDialog);
			loadingDialog.show();
		MarketApi.checkBind(this, this);

	}


	/**
	 * Opens AboutActivity with the current appid and a fixed title extra. productMap must already
	 * be loaded.
	 */
	private void openVersionHistory(View v){
        String appid=(String) productMap.get("appid");
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("appid",appid);
        intent.putExtra("title", "版本历史记录");
        startActivity(intent);
	}


	/**
	 * Called at the end of startDownloadTask. It shows dialog type 2 and reports the current user
	 * id as a string.
	 */
	public final void reportDownloadStart() {
		showLibaoDialog(2);
		AnalyticsEvents.reportLibao(this, "下载页", "" + MyApplication.getInstance().getWatchUserId());
	}

	public final void showAboutFragment(AboutFragment fragment) {

	}

	/**
	 * Requires downloadInfo from initDownloadInfo. The task is queued and submitted, then reported
	 * to analytics and to the server. this is passed as the server callback, so the result returns
	 * in onSuccess.
	 */
	public final void startDownloadTask() {
		Logger.logDebugMessage("zt", "startDownloadAfterReport addTask");
		downloadManager.addTask(downloadInfo.id,
				downloadInfo.mDownloadUrl, new File(downloadInfo.mFilePath),
				"download_helper_download_action", downloadInfo.mPackageName,
				downloadInfo.mVersion, downloadInfo.mfileMD5, downloadInfo.mAppName, downloadInfo.mTotalSize);
		downloadManager.submit(DetailActivity.this);
        AnalyticsEvents.reportDownloadStart(context, (String)productMap.get("name"));
		MarketApi.reportDownload(context, (String) productMap.get("appid"), (String) productMap.get("packagename"), this);

			reportDownloadStart();
	}

	/**
	 * Fills the header, description and screenshot list from the detail map. A null map leaves
	 * every view unchanged.
	 */
	public final void bindProductInfo(HashMap<String, Object> param) {

		if (param != null) {


			String iconUrl = (String) param.get("icon_url");
			String name = (String) param.get("name");
			String size = (String) param.get("size");
			String version=(String) param.get("version_name");
			String desc = (String) param.get("desc");
			String author = (String) param.get("author");
            String thumbs = (String)param.get("thumbs");
            String price = (String)param.get("price");

			versionLabel.setText("版本：" + version);

			if(!TextUtils.isEmpty(iconUrl)) {
				ImageLoader2.get().load(iconUrl).into(iconView);
			}
			nameText.setText(name);
			// size must be a numeric string. Integer.valueOf throws otherwise, and the exception
			// is not caught here.
			sizeText.setText(FileSizeFormatter.formatSize(Integer.valueOf(size)));
			versionText.setText("版本：" + version);
            descText.setText(desc);
			// The recommendation line prefers rcmd_tip from the launching intent and falls back to
			// the description.
			if (intentProduct != null && intentProduct.containsKey("rcmd_tip")) {
				String rcmd = (String) intentProduct.get("rcmd_tip");
				recommendText.setText(rcmd);
			} else {
				recommendText.setText(desc);
			}
			authorText.setText(""+author);
			priceText.setText(price);
			// A price of "0" replaces the number with the free label. price must not be null.
			if(price.equals("0")){
				priceText.setText(R.string.free);
			}

            List<String> list = new ArrayList<>();
            try {
                // thumbs is a JSON array string. For example, ["a.png","b.png"] gives two
                // screenshots. A parse error is printed, and the adapter is still attached with an
                // empty list.
                JSONArray all_thumb_jsons = new JSONArray(thumbs);
                if (all_thumb_jsons.length() > 0) {
                    for (int i = 0; i < all_thumb_jsons.length(); i++) {
                        list.add(all_thumb_jsons.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageAdapter = new ImageAdapter(list);
            try {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int windowWidth = metric.widthPixels;
                int windowHeight = metric.heightPixels;
                // The window size is passed to the adapter so it can size the screenshot images.
                imageAdapter.setImageSize(windowWidth,windowHeight);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            screenshotList.setAdapter(imageAdapter);

            // Lays the screenshots out horizontally. CustomSnapHelper snaps scrolling to items.
            screenshotList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            CustomSnapHelper shanpHelper = new CustomSnapHelper();
            shanpHelper.attachToRecyclerView(screenshotList);

            screenshotList.addOnItemTouchListener(new RecyclerViewClickListener(this, screenshotList, new RecyclerViewClickListener.ItemClickCallback() {

                @Override
                public void onItemClick(View view, final int position) {
                    // ClickGuard filters rapid repeat taps. A tap opens the screenshot viewer with
                    // the product map and the tapped index.
                    if (ClickGuard.isValidClick()) {
                        Intent intent = new Intent(DetailActivity.this, V2ScreenshotActivity.class);
                        intent.putExtra("extra.product.detail",getProductMap(DetailActivity.this));
                        intent.putExtra("extra.screenshot.id",position);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, final int position) {
                }
            }));
		}
	}

	/**
	 * Ignores broadcasts for other packages, or any that arrive before the detail has loaded. For
	 * this app it marks the product installed, switches the button to open and updates session
	 * bookkeeping. It then removes the pending-install entry, the download record and the APK.
	 */
	public void onPackageAdded(String packageName, boolean replacing) {
		if (productMap == null) {
			return;
		}
		if (!((String) productMap.get("packagename")).equals(packageName)) {
			return;
		}

		installed = true;
		productMap.put("downloadStatus", 3);
		productMap.put("app_status", "installed");
		downButton.setState(3);
		downButton.setButtonText(getString(R.string.open));

		session.addInstalledApp(packageName);

		// An update lowers the session upgrade count by one and drops the stored upgrade record.
		if(replacing) {
			session.setUpgradeCount(session.getUpgradeCount() - 1);
			AppInstallRecords.removeUpgradeRecord(this, packageName);
		} else {
			session.addInstalledApp(packageName);
		}
		Logger.logInfo("换断网下载","安装完成后进行删除安装包");
		session.getPendingInstalls().remove(packageName);
		// deleteInstalledApk removes the file at the fixed download path, and removeDownloadedApk
		// removes the file at the path stored in the record.
		deleteInstalledApk(packageName);
		removeDownloadedApk(packageName);



	}

	/**
	 * Ignores other packages. For this app it reverts to the uninstalled start state.
	 */
	public void onPackageRemoved(String packageName) {
		if (productMap == null) {
			return;
		}
		if (!((String) productMap.get("packagename")).equals(packageName)) {
			return;
		}

		installed = false;
		productMap.put("downloadStatus", 0);
		productMap.put("app_status", "uninstalled");
		downButton.setState(0);
		downButton.setStart();
	}

	/**
	 * Acts only if the package appears in the session's installed list, and repeats for each
	 * matching entry. Each pass deletes the first DAO record with that package name and the file
	 * at the fixed path.
	 */
	public final void deleteInstalledApk(String packageName){

		String APKName = packageName;
        Logger.logInfo("安装回调", "APKName=" + APKName);
		ArrayList<String> list = session.getInstalledApps();
		Logger.logInfo("安装回调", "安装完成后获取安装的所有应用" + session.getInstalledApps());
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
				File.separator + "jx" + File.separator + "market" + File.separator;
	    String filePath = dirPath + APKName+".apk";
        Logger.logInfo("安装回调", "APKPath=" + filePath);

        if (list != null) {
			for (String pkgName : list) {
				if (APKName.equals(pkgName)) {
                    DownloadInfoDao mDownloadInfoDao = new DownloadInfoDao(DetailActivity.this);
                    List<FileInfo> readInfoList = new ArrayList<>();
                    readInfoList = mDownloadInfoDao.queryAll();
					Logger.logInfo("安装回调", "readInfoList=" + readInfoList);
					if (readInfoList != null) {
						for (FileInfo info : readInfoList) {
							String packageName2 = info.getPackageName();
							if (APKName.equals(packageName2)) {
								Logger.logInfo("安装回调", "删除数据库中记录");
								mDownloadInfoDao.delete(info.getId());
								break;
							}
						}
					}
					File file = new File(filePath);
					if (file.exists()) {
						Logger.logInfo("安装回调", "file=" + file);
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes the first DAO record for the package and the APK at the path stored in that record,
	 * then stops.
	 */
	public final void removeDownloadedApk(String packageName) {
		// Remove from download database
		if (downloadDao != null) {
			List<FileInfo> readInfoList = downloadDao.queryAll();
			for (FileInfo info : readInfoList) {
				String packageName2 = info.getPackageName();
				if (packageName.equals(packageName2)) {
					Logger.logInfo("zt", "removeAddApk fileInfo=" + info.toString());
					downloadDao.delete(info.getId());
					String filePath = info.getFilePath();
					// Remove associated APK file
					File apkFile = new File(filePath);
					if (apkFile.exists()) {
						Logger.logInfo("zt", "removeAddApk filePath=" + filePath);
						apkFile.delete();
					}
					break;
				}
			}
		}
	}

    /**
     * When AppItem.isAvilible reports the package missing, HomeRecyclerAdapter.isAppInstalled is
     * checked next. A true result there gives state 3 with the install label; otherwise the button
     * shows the price. When the package is available, an upgrade entry whose pid matches the appid
     * switches the button to upgrade.
     */
    public final void updateButtonFromLocalState() {
        String packageName = (String) productMap.get("packagename");
        boolean productExists = productMap != null && AppItem.isAvilible(this, (String) productMap.get("packagename"));
        if (!productExists) {
            boolean appInstalled = HomeRecyclerAdapter.isAppInstalled(context, packageName);
            if (appInstalled) {
                downButton.setState(3);
                downButton.setButtonText(context.getString(R.string.install));
            } else {
                downButton.setState(0);
                downButton.setCheckPrice(price);
            }
        } else {
            installed = true;
            HashMap<String, UpgradeInfo> need_upgradeMap = AppInstallRecords.getUpgradeInfos(context);

            if (need_upgradeMap != null) {

                Iterator<String> packname = need_upgradeMap.keySet().iterator();
                while (packname.hasNext()) {
                    String pkgName = packname.next();
                    UpgradeInfo info = need_upgradeMap.get(pkgName);
                    if (info != null) {
                        Logger.logDebugMessage("zt", "info：" + info.toString());
                        // The ids are compared as integers, so "012" matches "12". Either string
                        // failing to parse throws, and onDetailLoaded catches it.
                        if (Integer.parseInt(info.pid) == Integer.parseInt((String) productMap.get("appid"))) {
                            downButton.setState(0);
                            downButton.setButtonText(context.getString(R.string.upgrade));
                            installed = false;
                            return;
                        }
                    }


                }
            }
            downButton.setState(3);
            // Both branches of this conditional produce the open label.
            downButton.setButtonText(installed ? context.getString(R.string.open) : getString(R.string.open));
        }
    }

    /**
     * Maps a download record to a button state. Statuses outside 42 to 46 go back to the start
     * state.
     */
    public final void updateButtonByDownloadStatus(FileInfo fileInfo) {
        if(fileInfo == null) return;
        final long total = fileInfo.getSize();
        final long cache = fileInfo.getDownloadLocation();
        // For example, 512 of 2048 bytes gives 0.25 × 100 = 25. The int cast truncates, so 2047 of
        // 2048 gives 99, and a total of 0 gives 0.
        int progress = (int) ((total != 0 ? (float) (cache * 1.0 / total) : 0f) * 100);
        int status = fileInfo.getDownloadStatus();

        Logger.logDebugMessage("ztmarket", "======DownloadStatus.status=" + status+",progress="+progress);
        // Download status: 42 waiting, 43 preparing, 44 downloading, 45 paused, 46 complete
        if (status == 46) {
            Logger.logDebugMessage("ztmarket", "======DownloadStatus.COMPLETE===");
            downButton.setState(3);
            downButton.setButtonText(context.getString(R.string.install));
        } else if (status == 45) {
            downButton.setState(2);
            downButton.setProgress(progress);
            downButton.setResume();
        } else if (status == 44) {
            downButton.setState(1);
            downButton.setProgress(progress);
        } else if (status == 43) {
            downButton.setState(1);
            downButton.setPrepare();
        } else if (status == 42) {
            downButton.setState(1);
            downButton.setWaiting();
        } else {
            downButton.setState(0);
            downButton.setStart();
        }
	}

    /**
     * Builds downloadInfo only on the first call. Later calls keep the first record even if the
     * map differs.
     */
    public final void initDownloadInfo(HashMap<String, Object> param) {
        if (downloadInfo == null && param != null) {
            downloadInfo = new DownloadInfo();
			// appid and size must be numeric strings, since parseInt throws otherwise.
			downloadInfo.id=Integer.parseInt((String) param.get("appid"));
            downloadInfo.mDownloadUrl = (String) param.get("download_url");
            downloadInfo.mTotalSize = Integer.parseInt((String) param.get("size"));
			downloadInfo.mVersion=(String) param.get("version_code");
            downloadInfo.mCurrentSize = 0;
            downloadInfo.mProgressNumber = 0;
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+
                    File.separator+"jx"+File.separator+"market"+File.separator;
            // The path comes from productMap's package name, so productMap must be assigned first,
            // as onDetailLoaded does.
            downloadInfo.mFilePath = dirPath + productMap.get("packagename") + ".apk";
            // waiting
            downloadInfo.mStatus = 42;
            downloadInfo.mAppName = (String) param.get("name");
            downloadInfo.mDescrible = (String) param.get("desc");
            downloadInfo.mIconUrl = param.get("icon_url");
            downloadInfo.mPackageName = (String) param.get("packagename");
			downloadInfo.mfileMD5 = (String) param.get("filemd5");

            // Creates the download folder if it is missing, so the download manager has a place to
            // write.
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * The listener runs on every touch event. From API 23 each event goes through a permission
     * request, and only an ACTION_DOWN that passes ClickGuard triggers the download action.
     * Returning true consumes every event, so no click listener on the button fires.
     */
    public final void setupDownloadButton() {
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionRequester request = PermissionRequester.with(DetailActivity.this);
                    request.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    request.request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted, boolean isAll) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && ClickGuard.isValidClick()) {
                                onDownloadClick(DetailActivity.this);
                            }
                        }

                        @Override
                        public void onDenied(List<String> denied, boolean quick) {
                        }
                    });
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && ClickGuard.isValidClick()) {
                        onDownloadClick(DetailActivity.this);
                    }
                }
                return true;
            }
        });
	}

	@Override
	public void onError(int resultCode, int status) {

	}

	@Override
	public boolean isWalletInstalled() {
		// handlePurchaseOrDownload uses this to choose between the Charge purchase check and
		// buyAppV2.
		return PackageUtils.isPackageInstalled(this,"com.jx.wallet");
	}

	/**
	 * Each request id is tested in its own if, so the handlers are independent, and ids with no
	 * branch are ignored.
	 */
	@Override
	public void onSuccess(int requestId, Object obj) {
		// For requests 7 and 17, status "0" starts the download. Any other status opens the
		// account dialog and shows a login toast.
		if(requestId==7 ||requestId==17) {
			HashMap<String, String> param = (HashMap<String, String>) obj;
			if (param!=null) {
				String status = param.get("status");
				if ("0".equals(status)) {
					startDownloadTask();
				} else {
					new V2AccountDialog(this, (String) productMap.get("appid"),(String)productMap.get("name"), (String)productMap.get("price")).show();
					AppUtils.showCustomToast(this, context.getString(R.string.need_login));
				}
			}
		}

		if (requestId == 13) {
			HashMap<String, String> param = (HashMap<String, String>) obj;
			// These defaults apply when the map is null. The phone value "NULL" then fails the
			// check, so the user is sent to the binding screen.
			String status = "0";
			String phone = "NULL";
			if (param!=null) {
				 status = param.get("status");
				 phone = param.get("phone");
			}
			// Continues only for status "0" with a phone that is neither empty nor the literal
			// "NULL".
			if ("0".equals(status)&& !"NULL".equals(phone) && !TextUtils.isEmpty(phone)) {
				handlePurchaseOrDownload();

			} else {
				Intent intent = new Intent(this, V2WeixinOpenActivity.class);
				startActivity(intent);
				AppUtils.showToast(this, context.getString(R.string.please_bind_phone), false);
			}

			// The loading dialog from showLoadingThenRequest is closed after either branch.
			if (loadingDialog!=null) {
				loadingDialog.dismiss();
			}
		}

        // Request 5 carries the detail map that fills the page.
        if(requestId == 5){
			HashMap<String, Object> data = (HashMap<String, Object>)obj;
			if(data != null){
				onDetailLoaded(data);
			}
        }

        // Request 8 shows a toast when the returned appid differs from the one on this page.
        if(requestId == 8){
			HashMap<String, String> param = (HashMap<String, String>) obj;
			if(param != null) {
				String appid = param.get("appid");
				if(!((String) productMap.get("appid")).equals(appid)){
					AppUtils.showToast(this, context.getString(R.string.buy_specific_version), false);
				}
			}
        }


	}

	/**
	 * The order matters. productMap and price are set before bindProductInfo and initDownloadInfo
	 * read them, and the touch listener is attached after downloadInfo exists. The button state is
	 * then taken from the saved download record for this appid, or from updateButtonFromLocalState
	 * when there is none.
	 */
	public final void onDetailLoaded(Object data) {
        HashMap<String, Object> param = (HashMap<String, Object>) data;
		productMap = param;
		if (productMap == null) return;

		price = (String) param.get("price");
        AnalyticsEvents.reportDetail(this,  (String) productMap.get("name"));
		bindProductInfo(param);
		initDownloadInfo(param);
        setupDownloadButton();
        FileInfo myFileInfo = downloadDao.getFileInfo((String) productMap.get("appid"));
        fileInfo = myFileInfo;
		// Uses the record only if its id equals the appid it was looked up by.
		if (fileInfo != null && fileInfo.getId().equals((String) productMap.get("appid"))) {
			final long total = fileInfo.getSize();
			final long cache = fileInfo.getDownloadLocation();
			// Same formula as updateButtonByDownloadStatus. For example, 300 of 1200 bytes gives
			// 25.
			int progress = (int) ((total != 0 ? (float) (cache * 1.0 / total) : 0f) * 100);
			try {
				int status = fileInfo.getDownloadStatus();
				Logger.logDebugMessage("ztmarket", "======initData.status=" + status);
				// Download status: 42 waiting, 43 preparing, 44 downloading, 45 paused, 46 complete
				if (status == 42) {
					downButton.setState(1);
					downButton.setWaiting();
				} else if (status == 43) {
					downButton.setState(1);
					downButton.setPrepare();
				} else if (status == 44) {
					downButton.setState(1);
					downButton.setProgress(progress);

				} else if (status == 45) {
					downButton.setState(2);
					downButton.setProgress(progress);
					downButton.setResume();
				} else if (status == 46) {
					// A finished download checks whether the app is present and whether an upgrade
					// entry matches this appid. With no match, the button is set to open or
					// install depending on installed.
					installed = AppItem.isAvilible(this, (String) productMap.get("packagename"));
					HashMap<String, UpgradeInfo> need_upgradeMap = AppInstallRecords.getUpgradeInfos(context);
					if (need_upgradeMap != null) {
						Iterator<String> packname = need_upgradeMap.keySet().iterator();
						while (packname.hasNext()) {
							String pkgName = packname.next();
							UpgradeInfo info = need_upgradeMap.get(pkgName);
							if (info != null) {
								Logger.logDebugMessage("zt", "info：" + info.toString());
								if (Integer.parseInt(info.pid) == Integer.parseInt((String) productMap.get("appid"))) {
									downButton.setState(0);
									downButton.setButtonText(context.getString(R.string.upgrade));
									installed = false;
									return;
								}
							}
						}
						downButton.setState(3);
						downButton.setButtonText(installed ? context.getString(R.string.open) : getString(R.string.install));
					}
				} else {
					// Any other status shows the price in the start state.
					downButton.setState(0);
					downButton.setCheckPrice(price);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}else {
			try {
				// Exceptions such as a parse failure are printed, and the button keeps its current
				// state.
				updateButtonFromLocalState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

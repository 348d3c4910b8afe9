/*
 * Groups static device helpers: installing a downloaded APK only when its MD5 digest matches an
 * expected one, launching and uninstalling packages, listing installed user apps and APK files on
 * external storage, checking network and storage state, reading memory and storage sizes, and
 * showing toasts. On a digest mismatch the install methods delete the file and broadcast
 * install_fail_action instead of starting the installer. collectLocalApks and buildApkInfo build
 * one flat list of maps in which header entries (place_holder true) come before each folder's APK
 * entries. The toast helpers share one reused Toast and a main-looper handler that cancels it. The
 * log helpers share logTag and the debug flag.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.session.Session;

import app.fileprovider.FileProviderHelper;
import app.market.api.EntityStreamReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

public class AppUtils {
	/**
	 * Tag used by the AppUtils log helpers; they only write when debug is true.
	 */
	public static String logTag;
	/**
	 * Single Toast reused by showToast; created on the first call and kept for later calls.
	 */
	public static Toast toast;
	public static boolean debug;
	/**
	 * Bound to the main looper, so cancelToastTask runs on the UI thread whichever thread posts
	 * it.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Cancels the shared toast; showToast reschedules it on every call, so the toast closes 1.5 s
	 * after the latest call.
	 */
	public static Runnable cancelToastTask = new Runnable() {
		@Override
		public void run() {
			getToast().cancel();
		}
	};
	/**
	 * Last toast shown by showCustomToast, kept so the next call can cancel it before showing a
	 * new one.
	 */
	public static Toast customToast = null;
	
	/**
	 * Returns "" for null data; offset and length must lie inside the array, or the String
	 * constructor throws IndexOutOfBoundsException. UTF-8 is always supported, so the catch branch
	 * is not reached in practice.
	 */
	public static String decodeUtf8Range(byte[] data, int offset, int length) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static void installVerifiedApkChecked(Context context, File file, String expectedMd5,
			String actualMd5, String forbiddenMessage) {
		// A missing file only shows a toast; nothing is deleted or broadcast.
		if (file == null || !file.exists()) {
			showToast(context, context.getString(R.string.jx_nd_003), false);
		} else {
			// If either digest is null, the method does nothing.
			if (expectedMd5 != null && actualMd5 != null) {
				// Upper-casing both digests makes the hex comparison case-insensitive, so "ab12…"
				// matches "AB12…".
				String upperActual = actualMd5.toUpperCase();
				String upperExpected = expectedMd5.toUpperCase();
				if (upperExpected.equals(upperActual)) {
					Intent installIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.putExtra("EXTRA_SOURCE_FROM", "jxmarket");
						FileProviderHelper.setIntentDataAndType(context, installIntent,"application/vnd.android.package-archive",file,true);
					} else {
						installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.putExtra("EXTRA_SOURCE_FROM", "jxmarket");
						installIntent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
					}

					// The flags are added after the data is set, so they apply on both branches.
					installIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
					context.startActivity(installIntent);
				} else {
					// On a mismatch the file is deleted first, so a retry has to download it
					// again; listeners learn of the failure through the install_fail_action
					// broadcast.
					file.delete();
					Intent failIntent = new Intent();
					failIntent.setAction("install_fail_action");
					context.sendBroadcast(failIntent);
				}
			}
		}
	}

	public static void installVerifiedApk(Context context, File file, String expectedMd5, String targetPackageName) {
		if (file == null || !file.exists()) {
			showToast(context, context.getString(R.string.jx_nd_003), false);
		} else {
			// Unlike installVerifiedApkChecked, the digest is computed here from the file by
			// FileDigest.md5Hex; if it or the expected digest is null, the method returns with no
			// toast and no broadcast.
			String actualMd5 = FileDigest.md5Hex(file);
			if (actualMd5 == null || expectedMd5 == null) {
				return;
			}

			if (actualMd5.toUpperCase().equals(expectedMd5.toUpperCase())) {
				Intent installIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.putExtra("EXTRA_SOURCE_FROM", "jxmarket");
					FileProviderHelper.setIntentDataAndType(context, installIntent,"application/vnd.android.package-archive",file,true);
				} else {
					installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.putExtra("EXTRA_SOURCE_FROM", "jxmarket");
					installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				}

				installIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
				context.startActivity(installIntent);
			} else {
				file.delete();
				Intent failIntent = new Intent();
				failIntent.setAction("install_fail_action");
				context.sendBroadcast(failIntent);
			}
		}
	}

	/**
	 * Due once more than 3,600,000 ms (one hour) have passed since the stored time: with a last
	 * update at 10:00:00.000, the result turns true after 11:00:00.000.
	 */
	public static boolean isUpdateDue(Context context) {
		long lastUpdateTime = Session.getInstance(context).getLastUpdateTime();
		long now = System.currentTimeMillis();
		return now - lastUpdateTime > 3600000;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			// Only the active network is checked; its being available does not prove it is
			// connected.
			return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
		}
	}

	public static boolean isOnline(Context context) {
		boolean networkAvailable = isNetworkAvailable(context);
		boolean wifiEnabled = isWifiEnabled(context);
		// The non-short-circuit | calls both helpers. Wi-Fi being switched on counts as online
		// even when no network is active.
		return networkAvailable | wifiEnabled;
	}

	/**
	 * Scans every network the manager reports and returns true at the first one in CONNECTED
	 * state; false when none is connected or the manager is missing.
	 */
	public static boolean isAnyNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Logger.logWarning("jx", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for(int i = 0; i < networkInfos.length; ++i) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reports whether the Wi-Fi radio is switched on, not whether it is connected.
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	public static void showToast(Context context, String message, boolean longDuration) {
		// Removing the pending cancel first means a quick second call is not cut short by the
		// first call's timer.
		handler.removeCallbacks(cancelToastTask);
		if (toast == null) {
			// The duration is fixed when the toast is first created; longDuration on later calls
			// has no effect, because only the view changes.
			toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated anew on each call and set as the toast's view, so the latest message always
		// shows.
		View view = inflater.inflate(R.layout.view_toast, null);
		TextView text = view.findViewById(R.id.toast_msg);
		text.setText(message);
		toast.setView(view);
		// The cancel is posted before show, and closes the toast after 1500 ms even if LENGTH_LONG
		// was chosen.
		handler.postDelayed(cancelToastTask, 1500L);
		toast.show();
	}

	
	/**
	 * Unlike showToast, this builds a fresh Toast on each call, always LENGTH_LONG and centred
	 * vertically, after cancelling the previous one.
	 */
	public static void showCustomToast(Context context, String message){
		if(customToast != null){
			customToast.cancel();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_custom_layout, null);
		TextView textView = view.findViewById(R.id.toast_custom_msg);
		textView.setText(message);
		customToast = new Toast(context);
		customToast.setDuration(Toast.LENGTH_LONG);
		customToast.setView(view);
		customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		customToast.show();
	}
	
	
	public static void launchApp(Context context, String packageName) {
		// A package the application marks as forbidden is not started; a toast is shown instead.
		if (MyApplication.getInstance().isPackageForbidden(packageName)) {
			showToast(context, context.getString(R.string.jx_mk_030), false);
		} else {
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			// Packages with no launcher activity yield a null intent and are skipped with no
			// feedback.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The started app receives this app's own package name under the "packageName"
				// extra.
				intent.putExtra("packageName", context.getPackageName());
				context.startActivity(intent);
			}
		}

	}

	public static void formatTwoStrings(Context context, String... str) {
		if (str != null && str.length == 2) {
			String.format("%s - %s", str[0], str[1]);
		}

	}

	public static void uninstallPackage(Context context, String packageName) {
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageUri);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the system uninstall screen.
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}

	public static void logInfo(String message) {
	}

	public static void logInfoWithThrowable(String msg, Throwable t) {
	}

	public static void logError(String message) {
		if (debug) {
			Log.e(logTag, message);
		}
	}

	public static void logErrorWithThrowable(String msg, Throwable t) {
		if (debug) {
			Log.e(logTag, msg, t);
		}
	}

	public static void logDebug(String msg) {
	}

	public static void logVerbose(String msg) {
		if (debug) {
			Log.v(logTag, msg);
		}
	}

	public static void logWarning(String msg) {
		if (debug) {
			Log.w(logTag, msg);
		}
	}

	public static void logWarningWithThrowable(String msg, Throwable t) {
		if (debug) {
			Log.w(logTag, msg, t);
		}
	}

	public static Toast getToast() {
		return toast;
	}
	
	public static void clearCache(Context context){
		// Only top-level entries are deleted; File.delete fails on a non-empty directory, so such
		// folders and their contents stay.
		File downCache = Environment.getDownloadCacheDirectory();
		File[] downFiles = downCache.listFiles();
		if(downFiles != null){
			for(File downFile:downFiles){
				downFile.delete();
			}
		}
		File cacheDirectory = context.getCacheDir();
		File[] appFiles = cacheDirectory.listFiles();
		if(appFiles != null){
			for(File appFile:appFiles){
				appFile.delete();
			}
		}
	}

	public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
	    byte[] buffer = new byte[8192];
	    int count;
	    // Copies in 8 KB chunks until read returns -1 at end of stream; both streams are closed
	    // afterwards, so the caller must not reuse them.
	    while ((count = in.read(buffer)) > 0) {
	        out.write(buffer, 0, count);
	    }
	    in.close();
	    out.close();
	}

	public static boolean deleteFile(String path)
	{
		File src = new File(path);
		return src.delete();
	}

	public static HttpHost getProxyHost(Context context) {
		HttpHost httpHost = null;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A proxy is only looked up on an available mobile network; Wi-Fi and other types return
		// null.
		if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null) {
                httpHost = new HttpHost(host, port, "http");
            }
        }
		return httpHost;
	}

	public static List<PackageInfo> collectInstalledPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		int flag = 0;
		// From Android R on, GET_META_DATA is requested; earlier versions use no flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			flag = PackageManager.GET_META_DATA;
		}
		List<PackageInfo> installedPackages = pm.getInstalledPackages(flag);
		List<PackageInfo> packageInfos = new ArrayList<>();
		ArrayList<String> packages = new ArrayList<>();

		for(PackageInfo apk : installedPackages) {
				packageInfos.add(apk);
				packages.add(apk.packageName);
		}

		// Besides returning the list, the names of all installed packages are stored in the
		// Session as a side effect.
		Session.getInstance(context).setInstalledPackageNames(packages);
		return packageInfos;
	}

	public static String getDeviceId(Context context) {
		// Reads the "android_id" setting; a null or empty value falls back to
		// DeviceIdProvider.generateId.
		String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
		if(androidId != null && androidId.length() > 0) {
			return androidId;
		} else {
			return DeviceIdProvider.generateId(context);
		}
	}

	public static HashMap<String, Object> buildApkInfo(Context context, File file) {
		PackageManager packageManager = context.getPackageManager();
		String absolutePath = file.getAbsolutePath();
		// Returns null when the package manager cannot parse the archive, and collectLocalApks
		// then skips the file.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
		if(packageInfo == null) {
			return null;
		} else {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// Pointing both source paths at the archive lets getApplicationIcon load the icon from
			// a file that is not installed.
			applicationInfo.sourceDir = absolutePath;
			applicationInfo.publicSourceDir = absolutePath;
			Drawable icon = packageManager.getApplicationIcon(applicationInfo);
			HashMap<String, Object> apkInfo = new HashMap<>();
			// "icon_url" holds the Drawable itself, not a URL; "info" and "desc" both hold the
			// absolute path.
			apkInfo.put("icon_url", icon);
			apkInfo.put("name", file.getName());
			apkInfo.put("info", absolutePath);
			apkInfo.put("desc", file.getAbsolutePath());
			apkInfo.put("pay_category", Integer.valueOf(1));
			// place_holder false marks an APK entry, unlike the true section headers added by
			// collectLocalApks.
			apkInfo.put("place_holder", Boolean.valueOf(false));
			return apkInfo;
		}
	}

	/**
	 * Scans the market, bbs and cloud subfolders in that order, appends an entry for each readable
	 * .apk file, and inserts one header before each folder's entries if that folder yielded any.
	 * Header positions assume target starts empty. Example: 2 market and 3 bbs APKs give [Hm, m1,
	 * m2, Hb, b1, b2, b3]; with 1 cloud APK, c1 is appended, k is 5 and both flags are set, so Hc
	 * goes in at 5 + 2 = 7, before c1.
	 */
	public static void collectLocalApks(Context context, File external_directory, ArrayList<HashMap<String, Object>> target) {
		// number of apks collected so far, without the section headers
		int k = 0;
		// flag1 records that a bbs header was inserted and flag2 that a market header was; each
		// adds one slot to later insert positions.
		boolean flag1 = false;
		boolean flag2 = false;
		File marketDirectory = new File(external_directory, "market");
		if(marketDirectory.exists()) {
			File[] apks = marketDirectory.listFiles();
			if(apks != null && apks.length > 0) {
				for(File market_file : apks) {
					if(!market_file.isDirectory() && market_file.getName().endsWith(".apk")) {
						HashMap<String, Object> apkinfo = buildApkInfo(context, market_file);
						if(apkinfo != null) {
							++k;
							target.add(apkinfo);
						}
					}
				}

				if(k > 0) {
					HashMap<String, Object> map1 = new HashMap<>();
					map1.put("name", context.getString(R.string.jx_mk_015) + "(" + marketDirectory.getAbsolutePath() + ")");
					map1.put("place_holder", Boolean.valueOf(true));
					// The market header goes in at index 0, ahead of the k entries just appended.
					target.add(0, map1);
					flag2 = true;
				}
			}
		}

		File bbsDirectory = new File(external_directory, "bbs");
		if (bbsDirectory.exists()) {
			File[] apks = bbsDirectory.listFiles();
			if (apks != null && apks.length > 0) {
				int n = apks.length;
				// total continues the count from k, so total > k means this folder added at least
				// one APK.
				int total = k;
				for (int index = 0; index < n; ++index) {
					File bbs_file = apks[index];
					if (!bbs_file.isDirectory()) {
						if (bbs_file.getName().endsWith(".apk")) {
							HashMap<String, Object> apkinfo = buildApkInfo(context, bbs_file);
							if (apkinfo != null) {
								++total;
								target.add(apkinfo);
							}
						}
					}
				}
				if (total > k) {
					HashMap<String, Object> map2 = new HashMap<>();
					map2.put("name", context.getString(R.string.jx_mk_013) + "(" + bbsDirectory.getAbsolutePath() + ")");
					map2.put("place_holder", Boolean.TRUE);
					if (flag2) {
						// Skips past the market header, so with k = 2 the bbs header lands at
						// index 3, right after the last market entry.
						++k;
					}
					target.add(k, map2);
					flag1 = true;
				}
				// k again counts APK entries only; headers are added back as an offset when the
				// cloud header is placed.
				k = total;
			}
		}
		File cloudDirectory = new File(external_directory, "cloud");
		if (cloudDirectory.exists()) {
			File[] apks = cloudDirectory.listFiles();
			if (apks != null && apks.length > 0) {
				int n = apks.length;
				int total = k;
				for (int m = 0; m < n; ++m) {
					File cloud_file = apks[m];
					if (!cloud_file.isDirectory()) {
						if (cloud_file.getName().endsWith(".apk")) {
							HashMap<String, Object> apkinfo = buildApkInfo(context, cloud_file);
							if (apkinfo != null) {
								++total;
								target.add(apkinfo);
							}
						}
					}
				}
				if (total > k) {
					HashMap<String, Object> map3 = new HashMap<>();
					map3.put("name", context.getString(R.string.jx_mk_014) + "(" + cloudDirectory.getAbsolutePath() + ")");
					map3.put("place_holder", Boolean.TRUE);
					// Adds one slot per header already inserted: 2 when both exist, 1 when only
					// one does.
					if ((flag2) && (flag1)) {
						k += 2;
					} else if (flag2 | flag1) {
						++k;
					}
					target.add(k, map3);
				}
			}
		}
	}

	public static List<PackageInfo> getUserApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String market = Session.getInstance(context).getMarketPackageName();
		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			flags = PackageManager.GET_META_DATA;
		}
		List userApks = packageManager.getInstalledPackages(flags);
		List<PackageInfo> targetUserApks = new ArrayList();
		for (Iterator packageIterator = userApks.iterator(); packageIterator.hasNext(); ) {
			PackageInfo current = (PackageInfo) packageIterator.next();
			// Bit 0x1 is ApplicationInfo.FLAG_SYSTEM, so only non-system packages pass.
			if (((current.applicationInfo.flags & 0x00000001) == 0x00)) {
				// Also drops the market package read from the Session and nine fixed package
				// names.
				if ((!market.equals(current.packageName))
						&& (!"com.ztapp.mediaplayer".equals(current.packageName))
						&& (!"com.ztapp.videoplayer".equals(current.packageName))
						&& (!"com.jx.childlike".equals(current.packageName))
						&& (!"com.jx.wallet".equals(current.packageName))
						&& (!"com.zmapp.chat".equals(current.packageName))
						&& (!"com.jx.inputmethod.pinyin".equals(current.packageName))
						&& (!"com.zmapp.plugin.addfriend".equals(current.packageName))
						&& (!"com.ztapp.themestore".equals(current.packageName))
						&& (!"com.jx.launcher".equals(current.packageName))) {
					targetUserApks.add(current);
				}
			}
		}
		return targetUserApks;
	}

	public static InputStream getResponseStream(HttpResponse response) {
		HttpEntity httpEntity;
		// A response with no entity yields null.
		if ((httpEntity = response.getEntity()) == null)
			return null;
		try {
			return EntityStreamReader.getInputStream(httpEntity);
		} catch (IllegalStateException ile) {
			// Both exception types end with a null return, the same as a missing entity.
			logInfoWithThrowable("getInputStreamResponse meet IllegalStateException", ile);
		} catch (IOException ioe) {
			logInfoWithThrowable("getInputStreamResponse meet IOException", ioe);
		}
		return null;
	}

	/**
	 * Applies the same system-flag test and the same package exclusions as getUserApps.
	 */
	public static List<PackageInfo> getUserAppsFiltered(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String market = Session.getInstance(context).getMarketPackageName();
		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			flags = PackageManager.GET_META_DATA;
		}
		List userApks = packageManager.getInstalledPackages(flags);
		List<PackageInfo> targetUserApks = new ArrayList();
		for (Iterator packageIterator = userApks.iterator(); packageIterator.hasNext(); ) {
			PackageInfo current = (PackageInfo) packageIterator.next();
			if (((current.applicationInfo.flags & 0x00000001) == 0x00)) {
				if ((!market.equals(current.packageName))
						&& (!"com.ztapp.mediaplayer".equals(current.packageName))
						&& (!"com.ztapp.videoplayer".equals(current.packageName))
						&& (!"com.jx.childlike".equals(current.packageName))
						&& (!"com.jx.wallet".equals(current.packageName))
						&& (!"com.zmapp.chat".equals(current.packageName))
						&& (!"com.jx.inputmethod.pinyin".equals(current.packageName))
						&& (!"com.zmapp.plugin.addfriend".equals(current.packageName))
						&& (!"com.ztapp.themestore".equals(current.packageName))
						&& (!"com.jx.launcher".equals(current.packageName))) {
					targetUserApks.add(current);
				}
			}
		}
		return targetUserApks;
	}

	public static String getDataStorageSize(Context context) {
		String rootPath = Environment.getDataDirectory().getPath();
		logInfo("root path is " + rootPath);
		StatFs statFs = new StatFs(rootPath);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		statFs.getAvailableBlocks();
		// Reports the total size of the data partition: for example 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000 bytes before Formatter turns it into text.
		return Formatter.formatFileSize(context, blockCount * blockSize);
	}

	public static ArrayList<HashMap<String, Object>> getExternalApkList(Context context) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; if storage is not mounted, null is
		// returned instead of an empty list.
		if("mounted".equals(Environment.getExternalStorageState())) {
			File directory = new File(Environment.getExternalStorageDirectory(), "jx");
			ArrayList<HashMap<String, Object>> apkList = new ArrayList<>();
			// Scans the jx folder on external storage; collectLocalApks looks in its market, bbs
			// and cloud subfolders.
			collectLocalApks(context, directory, apkList);
			return apkList;
		} else {
			return null;
		}
	}

	public static String readMemInfo(Context context, String key) {
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 4096);
			String line;
			do {
				line = reader.readLine();
			} while (line != null && !line.contains(key));
			reader.close();
			// values in /proc/meminfo are given in kB
			return Formatter.formatFileSize(context, Integer.valueOf(line.split("\\s+")[1]).intValue() * 1024L);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getTotalMemory(Context context) {
		// Takes the line starting "MemTotal:", e.g. "MemTotal:  3882912 kB" splits into
		// [MemTotal:, 3882912, kB], giving 3882912 * 1024 bytes.
		return readMemInfo(context, "MemTotal");
	}

	public static byte[] toUtf8Bytes(String str) {
		// Null input gives an empty array, the same as a failed encoding.
		if (str == null) {
			return new byte[0];
		}
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fall through to ByteArrayOutputStream approach
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// writeUTF prefixes a two-byte length and writes modified UTF-8, which encodes NUL and
			// supplementary characters differently from standard UTF-8; strings longer than 65535
			// encoded bytes throw and yield an empty array.
			dos.writeUTF(str);
			byte[] raw = baos.toByteArray();
			baos.close();
			dos.close();
			// Drops the two-byte length prefix, so "ab" becomes the 4 bytes [0, 2, 'a', 'b'] minus
			// the first two.
			int len = raw.length - 2;
			byte[] buf = new byte[len];
			System.arraycopy(raw, 2, buf, 0, len);
			return buf;
		} catch (IOException ioe) {
			return new byte[0];
		}
	}

	public static String toUtf8String(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		// Decodes the whole array via decodeUtf8Range; null gives "".
		return decodeUtf8Range(bytes, 0, bytes.length);
	}
}

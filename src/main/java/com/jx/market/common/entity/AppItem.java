/*
 * Mutable record for one app entry in the market, filled either by callers through its public
 * fields or from an installed package by getApkInfo. getApkInfo asks PackageManager for a
 * package's label, icon and version name and copies them into a new instance. isAvilible answers
 * whether a package name is among the installed ones. transferHashMap reduces an item to three
 * keyed values, and toString dumps every field for logs.
 */
package com.jx.market.common.entity;

import com.jx.market.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.device.AppUtils;
import app.device.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppItem {

    /**
     * All fields start as null, 0 or false; nothing here enforces which ones must be set.
     */
    public AppItem() {
    }

    /**
     * 唯一 key，如包名
     */
    public String mKey;

    /**
     * 文件 id
     */
    public String mProductId;

    /**
     * 文件 id
     */
    public long mId;
    /**
     * 应用名称
     */
    public String mTitle;
    /**
     * 应用信息
     */
    public String mInfo;
    /**
     * 应用信息2
     */
    public String mInfo2;
    /**
     * 应用名称，比如 QQ等
     */
    public String mAppName;
    /**
     * 应用包名
     */
    public String mPackageName;

    /**
     * 下载连接
     */
    public String mDownloadUrl;
    /**
     * 图标连接或者 android.graphics.drawable.Drawable
     */
    public Object mIcon;

    /**
     * 保存自定义的数据
     */
    public Object mData;

    /**
     * 本地已安装的版本号
     */
    public String mCurrentVersion;

    /**
     * 当前本地版本的显示信息
     */
    public String mCurrentVersionString;

    /**
     * 可更新版本
     */
    public String mNewVersion;
    /**
     * 可更新版本信息
     */
    public String mNewVersionString;

    public String mFilePath;

    public String    mfileMD5;

    /**
     * 显示排列权重
     */
    public int mWeight;

    /**
     * 安装或者下载的进度等
     */
    public int mProgress;

    /**
     * UI 显示层次
     */
    public int mViewType;

    /**
     * 此APK文件是否是新文件
     */
    public boolean mIsUpdate;

    /**
     * Plain int with no codes defined in this class; it stays 0 until a caller assigns it.
     */
    public int mStatus;

    public String    mSize;

    /**
     * The argument goes straight to PackageManager.getPackageInfo, which resolves an installed
     * package by its package name; if none matches, the error is logged and null is returned, so
     * callers must check for null. Only mIcon, mAppName, both version fields, mKey and
     * mPackageName are filled; the rest keep their defaults.
     */
    public static AppItem getApkInfo(Context context, String apkpath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(apkpath, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logErrorWithThrowable("getApkInfo NameNotFoundException for " + apkpath, e);
            return null;
        }
        AppItem appItem = new AppItem();
        Drawable apkicon = null;
        try {
            // loadIcon throws an OutOfMemoryError if unable to allocate resources for the icon Drawable
            apkicon = packageInfo.applicationInfo.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            AppUtils.logWarning("OutOfMemoryError when loading icon drawables from installed apps.");
        }
        // If icon loading ran out of memory the item keeps a null icon instead of failing, so UI
        // code reading mIcon must handle null.
        appItem.mIcon = apkicon;

        // loadLabel may return any CharSequence type, so the label is converted to a String
        // here.
        appItem.mAppName = packageInfo.applicationInfo.loadLabel(pm).toString();
        appItem.mCurrentVersion = packageInfo.versionName;
        // formatted version string resource
        appItem.mCurrentVersionString = context.getString(R.string.current_version_format, appItem.mCurrentVersion);
        // mKey and mPackageName get the same package name, so anything keyed by mKey matches by
        // package.
        appItem.mKey = appItem.mPackageName = packageInfo.packageName;

        return appItem;
    }

    /**
     * Fetches the full installed-package list on every call and does an exact, case-sensitive
     * match on package names, so the cost grows with the number of installed apps. From API level
     * R the query passes GET_META_DATA, below it no flags; only the names are used either way.
     */
    public static boolean isAvilible(Context context,String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        }else{
            packageInfoList = packageManager.getInstalledPackages(0);
        }

        List<String> pName = new ArrayList<String>();
        for (int i = 0; i < packageInfoList.size(); i++) {
            pName.add(packageInfoList.get(i).packageName);
        }
        return pName.contains(packageName);
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "mId=" + mId +
                ", mKey='" + mKey + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mInfo='" + mInfo + '\'' +
                ", mInfo2='" + mInfo2 + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mIcon=" + mIcon +
                ", mData=" + mData +
                ", mCurrentVersion='" + mCurrentVersion + '\'' +
                ", mCurrentVersionString='" + mCurrentVersionString + '\'' +
                ", mNewVersion='" + mNewVersion + '\'' +
                ", mNewVersionString='" + mNewVersionString + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mWeight=" + mWeight +
                ", mProgress=" + mProgress +
                ", mViewType=" + mViewType +
                ", mIsUpdate=" + mIsUpdate +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mStatus=" + mStatus +
                ", mfileMD5='" + mfileMD5 + '\'' +
                '}';
    }

    /**
     * Keys are appid, packagename and name, taken from mProductId, mPackageName and mAppName;
     * unset fields go in as null values, which HashMap allows. The map is logged before it is
     * returned.
     */
    public HashMap<String,Object> transferHashMap(){
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("appid", mProductId);
        hashMap.put("packagename",mPackageName);
        hashMap.put("name",mAppName);
        Logger.logInfo("换断网下载","hashMap="+hashMap);
        return hashMap;
    }

}

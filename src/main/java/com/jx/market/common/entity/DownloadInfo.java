/*
 * Mutable holder for one download or install task: app identity, the APK path and URL, byte counts
 * and progress in both numeric and display form; toString prints every field for logging.
 */
package com.jx.market.common.entity;

public class DownloadInfo {

    public long id;
    //版本号
    public String mVersion;
    //应用名称
    public String mAppName;
    public String    mPackageName;
    //下载状态and 安装状态
    public int    mStatus;
    /**
     * 格式化后给界面显示的
     */
    public String    mProgress;
    /**
     * 下载进度or安装进度
     */
    public int    mProgressNumber;
    /**
     * No method here derives mProgressNumber or mProgress from mTotalSize and mCurrentSize;
     * whoever updates the sizes must update the progress fields too.
     */
    public long    mTotalSize;
    public long    mCurrentSize;
    public int    mProgressLevel;
    /**
     * 对应apk文件的保存位置
     */
    public String    mFilePath;
    /**
     * 应用对应的icon的URL
     */
    public Object    mIconUrl;
    /**
     * 下载链接
     */
    public String    mDownloadUrl;
    public String    mDescrible;

    public String    mfileMD5;

    /**
     * mIconUrl is typed Object, so it prints through that object's own toString.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", mVersion='" + mVersion + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mStatus=" + mStatus +
                ", mProgress='" + mProgress + '\'' +
                ", mProgressNumber=" + mProgressNumber +
                ", mTotalSize=" + mTotalSize +
                ", mCurrentSize=" + mCurrentSize +
                ", mProgressLevel=" + mProgressLevel +
                ", mFilePath='" + mFilePath + '\'' +
                ", mIconUrl=" + mIconUrl +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mDescrible='" + mDescrible + '\'' +
                ", mfileMD5='" + mfileMD5 + '\'' +
                '}';
    }

}

/*
 * Stand-in for the download library com.yaoxiaowen.download, which no registry serves: one
 * download's record (see DownloadController). Statuses: 42 wait, 43 prepare, 44 downloading,
 * 45 paused, 46 complete, 47 failed.
 */
package com.yaoxiaowen.download;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String id;
    private String downloadUrl;
    private String filePath;
    private long size;
    private long downloadLocation;
    private int downloadStatus;
    private String packageName;
    private String version;
    private String appName;
    private String fileMD5;

    public FileInfo() {
    }

    public FileInfo(String id, String downloadUrl, String filePath, long size, long downloadLocation,
                    int downloadStatus, String packageName, String version, String appName, String fileMD5) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.size = size;
        this.downloadLocation = downloadLocation;
        this.downloadStatus = downloadStatus;
        this.packageName = packageName;
        this.version = version;
        this.appName = appName;
        this.fileMD5 = fileMD5;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDownloadLocation() { return downloadLocation; }
    public void setDownloadLocation(long downloadLocation) { this.downloadLocation = downloadLocation; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getFileMD5() { return fileMD5; }
    public void setFileMD5(String fileMD5) { this.fileMD5 = fileMD5; }

    @Override
    public String toString() {
        return "FileInfo{id=" + id + ", status=" + downloadStatus + ", location=" + downloadLocation
                + "/" + size + ", package=" + packageName + ", file=" + filePath + "}";
    }
}

/*
 * A plain data holder for one update record: each setter stores its value as given and each getter
 * returns it, with no checks, so the numbers stay 0 and the strings null until something sets
 * them.
 */
package com.jx.market.common.entity;

/**
 * A newer version of the market app itself, as checkNewVersion reports it.
 */
public class UpdateInfo {
    private int updageLevel;
    private int versionCode;
    private String versionName;
    private String description;
    /**
     * The download address is kept exactly as set; nothing here checks its form or that it is
     * present.
     */
    private String apkUrl;

    public int getUpdageLevel() {
        return updageLevel;
    }

    public void setUpdageLevel(int updageLevel) {
        this.updageLevel = updageLevel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}

/*
 * Describes one newer version found by a check: its code and name, the text shown to the user,
 * where to download the APK, and whether the update is forced. It is Serializable so it can travel
 * in an Intent extra between the dialog and the download service.
 */
package com.jxsoft.update.bean;

import java.io.Serializable;

/**
 * A newer version of the market app.
 */
public class Update implements Serializable {
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String apkUrl;
    /**
     * When true, the update dialog hides its "not now" button.
     */
    private boolean force;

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

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /** A forced update may not be skipped: failing to install it closes the app. */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}

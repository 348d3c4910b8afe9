/*
 * Holds one available app upgrade and turns it into ContentValues keyed by column names, ready for
 * a database insert or update.
 */
package com.jx.market.common.entity;

import android.content.ContentValues;

public class UpgradeInfo {

    public String  name;

    public String pid;

    public String versionName;

    public int versionCode;

    public String pkgName;

    public int update;

    public String download_url;

    public String icon_url;

    public int size;

    public String filemd5;

    /**
     * Builds a new ContentValues on each call with one p_-prefixed key per field; null strings are
     * stored as nulls, and update goes under p_update_ingore.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("p_id", pid);
        values.put("p_new_version_name", versionName);
        values.put("p_new_version_code", versionCode);
        values.put("p_package_name", pkgName);
        values.put("p_update_ingore", update);
        values.put("p_download_url", download_url);
        values.put("p_icon_url", icon_url);
        values.put("p_size", size);
        values.put("p_name", name);
        values.put("p_file_md5", filemd5);
        return values;

    }

    /**
     * Omits filemd5, although getContentValues does include it.
     */
    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", pkgName='" + pkgName + '\'' +
                ", update=" + update +
                ", download_url='" + download_url + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", size=" + size +
                '}';
    }
}

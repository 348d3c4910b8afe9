/*
 * Stand-in for the download library's record store (see com.yaoxiaowen.download.DownloadController):
 * one SQLite row per app id.
 */
package com.yaoxiaowen.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yaoxiaowen.download.FileInfo;

import java.util.ArrayList;

public class DownloadInfoDao {
    private static final String TABLE = "download_info";
    private static Helper helper;
    private static Context helperContext;
    private final SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "download_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, download_url TEXT, file_path TEXT, "
                    + "size INTEGER, download_location INTEGER, download_status INTEGER, package_name TEXT, "
                    + "version TEXT, app_name TEXT, file_md5 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DownloadInfoDao(Context context) {
        synchronized (DownloadInfoDao.class) {
            if (helper == null || helperContext != context.getApplicationContext()) {
                helperContext = context.getApplicationContext();
                helper = new Helper(helperContext);
            }
        }
        db = helper.getWritableDatabase();
    }

    /** Inserts the record, or replaces the one with its id. */
    public synchronized void update(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("download_url", info.getDownloadUrl());
        values.put("file_path", info.getFilePath());
        values.put("size", info.getSize());
        values.put("download_location", info.getDownloadLocation());
        values.put("download_status", info.getDownloadStatus());
        values.put("package_name", info.getPackageName());
        values.put("version", info.getVersion());
        values.put("app_name", info.getAppName());
        values.put("file_md5", info.getFileMD5());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized ArrayList<FileInfo> queryAll() {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        try (Cursor c = db.query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) list.add(read(c));
        }
        return list;
    }

    /** The record of this app id, null when there is none. */
    public synchronized FileInfo getFileInfo(String id) {
        try (Cursor c = db.query(TABLE, null, "id = ?", new String[]{id}, null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public synchronized void delete(String id) {
        db.delete(TABLE, "id = ?", new String[]{id});
    }

    private static FileInfo read(Cursor c) {
        return new FileInfo(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4),
                c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
    }
}

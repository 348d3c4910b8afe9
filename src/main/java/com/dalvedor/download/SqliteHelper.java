/*
 * Opens the download_db SQLite database at version 1 and, when it is first created, builds a
 * single download table whose name, state and total size columns match the fields of
 * DownloadModel.
 */
package com.dalvedor.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * 数据库的名字
	 */
	private static final String DN_NAME = "download_db";
	/**
	 * 数据库的版本
	 */
	private static final int DN_VERSION = 1;

	public SqliteHelper(Context context) {
		super(context, DN_NAME, null, DN_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 数据库表属性 */
		StringBuilder _builder = new StringBuilder();
		/** 拼接数据库信息 */
		_builder.append("create table if not exists download (");
		// The autoincrement key gives each row its own id; the other columns have no uniqueness
		// constraint, so rows with the same name are allowed.
		_builder.append("_id integer primary key autoincrement");// 唯一标识符
		_builder.append(", ");
		_builder.append("download_name text");// 下载名称
		_builder.append(", ");
		_builder.append("download_state integer");// 下载状态
		_builder.append(", ");
		// Total size is stored as text, matching the String field in DownloadModel.
		_builder.append("download_totalsize text");// 下载总量
		_builder.append(")");
		/** 创建表 */
		db.execSQL(_builder.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

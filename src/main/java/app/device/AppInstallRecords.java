/*
 * Keeps the market's list of upgradable installed apps in a SQLite table with one row per package
 * name, behind a helper shared through static fields. saveUpgradeList wipes and refills the table
 * in one transaction. getUpgradeInfos reads it back into a map keyed by package, and
 * removeUpgradeRecord drops single packages. Every database call goes through db(), so callers may
 * pass any context. Search history lives in shared preferences, not in this database.
 */
package app.device;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jx.market.common.entity.UpgradeInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The stored list of installed apps that the market has newer versions of, as the last upgrade
 * check returned it (table "upgrade", columns as in UpgradeInfo.getContentValues).
 */
public class AppInstallRecords {
    private static final String TABLE = "upgrade";
    private static Helper helper;

    /**
     * Schema version 1 creates the table on first open; p_package_name is the primary key, so the
     * table holds at most one row per package.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "market_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (p_package_name TEXT PRIMARY KEY, p_id TEXT, "
                    + "p_new_version_name TEXT, p_new_version_code INTEGER, p_update_ingore INTEGER, "
                    + "p_download_url TEXT, p_icon_url TEXT, p_size INTEGER, p_name TEXT, p_file_md5 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Context helperContext;

    /**
     * Reuses the helper while calls bring the same application context and builds a new one when
     * it differs; synchronized so two threads cannot both create it.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** Replaces the stored list with this one; returns how many upgrades it holds. */
    public static int saveUpgradeList(Context context, List<UpgradeInfo> list) {
        SQLiteDatabase db = db(context);
        // The delete and the inserts share one transaction: if an insert throws, endTransaction
        // without success rolls back and the old list stays.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (UpgradeInfo info : list) {
                // A later entry for the same package replaces an earlier one, so the count can
                // exceed the rows stored: two entries for one package return 2 and leave 1 row.
                db.insertWithOnConflict(TABLE, null, info.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return list.size();
    }

    /** The stored upgrades by package name. */
    public static HashMap<String, UpgradeInfo> getUpgradeInfos(Context context) {
        HashMap<String, UpgradeInfo> map = new HashMap<String, UpgradeInfo>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor c = db(context).query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                UpgradeInfo info = new UpgradeInfo();
                info.pkgName = c.getString(c.getColumnIndexOrThrow("p_package_name"));
                info.pid = c.getString(c.getColumnIndexOrThrow("p_id"));
                info.versionName = c.getString(c.getColumnIndexOrThrow("p_new_version_name"));
                info.versionCode = c.getInt(c.getColumnIndexOrThrow("p_new_version_code"));
                info.update = c.getInt(c.getColumnIndexOrThrow("p_update_ingore"));
                info.download_url = c.getString(c.getColumnIndexOrThrow("p_download_url"));
                info.icon_url = c.getString(c.getColumnIndexOrThrow("p_icon_url"));
                info.size = c.getInt(c.getColumnIndexOrThrow("p_size"));
                info.name = c.getString(c.getColumnIndexOrThrow("p_name"));
                info.filemd5 = c.getString(c.getColumnIndexOrThrow("p_file_md5"));
                // Keyed by the primary key, so no two rows collide in the map; an empty table
                // gives an empty map.
                map.put(info.pkgName, info);
            }
        }
        return map;
    }

    /** Forgets the upgrade of this package (it was installed, replaced or removed). */
    public static void removeUpgradeRecord(Context context, String packageName) {
        db(context).delete(TABLE, "p_package_name = ?", new String[]{packageName});
    }

    /** Forgets the searches typed in the search dialog. */
    public static void clearSearchHistory(Context context) {
        context.getSharedPreferences("com.jx.market.prefs", Context.MODE_PRIVATE).edit().remove("search_history").apply();
    }
}

/*
 * Stores and reads download records in the SQLite table "download", where download_name is the key
 * used by every lookup, delete and update. A shared instance and helper are created together on
 * first use. Each method then opens a database from the helper, runs one query or change, and
 * closes both cursor and database before returning.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvedor.download.DownloadModel;
import com.dalvedor.download.SqliteHelper;

import java.util.ArrayList;

public class DownloadDao{
    public static DownloadDao instance;
    public static SqliteHelper dbHelper;

    /**
     * Synchronized so that concurrent first calls build only one helper; only the first context is
     * kept, and later ones are ignored.
     */
    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            dbHelper = new SqliteHelper(context);
            instance = new DownloadDao();
        }
        return instance;
    }

    //获得所有数据库中的数据
    public ArrayList<DownloadModel> queryAll() {
        ArrayList<DownloadModel> result = new ArrayList<DownloadModel>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("download", null, null, null, null, null, null);
        // The loop moves to each position itself, so an empty table gives zero iterations and an
        // empty list.
        cursor.moveToFirst();
        int length = cursor.getCount();
        for (int i = 0; i < length; i++) {
            cursor.moveToPosition(i);
            DownloadModel temp = new DownloadModel();
            temp.setDOWNLOAD_NAME(cursor.getString(cursor.getColumnIndex("download_name")));
            temp.setDOWNLOAD_STATE(cursor.getInt(cursor.getColumnIndex("download_state")));
            temp.setDOWNLOAD_TOTALSIZE(cursor.getString(cursor.getColumnIndex("download_totalsize")));
            result.add(temp);
        }
        cursor.close();
        db.close();
        return result;
    }

    //按 名字查找 相应DB中的记录
    public DownloadModel queryByName(String name) {
        ArrayList<DownloadModel> result = new ArrayList<DownloadModel>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every matching row is built, but only the first is returned, or null when none matches.
        Cursor cursor = db.query("download", null, "download_name=?", new String[]{name}, null, null, null);
        cursor.moveToFirst();
        int length = cursor.getCount();
        for (int i = 0; i < length; i++) {
            cursor.moveToPosition(i);
            DownloadModel temp = new DownloadModel();
            temp.setDOWNLOAD_NAME(cursor.getString(cursor.getColumnIndex("download_name")));
            temp.setDOWNLOAD_STATE(cursor.getInt(cursor.getColumnIndex("download_state")));
            temp.setDOWNLOAD_TOTALSIZE(cursor.getString(cursor.getColumnIndex("download_totalsize")));
            result.add(temp);
        }
        cursor.close();
        db.close();
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    //按 名字删除 相应DB中的记录
    public int delete(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The url argument is matched against download_name; the returned count is 0 when no row
        // matched.
        int rows = db.delete("download", "download_name=?", new String[]{url});
        db.close();
        return rows;
    }

    //添加 数据库  记录或更新 记录
    public void saveOrUpdate(String name, int state, String totalSize) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("download", null, "download_name=?", new String[]{name}, null, null, null);
        cursor.moveToFirst();
        int length = cursor.getCount();
        // Only the row count is needed, so the cursor is closed before the write.
        cursor.close();
        // An existing row gets only its state changed, so totalSize is ignored here; e.g.
        // saveOrUpdate(x, 2, "0") on a stored row keeps its old total size.
        if (length > 0) {
            ContentValues cv = new ContentValues();
            cv.put("download_state", state);
            db.update("download", cv, "download_name=?", new String[]{name});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("download_name", name);
            cv.put("download_totalsize", totalSize);
            cv.put("download_state", state);
            db.insert("download", null, cv);
        }
        db.close();
    }

}

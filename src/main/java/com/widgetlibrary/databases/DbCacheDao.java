/*
 * Stores string values under string keys in one SQLite table, behind the DbInterface operations.
 * getInstance hands out one shared object per application context, and its private helper creates
 * the table when the database is first opened. On a version change the helper drops and recreates
 * the table, so all stored values are lost then. Every public operation is synchronized on the
 * shared instance and catches every exception, printing it, so callers see a failure only as a
 * missing effect or a null search result.
 */
package com.widgetlibrary.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.widgetlibrary.interfaces.DbInterface;

/**
 * 键值缓存（用户信息、配置、搜索历史、列表首页缓存），存于SQLite表 cache_table
 */
public class DbCacheDao implements DbInterface {

    private static final String TABLE = "cache_table";
    private static final String KEY = "cache_key";
    private static final String VALUE = "cache_value";

    private static DbCacheDao dbDao;
    private Context mContext;
    private DbCacheHelp dbHelp;

    /**
     * 每个Application一个实例
     */
    public static synchronized DbCacheDao getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance is built when none exists or when the application context differs from
        // the stored one, replacing the earlier instance and its helper.
        if (dbDao == null || dbDao.mContext != app) {
            dbDao = new DbCacheDao(app);
        }
        return dbDao;
    }

    private DbCacheDao(Context context) {
        this.mContext = context;
        dbHelp = new DbCacheHelp(context);
    }

    /**
     * 同一个key只保留一行，已有时替换
     */
    @Override
    public synchronized void insertValue(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY, key);
            values.put(VALUE, value);
            // CONFLICT_REPLACE relies on the unique constraint on the key column: inserting a key
            // that already exists deletes the old row and adds a new one.
            dbHelp.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteValue(String key) {
        try {
            dbHelp.getWritableDatabase().delete(TABLE, KEY + "=?", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有这一行时插入
     */
    @Override
    public synchronized void updateValue(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            int rows = dbHelp.getWritableDatabase().update(TABLE, values, KEY + "=?", new String[]{key});
            // Zero updated rows means the key has no row yet, so the value is inserted instead;
            // the nested call re-enters the same monitor, which Java allows.
            if (rows == 0) {
                insertValue(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 保存的值，没有时为null
     */
    @Override
    public synchronized String searchValue(String key) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = dbHelp.getWritableDatabase().query(TABLE, new String[]{VALUE}, KEY + "=?",
                    new String[]{key}, null, null, null);
            // For an empty result moveToFirst returns false and value stays null; because the key
            // column is unique, at most one row can match.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    private static class DbCacheHelp extends SQLiteOpenHelper {

        DbCacheHelp(Context context) {
            super(context, "widget_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sql) {
            sql.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, "
                    + KEY + " text unique, " + VALUE + " text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) {
            // Upgrading discards every cached row rather than migrating it.
            sql.execSQL("drop table if exists " + TABLE);
            onCreate(sql);
        }
    }
}

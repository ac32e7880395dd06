/*
 * Stores and queries download records in one SQLite table through a shared instance whose helper
 * comes from DbDownloadHelp. Every method is synchronized on the instance. Each one opens the
 * writable database, runs one insert, update, delete or query against download_data_table using
 * DbValue column names, and closes the database again. Rows are matched by download_key, but
 * inserts never look for an existing key, so one key can sit on several rows. Exceptions are
 * caught and printed, so writes quietly do nothing and reads fall back to an empty string or null.
 */
package com.obdetec.kindling.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.interfaces.DbInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbDownloadDao implements DbInterface
{

    private static DbDownloadDao dbDao ;
    private Context mContext ;
    private DbDownloadHelp dbHelp;

    /**
     * Builds the instance on the first call only; the context given on that call is the one kept,
     * and contexts passed later are ignored.
     */
    public static DbDownloadDao getInstance(Context context)
    {
        if(dbDao==null)
        {
            dbDao = new DbDownloadDao(context) ;
        }
        return dbDao ;
    }

    /**
     * Public, so separate instances can also be made; each still uses the single helper from
     * DbDownloadHelp.getInstance.
     */
    public DbDownloadDao(Context context)
    {
        this.mContext=context ;
        dbHelp=DbDownloadHelp.getInstance(mContext) ;
    }

    @Override
    public synchronized void insertValue(String key, String value)
    {
        try
        {
            // If the returned database is not open the method returns without writing; otherwise
            // it closes the database once the insert is done.
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(DbValue.DOWNLOAD_KEY, key);
                values.put(DbValue.DOWNLOAD_VALUE, value);
                // _id is passed as the nullColumnHack column. No lookup precedes the insert, so
                // inserting the same key twice leaves two rows.
                sql.insert(DbValue.DOWNLOAD_DATA_TABLE, DbValue.DOWNLOAD_ID, values);
                sql.close();
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * Adds a row that starts as RUNNING, with the key written into download_url as well, so
     * searchValue returns the key itself. Example: insertValue("k", icon, name) then
     * searchValue("k") gives "k".
     */
    public synchronized void insertValue(String key,String iconUrl,String gameName)
    {
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(DbValue.DOWNLOAD_KEY, key);
                values.put(DbValue.DOWNLOAD_URL, key);
                values.put(DbValue.DOWNLOAD_GAME_ICON_URL, iconUrl);
                values.put(DbValue.DOWNLOAD_GAME_NAME, gameName);
                values.put(DbValue.DOWNLOADING_FILE, DbValue.RUNNING);
                sql.insert(DbValue.DOWNLOAD_DATA_TABLE, DbValue.DOWNLOAD_ID, values);
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets downloading_file on every row whose download_key equals key; putting key back into
     * download_key leaves it as it was. With no matching row nothing changes and no row is
     * created.
     */
    public synchronized void updateDownloadStatus(String key,String downstatus)
    {
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(DbValue.DOWNLOAD_KEY, key);
                values.put(DbValue.DOWNLOADING_FILE, downstatus);
                sql.update(DbValue.DOWNLOAD_DATA_TABLE, values, DbValue.DOWNLOAD_KEY + "=?", new String[]{key});
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Removes every row with this key, including duplicates left by repeated inserts.
     */
    @Override
    public synchronized void deleteValue(String key)
    {
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                sql.delete(DbValue.DOWNLOAD_DATA_TABLE, DbValue.DOWNLOAD_KEY + "=?", new String[]{key});
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces download_value on all rows matching key; it never inserts, so an unknown key
     * changes nothing.
     */
    @Override
    public synchronized void updateValue(String key, String value)
    {
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(DbValue.DOWNLOAD_KEY, key);
                values.put(DbValue.DOWNLOAD_VALUE, value);
                sql.update(DbValue.DOWNLOAD_DATA_TABLE, values, DbValue.DOWNLOAD_KEY + "=?", new String[]{key});
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Returns download_url of the first matching row, or an empty string when nothing matches or
     * the query throws. Only the three-argument insertValue fills that column.
     */
    @Override
    public synchronized String searchValue(String key)
    {
        String url = "" ;
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                Cursor cursor = sql.query(DbValue.DOWNLOAD_DATA_TABLE, new String[]{DbValue.DOWNLOAD_URL},
                        " " + DbValue.DOWNLOAD_KEY + "=?", new String[]{key}, null, null, null);
                if(cursor!=null&&cursor.getCount()>0)
                {
                    if(cursor.moveToFirst())
                    {
                        url=cursor.getString(cursor.getColumnIndex(DbValue.DOWNLOAD_URL));
                    }
                }
                cursor.close();
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns downloading_file of the first matching row, such as RUNNING, or an empty string when
     * nothing matches or an exception occurs.
     */
    public synchronized String searchDownloadStatus(String key)
    {
        String status="" ;
        try
        {
            SQLiteDatabase sql = dbHelp.getWritableDatabase();
            if(sql.isOpen())
            {
                Cursor cursor = sql.query(DbValue.DOWNLOAD_DATA_TABLE, new String[]{DbValue.DOWNLOADING_FILE},
                        " " + DbValue.DOWNLOAD_KEY + "=?", new String[]{key}, null, null, null);
                if(cursor!=null&&cursor.getCount()>0)
                {
                    if(cursor.moveToFirst())
                    {
                        status=cursor.getString(cursor.getColumnIndex(DbValue.DOWNLOADING_FILE));
                    }
                }
                cursor.close();
                sql.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Builds one map per row with the keys downpath (from download_key), icon, gamename and
     * download_status. An empty table gives an empty list, while any exception gives null, so
     * callers must handle both. This method does not check isOpen.
     */
    public synchronized List<Map<String, Object>> searchList()
    {
        try
        {
            List<Map<String, Object>> list = new ArrayList<>();
            SQLiteDatabase sql= dbHelp.getWritableDatabase();
            Cursor cursor = sql.rawQuery("SELECT "+ DbValue.DOWNLOAD_KEY+", "+ DbValue.DOWNLOAD_GAME_ICON_URL
                    +", "+ DbValue.DOWNLOAD_GAME_NAME+", "+ DbValue.DOWNLOADING_FILE
                            +" FROM " + DbValue.DOWNLOAD_DATA_TABLE,
                    null);
            if(cursor.getCount()>0)
            {
                while(cursor.moveToNext())
                {
                    Map<String, Object> map = new HashMap<>();
                    // Columns are read by position, so these indexes must follow the order of the
                    // SELECT list above.
                    map.put("downpath", cursor.getString(0));
                    map.put("icon", cursor.getString(1));
                    map.put("gamename", cursor.getString(2));
                    map.put("download_status",cursor.getString(3)) ;
                    list.add(map);
                }
            }
            cursor.close();
            sql.close();
            return list;
        }
        catch (Exception e)
        {
            Tools.getInstance().printLog(e);
            return null;
        }
    }

}

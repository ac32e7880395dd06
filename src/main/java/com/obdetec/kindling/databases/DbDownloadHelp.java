/*
 * Creates and upgrades the SQLite file kindling.db, which holds download_data_table. A single
 * lazily built helper is handed out, and DbDownloadDao opens and closes the database through it
 * for each operation.
 */
package com.obdetec.kindling.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbDownloadHelp extends SQLiteOpenHelper
{
    private static final String NAME = "kindling.db";
    /**
     * Raising this number makes onUpgrade run on devices that hold an older database.
     */
    private static final int VERSION = 2;
    private static DbDownloadHelp dbhelp;

    public static DbDownloadHelp getInstance(Context context)
    {
        if (dbhelp == null)
        {
            dbhelp = new DbDownloadHelp(context, NAME, null, VERSION);
        }
        return dbhelp;
    }

    private DbDownloadHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sql)
    {
        try
        {
            // The column names are written out by hand here and must stay equal to the DbValue
            // constants the DAO queries with.
            sql.execSQL("create table download_data_table (_id integer primary key autoincrement, download_key text," +
                    "download_value text,download_url text,download_game_icon_url text,downloading_file text" +
                    ",download_game_name text)");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion)
    {
        try
        {
            // Any version change drops the table and recreates it empty, so every stored download
            // row is lost.
            sql.execSQL("drop table if exists download_data_table");
            onCreate(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Holds the table and column names shared by the DbDownloadHelp schema and the DbDownloadDao
 * queries, plus the status strings kept in the downloading_file column.
 */
package com.obdetec.kindling.databases;

public class DbValue
{
    public final static String DOWNLOAD_DATA_TABLE = "download_data_table";
    public final static String DOWNLOAD_KEY = "download_key";
    public final static String DOWNLOAD_VALUE = "download_value";
    public final static String DOWNLOAD_ID = "_id";
    public final static String DOWNLOAD_URL = "download_url";
    public final static String DOWNLOAD_GAME_ICON_URL = "download_game_icon_url";
    public final static String DOWNLOAD_GAME_NAME = "download_game_name";
    public final static String DOWNLOADING_FILE = "downloading_file";
    /**
     * Status strings stored in downloading_file; rows from the three-argument insertValue start as
     * RUNNING.
     */
    public final static String RUNNING="running" ;
    public final static String STOPED="stoped" ;
    public final static String COMPLETE="complete" ;


}

/*
 * Wraps a key-value cache reached through DbCacheDao with save, read and delete helpers. One set
 * is fixed to the user-info key from Constants and the other takes any key. Each save first looks
 * up the stored value, then updates when one exists and inserts otherwise, so callers need not
 * know whether a row is present. Every method catches any exception and passes it to the shared
 * log printer, so a failure shows up as a null read or as no change.
 */
package com.obdetec.kindling.tools;

import android.content.Context;
import android.text.TextUtils;

import com.widgetlibrary.databases.DbCacheDao;

/**
 * Database operation tool class
 */

public class DbCacheTools {
    /**
     * Key under which RequestTools caches the raw config response body through saveInfoValue.
     */
    public static final String CONFIG_KEY = "CONFIG_KEY";
    private static DbCacheTools tools;
    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static DbCacheTools getInstance(){
        if (tools == null){
            tools = new DbCacheTools();
        }
        return tools;
    }

    /**
     * Save user information
     */
    public void saveUserInfo(Context context,String value){
        try{
            // A null or empty value is ignored rather than saved, so saving "" never clears an
            // entry; delUserInfo is the way to remove it.
            if (!TextUtils.isEmpty(value)){
                String storedValue = DbCacheDao.getInstance(context).searchValue(Constants.getInstance().USER_INFO_KEY);

                // A stored empty string counts as absent, so the insert branch runs for it as well
                // as for a missing row.
                if (!TextUtils.isEmpty(storedValue)){
                    DbCacheDao.getInstance(context).updateValue(Constants.getInstance().USER_INFO_KEY, value);
                }else{
                    DbCacheDao.getInstance(context).insertValue(Constants.getInstance().USER_INFO_KEY, value);
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Get user information
     */
    public String getUserInfo(Context context){
        // Stays null when the lookup throws, so callers get null both for a missing entry and for
        // a failed read.
        String value = null;
        try{
            value = DbCacheDao.getInstance(context).searchValue(Constants.getInstance().USER_INFO_KEY);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
        return value;
    }

    /**
     * Delete user information
     */
    public void delUserInfo(Context context){
        try{
            DbCacheDao.getInstance(context).deleteValue(Constants.getInstance().USER_INFO_KEY);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    public void saveInfoValue(Context context, String key, String value){
        try{
            // Same rule as saveUserInfo: empty values are skipped, and an existing non-empty value
            // selects update over insert.
            if (!TextUtils.isEmpty(value)){
                String storedValue = DbCacheDao.getInstance(context).searchValue(key);
                if (!TextUtils.isEmpty(storedValue)){
                    DbCacheDao.getInstance(context).updateValue(key ,value);
                }else{
                    DbCacheDao.getInstance(context).insertValue(key , value);
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    public String getInfoValue(Context context, String key){
        String value = null;
        try{
            value = DbCacheDao.getInstance(context).searchValue(key);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
        return value;
    }

    public void delInfoValue(Context context, String key){
        try{
            DbCacheDao.getInstance(context).deleteValue(key);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }
}

/*
 * Records a game name in the search history string cached under HISTORY_RECORD_KEY. An empty
 * history is started with the name alone. Otherwise the name is merged in through
 * Tools.setSearchNumber only when Tools.exsitSearch reports it absent, so a repeated name leaves
 * the record unchanged.
 */
package com.obdetec.kindling.tools;

import android.content.Context;
import android.text.TextUtils;

import com.widgetlibrary.databases.DbCacheDao;

/**
 * Database operation tool class
 */

public class DbTools {
    private static DbTools tools = new DbTools();
    public static DbTools getInstance(){
        return tools;
    }

    public void gameSearch(Context context, String gameName){
        try{
            String searchStr = DbCacheDao.getInstance(context).searchValue("HISTORY_RECORD_KEY");

            if (!TextUtils.isEmpty(searchStr)){
                boolean exsit = Tools.getInstance().exsitSearch(gameName, searchStr);
                if (!exsit) {
                    searchStr = Tools.getInstance().setSearchNumber(searchStr, gameName);

                    DbCacheDao.getInstance(context).updateValue("HISTORY_RECORD_KEY", searchStr);
                }
            }else{
                DbCacheDao.getInstance(context).insertValue("HISTORY_RECORD_KEY", gameName);
            }
        }catch (Exception e){
            // Errors here print a stack trace instead of going through Tools.printLog.
            e.printStackTrace();
        }
    }
}

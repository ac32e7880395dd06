package com.norrono.library;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理: BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ExitApplication {

    private static ExitApplication mInstance;
    private final List<Activity> mActivityList = new ArrayList<>();
    private Context mAppContext;

    public static synchronized ExitApplication getInstance() {
        if (mInstance == null) {
            mInstance = new ExitApplication();
        }
        return mInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mAppContext = activity.getApplicationContext();
        mActivityList.remove(activity);
        mActivityList.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /** The last started activity still alive, or null. */
    public synchronized Activity currentActivity() {
        return mActivityList.isEmpty() ? null : mActivityList.get(mActivityList.size() - 1);
    }

    /** The application context, for work that outlives an activity (prefs, cache dir). */
    public synchronized Context getAppContext() {
        if (mAppContext == null) {
            try {
                // No activity yet: ask the framework for the running application
                mAppContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAppContext;
    }

    /** Takes the activity off the stack and finishes it. */
    public synchronized void exit(Activity activity) {
        if (activity != null) {
            mActivityList.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 返回键关闭当前页面 */
    public void exitFinish(Activity activity) {
        exit(activity);
    }

    /** 退出应用: finishes every activity on the stack. */
    public synchronized void exit() {
        List<Activity> list = new ArrayList<>(mActivityList);
        mActivityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

/*
 * Stand-in for Aria's (old 3.x) AriaManager: keeps the app context, the registered hosts
 * and the network flag, and delivers task events on the main thread.
 */
package com.arialyy.aria.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AriaManager {
    public static final int PRE = 0, START = 1, RUNNING = 2, RESUME = 3, STOP = 4, CANCEL = 5, FAIL = 6, COMPLETE = 7;
    private static final String TAG = "Aria";

    /** The app sets this to true by reflection before it starts or resumes; a lost connection clears it. */
    private static volatile boolean isConnectedNet = true;
    private static Context sContext;
    /** Hosts are held weakly; their proxy is made for each event, so no host is kept alive. */
    private static final List<WeakReference<Object>> sHosts = new ArrayList<>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static boolean isConnectedNet() {
        return isConnectedNet;
    }

    public static void setConnectedNet(boolean connected) {
        isConnectedNet = connected;
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    /** Takes the application context from an Activity, a Context or a support Fragment. */
    public static synchronized void init(Object obj) {
        Context c = obj instanceof Context ? (Context) obj : obj instanceof Fragment ? ((Fragment) obj).getContext() : null;
        if (sContext == null && c != null) {
            sContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static synchronized void register(Object host) {
        if (proxyFor(host) == null) {
            return;
        }
        for (WeakReference<Object> ref : sHosts) {
            if (ref.get() == host) {
                return;
            }
        }
        sHosts.add(new WeakReference<>(host));
    }

    /** Finds, makes and binds host's generated X$$DownloadListenerProxy; null when there is none. */
    @SuppressWarnings("unchecked")
    private static NormalTaskListener<DownloadTask> proxyFor(Object host) {
        try {
            Class<?> cls = Class.forName(host.getClass().getName() + "$$DownloadListenerProxy");
            NormalTaskListener<DownloadTask> proxy = (NormalTaskListener<DownloadTask>) cls.getDeclaredConstructor().newInstance();
            proxy.setListener(host);
            return proxy;
        } catch (Exception e) {
            Log.w(TAG, "no download listener proxy for " + host.getClass().getName(), e);
            return null;
        }
    }

    /** Sends an event for task to every live registered host, on the main thread. */
    public static void post(final int event, final DownloadTask task, final Exception error) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                for (Object host : liveHosts()) {
                    NormalTaskListener<DownloadTask> p = proxyFor(host);
                    if (p != null) {
                        deliver(p, event, task, error);
                    }
                }
            }
        });
    }

    private static synchronized List<Object> liveHosts() {
        List<Object> hosts = new ArrayList<>();
        for (Iterator<WeakReference<Object>> it = sHosts.iterator(); it.hasNext(); ) {
            Object host = it.next().get();
            if (host == null || host instanceof Activity && ((Activity) host).isDestroyed()) {
                it.remove();
            } else if (!(host instanceof Fragment) || ((Fragment) host).isAdded()) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private static void deliver(NormalTaskListener<DownloadTask> p, int event, DownloadTask task, Exception error) {
        switch (event) {
            case PRE: p.onPre(task); break;
            case START: p.onTaskStart(task); break;
            case RUNNING: p.onTaskRunning(task); break;
            case RESUME: p.onTaskResume(task); break;
            case STOP: p.onTaskStop(task); break;
            case CANCEL: p.onTaskCancel(task); break;
            case FAIL: p.onTaskFail(task, error); break;
            default: p.onTaskComplete(task); break;
        }
    }
}

/*
 * Stand-in for Aria's (old 3.x) NormalTaskListener: the base of the generated
 * X$$DownloadListenerProxy classes, which forward each event to their host.
 */
package com.arialyy.aria.core.scheduler;

public abstract class NormalTaskListener<TASK> {

    public void onPre(TASK task) {
    }

    public void onWait(TASK task) {
    }

    public void onTaskStart(TASK task) {
    }

    public void onTaskRunning(TASK task) {
    }

    public void onTaskResume(TASK task) {
    }

    public void onTaskStop(TASK task) {
    }

    public void onTaskCancel(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public void onTaskComplete(TASK task) {
    }

    /** Hands the proxy its host (the object passed to Aria.download(obj).register()). */
    public abstract void setListener(Object obj);
}

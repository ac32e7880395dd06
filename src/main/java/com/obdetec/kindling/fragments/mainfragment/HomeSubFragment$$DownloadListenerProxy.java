/*
 * Forwards each download lifecycle callback from the Aria scheduler to the matching
 * package-private or protected method on one HomeSubFragment. That fragment is supplied through
 * setListener, which must be called before any callback arrives, because every forwarding method
 * dereferences obj.
 */
package com.obdetec.kindling.fragments.mainfragment;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

/**
 * Component listener classes proxy.
 *
 * @see HomeSubFragment
 */
public final class HomeSubFragment$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {

    /**
     * The strongly reference of component for listener.
     */
    private HomeSubFragment obj;

    @Override
    public void onPre(DownloadTask task) {
        obj.onPre(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        obj.taskResume(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        obj.taskStop(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        obj.taskCancel(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskFail(task, e);
    }

    @Override
    public void onWait(DownloadTask task) {
        obj.onWait(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    /**
     * Progress events go to the fragment's running method, and resume events go to taskResume, so
     * the targets do not always share the event's name.
     */
    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.running(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        obj.taskStart(task);
    }

    /**
     * The cast throws ClassCastException for any object that is not a HomeSubFragment.
     */
    @Override
    public void setListener(Object obj) {
        this.obj = (HomeSubFragment) obj;
    }
}

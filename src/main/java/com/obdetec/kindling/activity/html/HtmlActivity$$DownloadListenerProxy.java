/*
 * Forwards each Aria download event for a DownloadTask to the matching package-private method on
 * HtmlActivity, so those methods get the events without implementing the listener themselves.
 * setListener has to run before any event arrives, because every callback calls the stored
 * activity and that reference stays null until then.
 */
package com.obdetec.kindling.activity.html;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

public final class HtmlActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
    private HtmlActivity activity;

    @Override public void onPre(DownloadTask task) {
        activity.onPre(task);
    }

    @Override public void onTaskResume(DownloadTask task) {
        activity.taskResume(task);
    }

    @Override public void onTaskStop(DownloadTask task) {
        activity.taskStop(task);
    }

    @Override public void onTaskCancel(DownloadTask task) {
        activity.taskCancel(task);
    }

    @Override public void onTaskFail(DownloadTask task, Exception e) {
        activity.taskFail(task, e);
    }

    @Override public void onWait(DownloadTask task) {
        activity.onWait(task);
    }

    @Override public void onTaskComplete(DownloadTask task) {
        activity.taskComplete(task);
    }

    @Override public void onTaskRunning(DownloadTask task) {
        activity.running(task);
    }

    @Override public void onTaskStart(DownloadTask task) {
        activity.taskStart(task);
    }

    @Override   public void setListener(Object obj) {
        activity = (HtmlActivity) obj;
    }
}

/*
 * Forwards each NormalTaskListener callback for a DownloadTask to the matching @Download method of
 * a KindlingActivity; for example, onTaskRunning goes to running and onTaskFail goes to taskFail
 * along with its exception. setListener must run first, because obj is null until then. It casts
 * its argument to KindlingActivity, so any other type throws ClassCastException.
 */
package com.obdetec.kindling.basepackage;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

public final class KindlingActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
  private KindlingActivity obj ;
  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task,e);
  }

  public void onWait(DownloadTask task) {
    obj.onWait(task);
  }

  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  public void setListener(Object obj) {
    this.obj = (KindlingActivity) obj;
  }
}

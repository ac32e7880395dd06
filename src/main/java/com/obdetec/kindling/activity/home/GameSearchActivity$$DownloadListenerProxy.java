/*
 * Relays Aria download callbacks for a DownloadTask to a GameSearchActivity. setListener stores
 * the activity, and each callback then passes the task to the matching activity method, sometimes
 * under a different name (onTaskRunning goes to running). setListener has to be called before any
 * callback, because obj starts out null.
 */
package com.obdetec.kindling.activity.home;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

public final class GameSearchActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
  private GameSearchActivity obj;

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
    obj.taskFail(task,e);
  }

  @Override
  public void onWait(DownloadTask task) {
    obj.onWait(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override
  public void setListener(Object o) {
    // The cast throws ClassCastException if the registered object is not a GameSearchActivity.
    obj = (GameSearchActivity) o;
  }
}

/*
 * Forwards every Aria download callback for GameDetailActivity to that activity. Each
 * NormalTaskListener override calls one matching annotated method on the target, several under
 * different names, such as onTaskRunning to running. The target comes from setListener, which must
 * run before any callback arrives.
 */
package com.obdetec.kindling.activity.home;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

/**
 * 注册下载监听器代理
 */
 public final class GameDetailActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
	/**
	 * Activity that receives the forwarded callbacks; null until setListener casts the object and
	 * stores it.
	 */
	private GameDetailActivity target;

	@Override public void onPre(DownloadTask task) {
		target.onPre(task);
	}

	@Override public void onTaskResume(DownloadTask task) {
		target.taskResume(task);
	}

	@Override public void onTaskStop(DownloadTask task) {
		target.taskStop(task);
	}

	@Override public void onTaskCancel(DownloadTask task) {
		target.taskCancel(task);
	}

	@Override public void onTaskFail(DownloadTask task, Exception e) {
		target.taskFail(task, e);
	}

	@Override public void onWait(DownloadTask task) {
		target.onWait(task);
	}

	@Override public void onTaskComplete(DownloadTask task) {
		target.taskComplete(task);
	}

	@Override public void onTaskRunning(DownloadTask task) {
		target.running(task);
	}

	@Override public void onTaskStart(DownloadTask task) {
		target.taskStart(task);
	}

	@Override public void setListener(Object obj) {
		target=(GameDetailActivity) obj;
	}
}

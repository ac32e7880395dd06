/*
 * Stand-in for Aria's (old 3.x) AbsEntity: what a task reports about itself.
 * The state values follow how the app reads them (DownloadUtils.updateViewStatus):
 * 0 failed, 1 complete, 2 stopped, 3 not started (no record), 4 running, 5 connecting.
 */
package com.arialyy.aria.core.inf;

public abstract class AbsEntity {
    public static final int STATE_FAIL = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_WAIT = 3;
    public static final int STATE_RUNNING = 4;
    public static final int STATE_PRE = 5;

    /** The task key: its download URL. */
    public abstract String getKey();

    public abstract long getFileSize();

    public abstract long getCurrentProgress();

    public abstract int getState();
}

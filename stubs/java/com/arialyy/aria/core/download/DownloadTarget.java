/*
 * Stand-in for Aria's (old 3.x) DownloadTarget: the handle that Aria.download(obj).load(url)
 * returns. It reads and drives the shared task for its URL.
 */
package com.arialyy.aria.core.download;

import android.util.Log;

import com.arialyy.aria.core.inf.AbsEntity;
import com.arialyy.aria.util.CommonUtil;

public class DownloadTarget {
    private final String url;
    private String path;

    DownloadTarget(String url) {
        this.url = url;
    }

    private DownloadTask task() {
        DownloadTask task = DownloadTask.get(url);
        if (path != null) {
            task.setPath(path);
        }
        return task;
    }

    /** Only false (the default) is supported: the file goes to the path given to setFilePath. */
    public DownloadTarget useServerFileName(boolean use) {
        if (use) {
            Log.w("Aria", "useServerFileName(true) is not supported; the set file path is used");
        }
        return this;
    }

    /** Sets the file to save to. Another task's record on that path is dropped; a running one only with force. */
    public DownloadTarget setFilePath(String filePath, boolean force) {
        DownloadTask other = DownloadTask.byPath(filePath, DownloadTask.get(url));
        if (other != null) {
            if (!force && other.isRunning()) {
                Log.w("Aria", filePath + " is used by " + other.getKey());
                return this;
            }
            other.halt(true);
        }
        path = filePath;
        task();
        return this;
    }

    public int getTaskState() {
        return task().entity.state;
    }

    public int getPercent() {
        return task().entity.getPercent();
    }

    public long getCurrentProgress() {
        return task().entity.currentProgress;
    }

    public long getFileSize() {
        return task().entity.fileSize;
    }

    public String getConvertFileSize() {
        return CommonUtil.formatFileSize(getFileSize());
    }

    public DownloadEntity getEntity() {
        return task().entity;
    }

    public boolean isRunning() {
        return task().isRunning();
    }

    /** Downloads from the first byte. */
    public void start() {
        task().begin(false);
    }

    /** Continues a stopped or failed download from the bytes already in the file. */
    public void resume() {
        DownloadTask task = task();
        int state = task.entity.state;
        if (state != AbsEntity.STATE_COMPLETE && task.entity.filePath != null) {
            task.begin(state != AbsEntity.STATE_WAIT);
        }
    }

    public void stop() {
        task().halt(false);
    }

    /** Forgets the task and deletes its file (a running one is cancelled). */
    public void removeRecord() {
        task().halt(true);
    }
}

/* Stand-in for Aria's (old 3.x) DownloadEntity: the saved record of one download. */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.inf.AbsEntity;

import org.json.JSONObject;

import java.io.File;

/**
 * Holds one download's record, keyed by its URL; getPercent stays 0 until a size is known (250 of
 * 1000 bytes gives 25), and toJson and fromJson save and restore it.
 */
public class DownloadEntity extends AbsEntity {
    final String url;
    volatile String filePath;
    volatile long fileSize;
    volatile long currentProgress;
    volatile int state = STATE_WAIT;

    DownloadEntity(String url) {
        this.url = url;
    }

    @Override
    public String getKey() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return filePath == null ? null : new File(filePath).getName();
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getCurrentProgress() {
        return currentProgress;
    }

    @Override
    public int getState() {
        return state;
    }

    public int getPercent() {
        return fileSize <= 0 ? 0 : (int) (currentProgress * 100 / fileSize);
    }

    String toJson() throws Exception {
        return new JSONObject().put("path", filePath).put("size", fileSize)
                .put("progress", currentProgress).put("state", state).toString();
    }

    /** Rebuilds a saved record; a task that was transferring when the app died comes back stopped. */
    static DownloadEntity fromJson(String url, String json) throws Exception {
        JSONObject o = new JSONObject(json);
        DownloadEntity e = new DownloadEntity(url);
        e.filePath = o.optString("path", null);
        e.fileSize = o.optLong("size");
        e.currentProgress = o.optLong("progress");
        int state = o.optInt("state", STATE_WAIT);
        e.state = state == STATE_RUNNING || state == STATE_PRE ? STATE_STOP : state;
        return e;
    }
}

/*
 * Stand-in for Aria's (old 3.x) DownloadTask: one download keyed by its URL. It moves the file
 * over HTTP on its own thread (a Range request when resuming), keeps its record in the app's
 * shared preferences so it survives a restart, and reports events through AriaManager.
 */
package com.arialyy.aria.core.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.inf.AbsEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask {
    private static final Map<String, DownloadTask> TASKS = new HashMap<>();
    private static SharedPreferences sStore;

    final DownloadEntity entity;
    private Thread thread;
    private boolean halt;
    private int haltEvent;
    private boolean removed;

    private DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    /** The task for url: the saved one, or a new unsaved one in the not-started state. */
    static synchronized DownloadTask get(String url) {
        Context c = AriaManager.getContext();
        if (sStore == null && c != null) {
            // Records are kept in a shared-preferences file, while Aria keeps them in its own
            // SQLite database.
            sStore = c.getSharedPreferences("aria_download_records", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> e : sStore.getAll().entrySet()) {
                try {
                    if (!TASKS.containsKey(e.getKey())) {
                        TASKS.put(e.getKey(), new DownloadTask(DownloadEntity.fromJson(e.getKey(), (String) e.getValue())));
                    }
                } catch (Exception ex) {
                    Log.w("Aria", "bad record " + e.getKey(), ex);
                }
            }
        }
        DownloadTask task = TASKS.get(url);
        if (task == null) {
            task = new DownloadTask(new DownloadEntity(url));
            TASKS.put(url, task);
        }
        return task;
    }

    /** Another task that saves to path, or null. */
    static synchronized DownloadTask byPath(String path, DownloadTask except) {
        for (DownloadTask t : TASKS.values()) {
            if (t != except && path.equals(t.entity.filePath)) {
                return t;
            }
        }
        return null;
    }

    public String getKey() {
        return entity.url;
    }

    public long getFileSize() {
        return entity.fileSize;
    }

    public String getFilePath() {
        return entity.filePath;
    }

    public DownloadEntity getEntity() {
        return entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    synchronized boolean isRunning() {
        return thread != null && !halt;
    }

    synchronized void setPath(String path) {
        if (thread == null && !path.equals(entity.filePath)) {
            entity.filePath = path;
            entity.currentProgress = 0;
            entity.state = AbsEntity.STATE_WAIT;
        }
    }

    /** Starts the transfer: from the start, or (resume) from what the file already holds. */
    synchronized void begin(final boolean resume) {
        if (thread != null) {
            if (halt) {
                halt = false;
                entity.state = AbsEntity.STATE_RUNNING;
                AriaManager.post(AriaManager.RESUME, this, null);
            }
            return;
        }
        if (entity.filePath == null) {
            entity.state = AbsEntity.STATE_FAIL;
            AriaManager.post(AriaManager.FAIL, this, new IOException("no file path set for " + entity.url));
            return;
        }
        if (!resume) {
            entity.currentProgress = 0;
        }
        entity.state = AbsEntity.STATE_PRE;
        save();
        AriaManager.post(AriaManager.PRE, this, null);
        // One thread moves the whole file, while Aria can split a download across several threads.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(resume);
            }
        }, "aria-download");
        thread.start();
    }

    /** Stops a transfer (event STOP) or, for removeRecord, cancels it (event CANCEL). */
    synchronized void halt(boolean cancel) {
        if (cancel) {
            removed = true;
            TASKS.remove(entity.url);
            if (entity.filePath != null) {
                new File(entity.filePath).delete();
            }
            if (sStore != null) {
                sStore.edit().remove(entity.url).apply();
            }
        }
        if (!cancel && (thread != null || entity.state == AbsEntity.STATE_FAIL)) {
            entity.state = AbsEntity.STATE_STOP;
            save();
        }
        if (thread != null) {
            halt = true;
            haltEvent = cancel ? AriaManager.CANCEL : AriaManager.STOP;
        }
    }

    private synchronized void save() {
        if (sStore != null && !removed && entity.filePath != null) {
            try {
                sStore.edit().putString(entity.url, entity.toJson()).apply();
            } catch (Exception e) {
                Log.w("Aria", "save failed", e);
            }
        }
    }

    /** Ends the thread's turn under the lock, so a new begin() sees a settled task. */
    private synchronized boolean finish(int event, int state, Exception error) {
        thread = null;
        if (halt) {
            halt = false;
            event = haltEvent;
            state = AbsEntity.STATE_STOP;
            error = null;
        }
        entity.state = state;
        save();
        AriaManager.post(event, this, error);
        return true;
    }

    private synchronized boolean halted() {
        return halt && finish(haltEvent, AbsEntity.STATE_STOP, null);
    }

    private void transfer(boolean resume) {
        HttpURLConnection conn = null;
        try {
            if (!AriaManager.isConnectedNet()) {
                throw new IOException("network marked unavailable");
            }
            File file = new File(entity.filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long start = resume && file.exists() ? file.length() : 0;
            if (start > 0 && start == entity.fileSize) {
                entity.currentProgress = start;
                finish(AriaManager.COMPLETE, AbsEntity.STATE_COMPLETE, null);
                return;
            }
            if (entity.fileSize > 0 && start > entity.fileSize) {
                start = 0;
            }
            conn = (HttpURLConnection) new URL(entity.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + entity.url);
            }
            long length = conn.getContentLengthLong();
            entity.fileSize = length < 0 ? 0 : start + length;
            entity.currentProgress = start;
            if (halted()) {
                return;
            }
            entity.state = AbsEntity.STATE_RUNNING;
            save();
            AriaManager.post(start > 0 ? AriaManager.RESUME : AriaManager.START, this, null);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buf = new byte[16 * 1024];
                long last = System.nanoTime() / 1000000;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    entity.currentProgress += n;
                    if (halted()) {
                        return;
                    }
                    long now = System.nanoTime() / 1000000;
                    if (now - last >= 500) {
                        last = now;
                        save();
                        AriaManager.post(AriaManager.RUNNING, this, null);
                    }
                }
            }
            if (entity.fileSize > 0 && entity.currentProgress < entity.fileSize) {
                throw new IOException("connection closed early");
            }
            entity.fileSize = entity.currentProgress;
            finish(AriaManager.COMPLETE, AbsEntity.STATE_COMPLETE, null);
        } catch (Exception e) {
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                AriaManager.setConnectedNet(false);
            }
            Log.w("Aria", "download failed: " + entity.url, e);
            finish(AriaManager.FAIL, AbsEntity.STATE_FAIL, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/* Stand-in for the receiver that Aria's (old 3.x) Aria.download(obj) returns. */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.AriaManager;

import java.util.List;

public class DownloadReceiver {
    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
        AriaManager.init(obj);
    }

    /** Sends task events to obj through its generated obj$$DownloadListenerProxy. */
    public void register() {
        AriaManager.register(obj);
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(url);
    }

    public DownloadGroupTarget loadGroup(List<String> urls) {
        return new DownloadGroupTarget(urls);
    }
}

/*
 * Stand-in for Aria's (old 3.x) group download target, as DownloadUtils.mulDownload chains it:
 * each URL is downloaded as its own task into the group's folder.
 */
package com.arialyy.aria.core.download;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadGroupTarget {
    private final List<String> urls;
    private String dirPath;
    private List<String> subNames = new ArrayList<>();

    DownloadGroupTarget(List<String> urls) {
        this.urls = urls;
    }

    public DownloadGroupTarget setDirPath(String dirPath) {
        this.dirPath = dirPath;
        return this;
    }

    /** File names by URL position; a URL without one keeps the last part of its path. */
    public DownloadGroupTarget setSubFileName(List<String> names) {
        this.subNames = names;
        return this;
    }

    /** The alias only names the group; the tasks stay keyed by URL. */
    public DownloadGroupTarget setGroupAlias(String alias) {
        return this;
    }

    /** Sizes are always taken from each response, so nothing needs to change here. */
    public DownloadGroupTarget unknownSize() {
        return this;
    }

    public void start() {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            String name = i < subNames.size() ? subNames.get(i) : Uri.parse(url).getLastPathSegment();
            DownloadTarget target = new DownloadTarget(url);
            target.setFilePath(new File(dirPath, name == null ? "download" + i : name).getPath(), false);
            target.start();
        }
    }
}

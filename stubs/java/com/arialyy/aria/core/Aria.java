/* Stand-in for Aria's (old 3.x) entry point: Aria.download(obj). */
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    /** obj is the Activity, Fragment or Context that loads tasks or registers for their events. */
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}

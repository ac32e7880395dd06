/* Stand-in for Aria's (old 3.x) CommonUtil: only formatFileSize, which the app calls. */
package com.arialyy.aria.util;

import java.util.Locale;

public class CommonUtil {

    /** Formats a byte count for display, e.g. 1536 gives "1.50KB". */
    public static String formatFileSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        size = Math.max(size, 0);
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, i == 0 ? "%.0f%s" : "%.2f%s", size, units[i]);
    }
}

/* Stand-in for UMeng share's UMWeb: a link with title, description and thumbnail. */
package com.umeng.socialize.media;

import android.text.TextUtils;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** What a plain-text share carries: the title, the description and the link, one a line. */
    public String toText() {
        return lines(title, description, url);
    }

    static String lines(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!TextUtils.isEmpty(p)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(p);
            }
        }
        return sb.toString();
    }
}

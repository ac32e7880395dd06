/*
 * Stand-in for UMeng share's UMMin (a WeChat mini program card). Without WeChat's SDK it is
 * shared as its title, description and fallback web link.
 */
package com.umeng.socialize.media;

public class UMMin {
    private final String webUrl;
    private String title;
    private String description;
    private String path;
    private String userName;
    private UMImage thumb;

    public UMMin(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The page path inside the mini program. */
    public void setPath(String path) {
        this.path = path;
    }

    /** The mini program's original id. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String toText() {
        return UMWeb.lines(title, description, webUrl);
    }
}

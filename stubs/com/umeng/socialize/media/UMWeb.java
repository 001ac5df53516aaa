/*
 * Stand-in for Umeng share's web page (com.umeng.socialize.media): the Umeng share service can't be
 * had. Holds the link, title, description and thumbnail the callers set.
 */
package com.umeng.socialize.media;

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

    @Override
    public String toString() {
        return "UMWeb{" + url + ", title=" + title + ", description=" + description + "}";
    }
}

// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize.media;

/** A web page to share: URL, title, thumbnail and description; only kept. */
public class UMWeb {
    private final String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "UMWeb{" + url + ", " + title + ", " + description + ", " + thumb + "}";
    }
}

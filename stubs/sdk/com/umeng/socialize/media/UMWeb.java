// Stand-in for the Umeng share/sign-in SDK (not served by any registry): a local sign-in and share service.
package com.umeng.socialize.media;

/** A web page to share: its address and title. */
public class UMWeb {
    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Read-only banner data filled from the news service answer: its picture address, the pages to
 * open and share, and whether it is an ad.
 */
package com.obdevex.kids.ui.jaltalor.bean;

/**
 * One banner of a channel page.
 */
public class BannerItem {
    private String id;
    private String title;
    private String image;
    private String detailUrl;
    private String shareUrl;
    private boolean isAd;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isAd() {
        return isAd;
    }
}

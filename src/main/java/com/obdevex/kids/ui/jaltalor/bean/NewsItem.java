/*
 * News item parsed from a page answer and passed between screens as Serializable; ImageItem is
 * Serializable too, so the picture list travels with it. Most fields only have getters and are
 * filled by parsing. id, title, isAd, detailUrl, shareUrl and channel_name can also be set in
 * code.
 */
package com.obdevex.kids.ui.jaltalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item of a channel page. t is its paging cursor: the next page is the one after the
 * last item's t. time is "yyyy-MM-dd HH:mm:ss".
 */
public class NewsItem implements Serializable {
    private String id;
    private String title;
    private String source;
    private String time;
    private String t;
    private String showType;
    private boolean isAd;
    private String detailUrl;
    private String shareUrl;
    private String channel_name;
    /**
     * Starts as an empty list, so an item built in code returns an empty list rather than null.
     */
    private List<ImageItem> image = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    /**
     * Sent as t with op "1" to fetch the page that follows this item.
     */
    public String getT() {
        return t;
    }

    public String getShowType() {
        return showType;
    }

    public boolean getIsAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public List<ImageItem> getImage() {
        return image;
    }
}

package com.obdevex.kids.ui.home.adapter;

/**
 * One news channel in the channel chooser; the selected one is the channel shown.
 */
public class Channel {
    private String title;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

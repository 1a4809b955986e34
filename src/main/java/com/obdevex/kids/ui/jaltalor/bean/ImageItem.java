package com.obdevex.kids.ui.jaltalor.bean;

import java.io.Serializable;

/**
 * One picture of a news item: small (list rows) and large (big-image rows) address.
 */
public class ImageItem implements Serializable {
    private String simage;
    private String limage;

    public String getSimage() {
        return simage;
    }

    public String getLimage() {
        return limage;
    }
}

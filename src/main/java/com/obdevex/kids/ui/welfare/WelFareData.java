package com.obdevex.kids.ui.welfare;

import java.io.Serializable;

/**
 * The welfare item the home screen's popup shows; tflag picks its layout (1 to 4).
 */
public class WelFareData implements Serializable {
    public String title;
    public String descinfo;
    public String tflag;
    public String htmlurl;
    public String imgurl;
    public String mediaurl;
}

package com.obdevex.kids.network.request;

/**
 * One number of a watch's phone book.
 */
public class Phone {
    public String phonename;
    public String phonenumber;
}

/*
 * Keeps one user's settings in a preferences file named after the user id plus "_u", read and
 * written through BufferedSharedPreferences. Each setter stores one value under its own fixed key,
 * and the matching getter reads it back with a default. Getters return an empty string for the
 * terminal list, null for the other strings, 0 for the two ints and false for the phone-binding
 * flag. Values are stored and returned as given; nothing here parses or checks them.
 */
package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;

public class UserDefault {
    private final BufferedSharedPreferences sp;

    /**
     * These key strings are what the stored values are looked up by, so changing one leaves values
     * saved under the old key unreachable through this class. Each key is used by exactly one
     * getter and setter pair.
     */
    private static final String TERMINAL_LIST = "20101";
    private static final String PRODUCTS = "20102";
    private static final String DISPLAY_NAME = "20103";
    private static final String API_NAME = "20104";
    private static final String LOGIN_NAME = "20105";
    private static final String LOGIN_PASSWORD = "20106";
    private static final String LOGIN_AREA = "20107";
    private static final String VIDEO_ID = "20108";
    private static final String AUTH_TYPE = "20109";
    private static final String USER_INFO = "20110";
    private static final String NOTIFICATION = "20111";
    private static final String IS_BIND_PHONE_ACCOUNT = "20112";
    private static final String ICON_URL = "20113";
    private final String userid;

    /**
     * The file name is the user id plus "_u". A null user id still yields a name, because Java
     * string concatenation turns null into "null".
     */
    public UserDefault(String userid) {
        this.userid = userid;
        sp = BufferedSharedPreferences.getInstance(MyApplication.getInstance(), userid + "_u");
    }

    public String getUserid() {
        return userid;
    }

    public void setTerminals(String terminals) {
        sp.saveString(TERMINAL_LIST, terminals);
    }

    /**
     * Unlike the other string getters, this one returns an empty string rather than null when
     * nothing has been saved.
     */
    public String getTerminals() {
        return sp.getString(TERMINAL_LIST, "");
    }

    public String getProducts() {
        return this.sp.getString(PRODUCTS, null);
    }

    public void setProducts(String products) {
        sp.saveString(PRODUCTS, products);
    }

    public void setDisplayUsername(String displayUsername) {
        sp.saveString(DISPLAY_NAME, displayUsername);
    }

    public String getDisplayUsername() {
        return sp.getString(DISPLAY_NAME, null);
    }

    public void setApiUsername(String apiUsername) {
        sp.saveString(API_NAME, apiUsername);
    }

    public String getApiUsername() {
        return sp.getString(API_NAME, null);
    }

    public void setLoginUsername(String loginUsername) {
        sp.saveString(LOGIN_NAME, loginUsername);
    }

    public String getLoginUsername() {
        return sp.getString(LOGIN_NAME, null);
    }

    public void setLoginPassword(String loginPassword) {
        sp.saveString(LOGIN_PASSWORD, loginPassword);
    }

    public String getLoginPassword() {
        return sp.getString(LOGIN_PASSWORD, null);
    }

    public void setLoginCountry(String loginCountry) {
        sp.saveString(LOGIN_AREA, loginCountry);
    }

    public String getLoginCountry() {
        return sp.getString(LOGIN_AREA, null);
    }

    public void setVideoUserid(String videoUserid) {
        sp.saveString(VIDEO_ID, videoUserid);
    }

    /**
     * Reads the value that setVideoUserid writes, since both use the same key.
     */
    public String getVedioUserid() {
        return sp.getString(VIDEO_ID, null);
    }

    public void setAuthType(int authType){
        sp.saveInt(AUTH_TYPE, authType);
    }

    /**
     * Returns 0 until setAuthType has been called for this user.
     */
    public int getAuthType(){
        return sp.getInt(AUTH_TYPE, 0);
    }

    public void setuserInfo(String info) {
        sp.saveString(USER_INFO, info);
    }
    public String getUserInfo() {
        return sp.getString(USER_INFO, null);
    }

    /**
     * Returns 0 until setNotication has stored a value.
     */
    public int getNotication() {
        return sp.getInt(NOTIFICATION, 0);
    }

    public void setNotication(int notication) {
        sp.saveInt(NOTIFICATION, notication);
    }

    /**
     * Returns false until setIsBindPhoneAccount has stored a value.
     */
    public boolean isBindPhoneAccount(){
        return sp.getBoolean(IS_BIND_PHONE_ACCOUNT, false);
    }

    public void setIsBindPhoneAccount(boolean isBind){
        sp.saveBoolean(IS_BIND_PHONE_ACCOUNT, isBind);
    }

    public String getIconUrl(){
        return sp.getString(ICON_URL, null);
    }

    public void setIconUrl(String url){
        sp.saveString(ICON_URL, url);
    }


}

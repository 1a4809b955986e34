/*
 * Reads and writes app-wide settings in the "app_config" preferences store: the signed-in user's
 * id and key, the push client id, the ad and welfare switches, the latest app version, map
 * settings and WeChat profile data. Each value sits under a fixed numeric string key. Getters fall
 * back to null, false or 0 when nothing has been saved. Instances keep no values of their own and
 * every call goes to the store, so any number of instances can be created.
 */
package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;

public class AppDefault{

	/**
	 * These keys must stay distinct from each other and from any key passed to get, set or
	 * getBoolean, because all of them share the same store.
	 */
	private static final String
			PUSH_CLIENT_ID = "10101",
			USER_ID = "10002",
			USER_KEY = "10003",
            IS_SHOW_AD = "10102",//是否显示app上的广告
			APP_VERSION_PRIMARY = "10107",
            IS_SHOW_WELFARE = "10108",
			GUIDE_PIC_VERSION = "10001",// 指导页图片
			APP_VERSION = "10103";//最新版本
	private static final String MAP_UISETTINGS = "10104";
    private static final String WX_USER_HEAD_URL = "10105";
    private static final String WX_USER_NICK_NAME = "10106";

	private final BufferedSharedPreferences sp;

	public AppDefault(){
		sp = BufferedSharedPreferences.getInstance(MyApplication.getInstance(), "app_config");
	}

	public String getUserid(){
		return sp.getString(USER_ID, null);
	}

	public void setUserid(String userid){
		sp.saveString(USER_ID, userid);
	}

	public void setUserkey(String userKey){
		sp.saveString(USER_KEY, userKey);
	}

	public String getUserkey(){
		return sp.getString(USER_KEY, null);
	}

	public void setPushClientId(String pushClientId){
		sp.saveString(PUSH_CLIENT_ID, pushClientId);
	}

	public String getPushClientId(){
		return sp.getString(PUSH_CLIENT_ID, null);
	}

	public int getGuidePicVersion(){
		return sp.getInt(GUIDE_PIC_VERSION, 0);
	}

	public void setGuidePicVersion(int version){
		sp.saveInt(GUIDE_PIC_VERSION, version);
	}

	/**
	 * Ads stay hidden until true has been saved.
	 */
	public boolean isShowAD() {
		return sp.getBoolean(IS_SHOW_AD, false);
	}

	public void setIsShowAd(boolean isShowAd) {
		sp.saveBoolean(IS_SHOW_AD, isShowAd);
	}
	public boolean isShowWelfare() {
		return sp.getBoolean(IS_SHOW_WELFARE, false);
	}

	public void setIsShowWelfare(boolean isShowWelfare) {
		sp.saveBoolean(IS_SHOW_WELFARE, isShowWelfare);
	}

	public void setNewAppVersion(String version) {
        sp.saveString(APP_VERSION, version);
    }

	public String getNewAppVersion(){
		return sp.getString(APP_VERSION,null);
	}

    public void setNewAppVersionPrimary(boolean primary) {
        sp.saveBoolean(APP_VERSION_PRIMARY, primary);
    }

    public boolean getNewAppVersionPrimary(){
        return sp.getBoolean(APP_VERSION_PRIMARY, false);
    }

	/**
	 * Free-form access to the same store, so a caller key equal to one of the constants above
	 * reaches that setting's slot.
	 */
	public String get(String key) {
		return sp.getString(key, null);
	}
	public void set(String key, String value) {
		sp.saveString(key, value);
	}
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setMapUISettings(int settings) {
		sp.saveInt(MAP_UISETTINGS, settings);
	}

	/**
	 * Returns 0 when nothing has been saved, so 0 acts as the default settings value.
	 */
	public int getMapUISettings(){
		return sp.getInt(MAP_UISETTINGS,0);
	}

    public String getWXUserHeadUrl() {
        return sp.getString(WX_USER_HEAD_URL, null);
    }

    public void setWXUserHeadUrl(String url) {
        sp.saveString(WX_USER_HEAD_URL, url);
    }

    public void setWXNickName(String wxNickName) {
        sp.saveString(WX_USER_NICK_NAME,wxNickName);
    }

    public String getWXNickName() {
        return sp.getString(WX_USER_NICK_NAME,null);
    }
}

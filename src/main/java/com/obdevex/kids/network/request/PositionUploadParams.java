/*
 * Carries a user's profile and location for the positionupload command. The caller supplies the
 * id, key, channel, sex and age, three address parts, and latitude and longitude as strings.
 */
package com.obdevex.kids.network.request;

public class PositionUploadParams {
	private String cmd;// 固定值 positionupload
	private int appsystype;// 固定值 1
	private String servicetype;// 固定值 ：儿童服务器
	private String userid;
	private String userkey;
	/**
	 * The channel comes from the caller here, not from a constant.
	 */
	private String channel;
	private String sex;
	private String age;

	private String addressone;
	private String addresstwo;
	private String addressthree;

	private String lat;
	private String lng;

	public PositionUploadParams(String userid, String userkey, String channel, String sex,
															String age, String addressone, String addresstwo,
															String addressthree, String lat, String lng) {
		cmd = "positionupload";
		appsystype = 1;
		servicetype = "儿童服务器";

		this.userid = userid;
		this.userkey = userkey;
		this.channel = channel;
		this.sex = sex;
		this.age = age;
		this.addressone = addressone;
		this.addresstwo = addresstwo;
		this.addressthree = addressthree;
		this.lat = lat;
		// lat and lng stay strings; no number parsing or range check happens here.
		this.lng = lng;

	}

}

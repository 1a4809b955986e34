/*
 * Request for binding a watch, carried between Android components as a Parcelable. The
 * single-string constructor sorts the identifier into cid or imei, callers fill the public fields
 * directly, and the Parcel constructor and writeToParcel move all seventeen fields in the same
 * order.
 */
package com.obdevex.kids.network.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定常规终端<br>
 *
 */
public class AddTerminalParams implements Parcelable {

	/**
	 * 命令字
	 */
	private String cmd = "addterminal";
	/**
	 * 待绑定的手表IMEI
	 */
	public String imei;
	/**
	 * 用户身份签名
	 */
	public String userkey;
	/**
	 * 用户ID
	 */
	public String userid;
	/**
	 * 待绑定的手表 CID
	 */
	public String cid;
	/**
	 * 渠道号
	 */
	private String channel = "博信股份";
	/**
	 * 认证方式，默认为99
	 */
	private String authtype = "99";
	/**
	 * 手机号码
	 */
	public String mobile;
	/**
	 * 用户宝贝昵称
	 */
	public String terminalname;
	/**
	 * 宝贝与用户亲属关系
	 */
	public String relation;
	/**
	 * 身高
	 */
	public int height;
	/**
	 * 体重
	 */
	public int weight;
	/**
	 * 性别
	 */
	public int gender;
	/**
	 * 其他手机号码
	 */
	public String mobile2;
	/**
	 * 手机类型
	 */
	public int mobiletype;
	/**
	 * 城市区号
	 */
	public String areacode;
	/**
	 * 城市区号
	 */
	public String areacode2;

	/**
	 * Reads must mirror writeToParcel exactly: the seventeen values are positional, so adding,
	 * removing or reordering one in only one of the two methods shifts every later value. The
	 * defaults for cmd, channel and authtype are overwritten by whatever was parcelled.
	 */
	protected AddTerminalParams(Parcel in) {
		cmd = in.readString();
		imei = in.readString();
		userkey = in.readString();
		userid = in.readString();
		cid = in.readString();
		channel = in.readString();
		authtype = in.readString();
		mobile = in.readString();
		terminalname = in.readString();
		relation = in.readString();
		height = in.readInt();
		weight = in.readInt();
		gender = in.readInt();
		mobile2 = in.readString();
		mobiletype = in.readInt();
		areacode = in.readString();
		areacode2 = in.readString();
	}

	/**
	 * 长度为16时视为CID，否则视为IMEI
	 */
	public AddTerminalParams(String imeiorcid) {
		// A 16-character string such as "0123456789abcdef" becomes cid with imei empty; any other
		// length, such as a 15-digit IMEI, becomes imei with cid empty. A null argument throws
		// NullPointerException here.
		if (imeiorcid.length() == 16) {
			this.cid = imeiorcid;
			this.imei = "";
		} else {
			this.cid = "";
			this.imei = imeiorcid;
		}
	}

	/**
	 * Android rebuilds instances from a Parcel through this static CREATOR, which delegates to the
	 * protected Parcel constructor.
	 */
	public static final Creator<AddTerminalParams> CREATOR = new Creator<AddTerminalParams>() {
		@Override
		public AddTerminalParams createFromParcel(Parcel in) {
			return new AddTerminalParams(in);
		}

		@Override
		public AddTerminalParams[] newArray(int size) {
			return new AddTerminalParams[size];
		}
	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cmd);
		dest.writeString(imei);
		dest.writeString(userkey);
		dest.writeString(userid);
		dest.writeString(cid);
		dest.writeString(channel);
		dest.writeString(authtype);
		dest.writeString(mobile);
		dest.writeString(terminalname);
		dest.writeString(relation);
		dest.writeInt(height);
		dest.writeInt(weight);
		dest.writeInt(gender);
		dest.writeString(mobile2);
		dest.writeInt(mobiletype);
		dest.writeString(areacode);
		dest.writeString(areacode2);
	}
}

/*
 * Carries one watch terminal's data, namely ids, owner and reminder flags, the child's profile,
 * contact numbers, many feature switches, chat summaries and guardian and group lists, and lets it
 * pass between Android components as a Parcelable. The protected Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR calls that constructor, so adding,
 * removing or reordering a field means editing both methods at the same position. Initial values
 * such as volume = 1 apply only through the empty constructor; the parcel path overwrites them
 * with whatever was written.
 */
package com.obdevex.kids.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;

import java.util.List;

public class Terminal implements Parcelable {

    /**
     * Written to the parcel after groupIsDistrub, though declared before it; the parcel order, not
     * declaration order, is what both parcel methods must share.
     */
    public int isowner;//赋值
    public int groupIsDistrub;//赋值 0不接收提醒,1接收提醒

    public String terminalid;//赋值
    public String userterminalid;//赋值 手表IMEI码
	public String videoterminalid;//赋值 看护模块VID
    public String imei;//赋值

	public Uri icon;//赋值
	public String name;//赋值

	public String relation;//赋值
	public String birthday;//赋值
	public int height;//赋值
	public int weight;//赋值
	public int gender;//赋值

    public int mobiletype;//赋值
	public String mobile;//赋值
    public String mobile2;//赋值
	public String areacode;//赋值
	public String areacode2;//赋值
    public int whitenum;//赋值
    public int confirmstate; //赋值 是否第一次设置

    /**
     * Feature switches are plain ints; nothing in this class limits them to 0 and 1 or volumes to
     * 1 to 10.
     */
    public int antioff;// 防拆开关关主要用于设置开关；0-关闭 1-开启
    public int pedometer;  // 计步计时开关开关，0-关闭，1-开启
    public int schpower;  // 0-取消定时开关机 1-设置成功
    public int shake; //摇头拍照开关  0-关闭 1-开启(电话保存默认值)
	public int volume = 1;//赋值  音量设置 1-10 默认值 1
    public int wechat = 1;  // 0-禁用 1-开启(默认值)
    public String workmode = "2@1";  // 定位方式 2-自动(默认值),1-WiFi，0-基站(多选模式)
    public int call_vol = 1; // 音量设置 ring_vol-闹钟 call_vol-通话 1-10  默认值 1
    public int ring_vol = 1;
    public String camera;  //看护模式拍照 数表字时拍摄时间
    public int monitor = 1; // 远程监护 1-开启(默认值)，0-禁用
    public int check_bill = 1;  //查话费 0-关闭 1-开启(默认值)
    public int time_set;  // 看护模式语音提醒播放 "count=3"时播放3次
    public int make_call = 1;  // 拨打电话  0-禁用 1-开启(默认值)
    public int search_terminal = 1; // 查找手表 0-禁用 1-开启(默认值)
    public int alarm = 1;  // 闹钟设置 0-禁用 1-开启(默认值)
    public int silent = 1;  // 静音设置  0-禁用 1-开启(默认值)
    public int behavior_mode;
    public int url_download;
    public int voice_notice;
    public int q_a;
    public int gps = 1; // 默认为1
    public int reboot;
    public int relatives = 1; // 直系亲属: 0-禁用 1-开启(默认值)
    public int heart_rate;
    public int video_jf;

    /**
     * These five chat fields are not written to or read from the parcel, so a Terminal rebuilt
     * from a parcel has them as null or 0.
     */
    public String lastSingleMessage;
    public int singleChatCount;
    public String lastGroupMessage;
    public int groupChatCount;
    public Uri groupIcon;

    /**
     * Element types must supply a CREATOR, as the parcel code rebuilds both lists through it.
     */
    public List<QueryWatcherListResult.Data> guardians;
    public List<QueryGroupInfoResult.Data> groupInfos;

	public Terminal() {
	}

    /**
     * Each read must match the type and position of the corresponding write; one mismatch shifts
     * every later field and corrupts the object.
     */
    protected Terminal(Parcel in) {
        groupIsDistrub = in.readInt();
        isowner = in.readInt();
        terminalid = in.readString();
        userterminalid = in.readString();
        videoterminalid = in.readString();
        imei = in.readString();
        // Uses Uri's class loader so the framework can find the Uri CREATOR; a null icon written
        // by writeParcelable reads back as null.
        icon = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        relation = in.readString();
        birthday = in.readString();
        height = in.readInt();
        weight = in.readInt();
        gender = in.readInt();
        mobiletype = in.readInt();
        mobile = in.readString();
        mobile2 = in.readString();
        areacode = in.readString();
        areacode2 = in.readString();
        whitenum = in.readInt();
        confirmstate = in.readInt();
        antioff = in.readInt();
        pedometer = in.readInt();
        schpower = in.readInt();
        shake = in.readInt();
        volume = in.readInt();
        wechat = in.readInt();
        workmode = in.readString();
        call_vol = in.readInt();
        ring_vol = in.readInt();
        camera = in.readString();
        monitor = in.readInt();
        check_bill = in.readInt();
        time_set = in.readInt();
        make_call = in.readInt();
        search_terminal = in.readInt();
        alarm = in.readInt();
        silent = in.readInt();
        behavior_mode = in.readInt();
        url_download = in.readInt();
        voice_notice = in.readInt();
        q_a = in.readInt();
        gps = in.readInt();
        reboot = in.readInt();
        relatives = in.readInt();
        heart_rate = in.readInt();
        video_jf = in.readInt();
        // Builds new ArrayLists through each element CREATOR; a list written as null comes back
        // null.
        guardians = in.createTypedArrayList(QueryWatcherListResult.Data.CREATOR);
        groupInfos = in.createTypedArrayList(QueryGroupInfoResult.Data.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupIsDistrub);
        dest.writeInt(isowner);
        dest.writeString(terminalid);
        dest.writeString(userterminalid);
        dest.writeString(videoterminalid);
        dest.writeString(imei);
        // Passes the caller's flags on to the Uri's own writeToParcel.
        dest.writeParcelable(icon, flags);
        dest.writeString(name);
        dest.writeString(relation);
        dest.writeString(birthday);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(gender);
        dest.writeInt(mobiletype);
        dest.writeString(mobile);
        dest.writeString(mobile2);
        dest.writeString(areacode);
        dest.writeString(areacode2);
        dest.writeInt(whitenum);
        dest.writeInt(confirmstate);
        dest.writeInt(antioff);
        dest.writeInt(pedometer);
        dest.writeInt(schpower);
        dest.writeInt(shake);
        dest.writeInt(volume);
        dest.writeInt(wechat);
        dest.writeString(workmode);
        dest.writeInt(call_vol);
        dest.writeInt(ring_vol);
        dest.writeString(camera);
        dest.writeInt(monitor);
        dest.writeInt(check_bill);
        dest.writeInt(time_set);
        dest.writeInt(make_call);
        dest.writeInt(search_terminal);
        dest.writeInt(alarm);
        dest.writeInt(silent);
        dest.writeInt(behavior_mode);
        dest.writeInt(url_download);
        dest.writeInt(voice_notice);
        dest.writeInt(q_a);
        dest.writeInt(gps);
        dest.writeInt(reboot);
        dest.writeInt(relatives);
        dest.writeInt(heart_rate);
        dest.writeInt(video_jf);
        // The two lists go last, matching the final two reads in the Parcel constructor.
        dest.writeTypedList(guardians);
        dest.writeTypedList(groupInfos);
    }

    /**
     * Returns 0 since no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild Terminal objects; newArray returns an array of null entries of
     * the requested size.
     */
    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}

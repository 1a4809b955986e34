/*
 * Pairs a numeric action code with three int values, and defines the action codes 1 to 13 as
 * constants.
 */
package com.obdevex.kids.entities;

/**
 * 操作entity类
 */

public class Operation {
    /**
     * Meant to hold one of the ACTION_ constants, though nothing here checks this.
     */
    public int actionId;
    public int img;
    public int img2;
    public int text;

    public static final int ACTION_RESET = 1;//远程重启
    public static final int ACTION_SEARCH = 2;//查找
    public static final int ACTION_DELETE = 3;//取消监护
    public static final int ACTION_RESET_POWER = 4;//恢复出厂设置
    //info 信息
    public static final int ACTION_INFO = 5;//信息
    public static final int ACTION_SILENT = 6;//静音模式
    public static final int ACTION_SCHEDULER = 7;//定时开关机
    public static final int ACTION_FENCING = 8;//电子围栏
    public static final int ACTION_SHUT_DOWN = 9;//远程关机
    public static final int ACTION_ALARM = 10;//闹钟设置
    public static final int ACTION_VOLUME = 11;//音量设置选择
    public static final int ACTION_LOCATION_MODE = 12;//定位方式设置
    public static final int ACTION_CHECK_BILL = 13;//查询话费

	/**
	 * Stores all four arguments as given; an actionId outside 1 to 13 is accepted unchanged.
	 */
	public Operation(int actionId, int img, int img2, int text) {
		this.actionId = actionId;
		this.img = img;
		this.img2 = img2;
		this.text = text;
	}

}

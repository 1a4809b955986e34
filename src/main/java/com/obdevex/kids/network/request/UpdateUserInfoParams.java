/*
 * Holds a user profile update: a fixed syschannel string and no cmd field, the profile values, and
 * an optional filename from which the file extension is derived.
 */
package com.obdevex.kids.network.request;

public class UpdateUserInfoParams {
    private String syschannel = "小淘儿童手表-西瓜皮";
    public String userid;
    public String userkey;
    private String name;
    private String address;
    private String area;
    private String description;
    private int sex;
    private int age;
    public String filename;
    //文件扩展名，取自filename最后一个"."之后的部分
    public String fileextraname;

    public UpdateUserInfoParams(String userid, String userkey, String name, String address,
                                String area, String description, int sex, int age, String filename) {
        this.userid = userid;
        this.userkey = userkey;
        this.name = name;
        this.address = address;
        this.area = area;
        this.description = description;
        this.sex = sex;
        this.age = age;
        this.filename = filename;
        // A null filename leaves fileextraname null. For "avatar.png" the last dot is at index 6,
        // giving "png"; with no dot, lastIndexOf returns -1 and the whole name is kept.
        if(filename != null) {
            this.fileextraname = filename.substring(filename.lastIndexOf(".") + 1);
        }
    }
}

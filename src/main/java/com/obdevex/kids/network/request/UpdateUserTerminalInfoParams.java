/*
 * Request body with cmd "updateuserterminainfo" holding a terminal's profile: birthday, grade,
 * name, relation, height, weight, gender and two phone numbers, each with its own area code, keyed
 * by userkey and userterminalid.
 */
package com.obdevex.kids.network.request;

public class UpdateUserTerminalInfoParams {


    private String cmd = "updateuserterminainfo";
    private String userkey;
    private String userterminalid;
    private String birthday;
    private String grade;
    private String mobile;
    private String name;
    private String relation;
    private int weight;
    private int height;
    private int gender;

    private String mobile2;
    private int mobiletype;
    private String areacode;
    private String areacode2;


    /**
     * The parameters list height before weight, while the fields list weight first. Assignment is
     * by name, so a call passing 120 then 25 in those slots sets height to 120 and weight to 25.
     */
    public UpdateUserTerminalInfoParams(String userkey, String userterminalid, String birthday,
                                        String grade, String mobile, String name, String relation,
                                        int height, int weight, int gender, String mobile2, int mobiletype,
                                        String areacode, String areacode2) {
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.birthday = birthday;
        this.grade = grade;
        this.mobile = mobile;
        this.name = name;
        this.relation = relation;
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.mobile2 = mobile2;
        this.mobiletype = mobiletype;
        this.areacode = areacode;
        this.areacode2 = areacode2;
    }
}

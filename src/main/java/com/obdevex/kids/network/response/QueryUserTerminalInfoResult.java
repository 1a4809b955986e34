/*
 * Reply listing profile entries; height, weight, gender and mobiletype are ints, while birthday,
 * grade and expire are strings, and each mobile number has its own areacode field.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryUserTerminalInfoResult extends BasicResult{

    public List<Data> result;

    public static class Data {
        public String birthday;
        public String grade;
        public int height;
        public String relation;
        public String mobile;
        public String areacode;
        public String mobile2;
        public String areacode2;
        public int gender;
        public int weight;
        public int mobiletype;
        public String name;
        public String expire;
    }
}

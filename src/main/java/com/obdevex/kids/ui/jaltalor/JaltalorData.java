package com.obdevex.kids.ui.jaltalor;

import java.util.List;

/**
 * Lazily created single instance, built on the first getInstance call.
 */
public class JaltalorData {
    private static JaltalorData instance = null;

    private String jaltalor_uid;
    private List<String> codeStr;

    public static JaltalorData getInstance(){
        if (instance == null) {
            instance = new JaltalorData();
        }
        return instance;
    }

    public String getJaltalor_uid() {
        return jaltalor_uid;
    }

    public void setJaltalor_uid(String jaltalor_uid) {
        this.jaltalor_uid = jaltalor_uid;
    }

    public List<String> getCodeStr() {
        return codeStr;
    }

    public void setCodeStr(List<String> codeStr) {
        this.codeStr = codeStr;
    }

    /**
     * Entries are "key=value" strings. This returns the value of the last entry that contains str
     * (a substring match, not an exact key), or "" when the list is null or empty or nothing
     * matches. For example, with ["a=1", "ab=2"], getCode("a") returns "2". An entry with an empty
     * value or without "=" gives "".
     */
    public String getCode(String str){
        String code = "";
        if(codeStr == null || codeStr.size() == 0){
            return code;
        }else{
            for (int i = 0;i<codeStr.size();i++){
                if(codeStr.get(i).contains(str)){
                    String[] strs = codeStr.get(i).split("=");
                    code = strs.length > 1 ? strs[1] : "";
                }
            }
        }
        return code;
    }
}

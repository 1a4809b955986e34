/*
 * Parses a response carrying a numeric status plus IP, Port and Uid strings. No message is read,
 * so message stays null even on success.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushParamResult extends BaseResult {

    private String IP;
    private String Port;
    private String Uid;

    public static PushParamResult parse(String jsonStr) {
        PushParamResult result = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            result = new PushParamResult();
            try {
                JSONObject json = new JSONObject(jsonStr);
                // optInt turns the number into text, e.g. 1 becomes "1". A missing or non-numeric
                // status gives "0".
                result.setStatus("" + json.optInt("status"));
                // Absent keys here yield empty strings, not null.
                result.setIP(json.optString("IP"));
                result.setPort(json.optString("Port"));
                result.setUid(json.optString("Uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String Port) {
        this.Port = Port;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String Uid) {
        this.Uid = Uid;
    }
}

/*
 * Parses a JSON response into a status and message pair, both kept as strings. Null or empty input
 * yields null. Missing keys fall back to "false" and a fixed failure message.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult {
    //"status":"true","message":"OK"
    public String status;
    public String message;

    public static BaseResult parse(String jsonStr) {
        BaseResult result = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            result = new BaseResult();
            try {
                JSONObject json = new JSONObject(jsonStr);
                result.setMessage(json.optString("message", "操作失败"));
                result.setStatus(json.optString("status", "false"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Parses the init response. It reads status and message as BaseResult does, then copies the nested
 * "result" object's id, token and four URL strings into a ResultEntity. Its static parse hides
 * BaseResult.parse rather than overriding it, so the call must name InitResult to get the nested
 * fields.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResult extends BaseResult {
    //"status":"true","message":"OK","result":{"id":"","token":"","url":""}
    private ResultEntity result;

    public static InitResult parse(String jsonStr) {
        InitResult result = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            result = new InitResult();
            // Attached before parsing, so getResult() is non-null whenever parse returns an
            // object. This holds even for malformed JSON or a response lacking "result"; in those
            // cases every entity field stays null.
            result.setResult(new ResultEntity());
            try {
                JSONObject json = new JSONObject(jsonStr);
                result.setMessage(json.optString("message", "操作失败"));
                result.setStatus(json.optString("status", "false"));
                JSONObject resultObj = json.optJSONObject("result");
                if (resultObj != null) {
                    // optString with no fallback gives an empty string for an absent key. Once a
                    // result object exists, each field holds its value or "", not null.
                    result.getResult().setId(resultObj.optString("id"));
                    result.getResult().setToken(resultObj.optString("token"));
                    result.getResult().setUrl(resultObj.optString("url"));
                    result.getResult().setPushUrl(resultObj.optString("pushUrl"));
                    result.getResult().setChannelUrl(resultObj.optString("channelUrl"));
                    result.getResult().setNewsUrl(resultObj.optString("newsUrl"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * Plain holder for the nested result fields; its setters store values as given, with no
     * checks.
     */
    public static class ResultEntity {
        private String id;
        private String token;
        private String url;
        private String pushUrl;
        private String channelUrl;
        private String newsUrl;

        public String getNewsUrl() {
            return newsUrl;
        }

        public void setNewsUrl(String newsUrl) {
            this.newsUrl = newsUrl;
        }

        public String getChannelUrl() {
            return channelUrl;
        }

        public void setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
        }

        public String getPushUrl() {
            return pushUrl;
        }

        public void setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

package com.jaltalor.sdk.net.base;

/**
 * One HTTP answer: its status code (0 when no answer came) and its body text.
 */
public class HttpEntity {
    private int statusCode;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Parsed channel list. result and channel stay null when the answer lacks them, so readers must
 * check before walking the list. Each item pairs the name shown with its code.
 */
package com.obdevex.kids.ui.jaltalor.bean;

import java.util.List;

/**
 * The channel list answer: {"result":{"channel":[{"name":..,"code":..}]}}.
 */
public class ChannelBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<ChannelItem> channel;

        public List<ChannelItem> getChannel() {
            return channel;
        }
    }

    public static class ChannelItem {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}

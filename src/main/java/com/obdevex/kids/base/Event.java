package com.obdevex.kids.base;

/**
 * Events posted on RxBus and EventBus between screens.
 */
public enum Event {
    REFRESH_LIST, REFRESH_TERMINAL_LIST, BACK_HOMEACTIVITY, LOGIN_ERROR, CLEAR_CHAT_LOG
}

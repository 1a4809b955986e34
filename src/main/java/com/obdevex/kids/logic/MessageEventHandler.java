/*
 * Routes clicks and long presses on chat message views to handlers that the chat screen registers.
 * The listener wrappers below each hold one message and call static methods here, which pass the
 * event on to whichever Handler, AuthPhoneHandler, LongPressHandler or size listener is currently
 * set. An event is dropped when its handler is null. All state is static, so one set of handlers
 * and one playing item are shared across every message view.
 */
package com.obdevex.kids.logic;

import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.view.chat.Listener;

public class MessageEventHandler {
    /**
     * The voice message now playing, or null. It is set by onClickVoice and cleared by
     * onPlayCompletion, so that the handler can be told which item to stop.
     */
    private static Object currentPlayingItem;
    private static Handler handler;
    private static AuthPhoneHandler authPhoneHandler;
    private static LongPressHandler longPressHandler;
    private static ImageViewSizeChangeListener onSizeChangeListener;

    public static void setHandler(Handler handler) {
        MessageEventHandler.handler = handler;
    }

    public static void setAuthPhoneHandler(AuthPhoneHandler handler) {
        authPhoneHandler = handler;
    }

    public static void setLongPressHandler(LongPressHandler handler) {
        longPressHandler = handler;
    }

    /**
     * Called when playback ends. It clears the playing item even when no handler is set, so a
     * later click does not try to stop an item that has already finished.
     */
    public static void onPlayCompletion() {
        if (handler != null && currentPlayingItem != null) {
            handler.onStopPlay(currentPlayingItem);
        }
        currentPlayingItem = null;
    }

    /**
     * Stops whatever was playing before starting the new item, so at most one voice item is
     * tracked at a time. Clicking the item that is already playing passes the same object to
     * onStopPlay and then to playVoice.
     */
    private static void onClickVoice(Object chatMessage) {
        if (handler != null && currentPlayingItem != null) {
            handler.onStopPlay(currentPlayingItem);
        }
        currentPlayingItem = chatMessage;
        if (handler != null) {
            handler.playVoice(chatMessage);
        }
    }

    private static void onClickImage(Object chatMessage) {
        if (handler != null) {
            handler.playImage(chatMessage);
        }
    }

    public static void onAuthPhone(AuthPhone authPhone, boolean accept) {
        if (authPhoneHandler != null) {
            authPhoneHandler.onAuthPhone(authPhone, accept);
        }
    }

    public static class VoiceListenerWrapper implements Listener {
        private Object chatMessage;

        public VoiceListenerWrapper(Object chatMessage) {
            this.chatMessage = chatMessage;
        }

        @Override
        public void onClick(View v) {
            MessageEventHandler.onClickVoice(chatMessage);
        }

        @Override
        public void onLongClick(View v) {
            // The isSelf flag comes from a different field for each type: a group message counts
            // as self when it has no sender, and a direct message uses its isLeft flag. The
            // message id goes in as the string argument, and other message types get no popup.
            if (chatMessage instanceof GroupChatMessage) {
                GroupChatMessage message = (GroupChatMessage) chatMessage;
                showPopWindow(v, message.getSender() == null, message, message.get_id().toString());
            } else if (chatMessage instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) chatMessage;
                showPopWindow(v, message.isLeft, message, message.get_id().toString());
            }
        }
    }

    /**
     * These overloads mirror the three onLongPress forms of LongPressHandler. Which one a wrapper
     * calls decides whether a path or id and the image flag reach the handler.
     */
    public static void showPopWindow(View view, boolean isSelf, Object chatMessage, String path, boolean isImage) {
        if (longPressHandler != null) {
            longPressHandler.onLongPress(view, isSelf, chatMessage, path, isImage);
        }
    }

    public static void showPopWindow(View view, boolean isSelf, Object chatMessage, String id) {
        if (longPressHandler != null) {
            longPressHandler.onLongPress(view, isSelf, chatMessage, id);
        }
    }

    public static void showPopWindow(View v, boolean isSelf, Object chatMessage) {
        if (longPressHandler != null) {
            longPressHandler.onLongPress(v, isSelf, chatMessage);
        }
    }

    public static class TextListenerWrapper implements Listener {
        private Object chatMessage;

        public TextListenerWrapper(Object chatMessage) {
            this.chatMessage = chatMessage;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onLongClick(View v) {
            // Long presses on text always report isSelf as false and carry no id or path.
            MessageEventHandler.showPopWindow(v, false, chatMessage);
        }
    }

    /**
     * A click-only variant for image views. ImageListenerWrapper below adds a long press that
     * carries the image path.
     */
    public static class ImageClickListenerWrapper implements View.OnClickListener {
        private Object chatMessage;

        public ImageClickListenerWrapper(Object chatMessage) {
            this.chatMessage = chatMessage;
        }

        @Override
        public void onClick(View v) {
            MessageEventHandler.onClickImage(chatMessage);
        }
    }

    public static class ImageListenerWrapper implements Listener {
        private Object chatMessage;
        private String path;

        public ImageListenerWrapper(Object chatMessage, String path) {
            this.chatMessage = chatMessage;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            MessageEventHandler.onClickImage(chatMessage);
        }

        @Override
        public void onLongClick(View v) {
            // Long presses on images always report isSelf as true and pass the stored path with
            // isImage set.
            MessageEventHandler.showPopWindow(v, true, chatMessage, path, true);
        }
    }

    public static class AuthPhoneClickListener implements View.OnClickListener {

        private AuthPhone authPhone;
        private long lastClickMillis;

        public AuthPhoneClickListener(AuthPhone authPhone) {
            this.authPhone = authPhone;
        }

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Drops clicks within 1000 ms of the last accepted one. lastClickMillis starts at 0, so the
            // first click always passes. The window is per listener, so both buttons sharing one
            // listener are throttled together.
            if (now - this.lastClickMillis > 1000) {
                this.lastClickMillis = now;
                // Only the view with id pass_tv accepts. A click on any other view this listener
                // is attached to counts as a reject.
                if (v.getId() == R.id.pass_tv) {
                    MessageEventHandler.onAuthPhone(authPhone, true);
                } else {
                    MessageEventHandler.onAuthPhone(authPhone, false);
                }
            }
        }
    }

    /**
     * Called from image views. It does nothing until setOnImageViewSizeChangeListener has been
     * called with a listener.
     */
    public static void onImageViewSizeChanged(View v) {
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onImageViewSizeChanged(v);
        }
    }

    public static void setOnImageViewSizeChangeListener(ImageViewSizeChangeListener listener) {
        onSizeChangeListener = listener;
    }

    public interface AuthPhoneHandler {
        void onAuthPhone(AuthPhone authPhone, boolean accept);
    }

    public interface Handler {
        void playVoice(Object chatMessage);

        void playImage(Object chatMessage);

        void onStopPlay(Object chatMessage);
    }

    public interface LongPressHandler {
        void onLongPress(View v, boolean isSelf, Object chatMessage, String path, boolean isImage);

        void onLongPress(View v, boolean isSelf, Object chatMessage, String path);

        void onLongPress(View v, boolean isSelf, Object chatMessage);
    }

    public interface ImageViewSizeChangeListener {
        void onImageViewSizeChanged(View v);
    }

}

package com.obdevex.kids.logic;

import android.media.MediaPlayer;

/**
 * Plays one chat voice file at a time. When it ends, or cannot be played, MessageEventHandler is
 * told, so the playing row stops its animation.
 */
public class AudioService implements MediaPlayer.OnCompletionListener {
    private MediaPlayer player;

    /**
     * A file still playing is stopped without a completion call: the handler already stopped its
     * row before asking for the next one.
     */
    public void play(String path) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            onCompletion(player);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        MessageEventHandler.onPlayCompletion();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

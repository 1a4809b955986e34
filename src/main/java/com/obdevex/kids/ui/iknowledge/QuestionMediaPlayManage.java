/*
 * Keeps one MediaPlayer for question voices, made on the first play and then reused. It tells the
 * presenter to stop the voice animation when playback ends or is paused. After release, the next
 * playMedia makes a new player.
 */
package com.obdevex.kids.ui.iknowledge;

import android.media.MediaPlayer;

/**
 * Plays the voice of a question; the presenter's voice animation stops when it ends.
 */
public class QuestionMediaPlayManage implements MediaPlayer.OnCompletionListener {
    private final QusetionPresenter presenter;
    private MediaPlayer player;
    /**
     * File last prepared. A replay of the same file can seek back instead of preparing it again.
     */
    private String path;

    public QuestionMediaPlayManage(QusetionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * isNew: a newly downloaded voice; otherwise the last one is played again from its start.
     */
    public void playMedia(String filePath, boolean isNew) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            // When the path is the same and isNew is false, playback seeks to 0 and replays
            // without reading the file again.
            if (isNew || !filePath.equals(path)) {
                player.reset();
                player.setDataSource(filePath);
                // prepare is synchronous and runs on the calling thread.
                player.prepare();
                path = filePath;
            } else {
                player.seekTo(0);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlay() {
        // Only a voice that is playing is paused and reported, so stopping twice, or before any
        // play, does nothing.
        if (isPlaying()) {
            player.pause();
            presenter.stopFrameAnimation();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        presenter.stopFrameAnimation();
    }
}

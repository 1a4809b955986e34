package com.obdevex.kids.logic;

import android.media.MediaRecorder;

import java.io.File;

public class RecoderService implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    /**
     * Recording is capped at 60 s. onInfo is empty, so reaching the cap is not reported to
     * callers.
     */
    private static final int RECORDER_MAX = 60 * 1000;

    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private boolean hasError;

    public RecoderService() {
        initMediaRecorder();
    }

    private void initMediaRecorder() {
        // Frees any previous recorder and detaches its listeners before a new one is created.
        release();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);
    }

    /**
     * This also deletes the current file. Call stop() first to keep it, because stop() clears the
     * path.
     */
    public void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        deleteCurrentFile();
    }

    public void start(String path) {
        // After release() every start is a no-op.
        if (mMediaRecorder == null) {
            return;
        }
        if (hasError) {
            // hasError stays set until a start succeeds, so a start after a failure begins with a
            // new recorder.
            initMediaRecorder();
        }
        mCurrentFilePath = path;
        try {
            // reset() returns the recorder to its initial state, which it must be in before the
            // source, format and file can be set again.
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setMaxDuration(RECORDER_MAX);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            hasError = false;
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时重建录音器并重试一次
            if (!hasError) {
                hasError = true;
                start(path);
            } else {
                // the retry failed too: stop() then gives no path, so nothing is sent
                deleteCurrentFile();
            }
        }
    }

    /**
     * Returns the recorded file path, or null if nothing was started or the recorder failed to
     * start. The file then belongs to the caller and is no longer deleted by cancel or release.
     */
    public String stop() {
        tryStop();
        String path = mCurrentFilePath;
        mCurrentFilePath = null;
        return path;
    }

    public void cancel() {
        tryStop();
        deleteCurrentFile();
    }

    public int getAmplitude() {
        if (mMediaRecorder != null) {
            return mMediaRecorder.getMaxAmplitude();
        }
        return 0;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    private void deleteCurrentFile() {
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            if (file.exists()) {
                file.delete();
            }
            mCurrentFilePath = null;
        }
    }

    /**
     * stop() throws when nothing was recorded or the recorder is not running, so the exception is
     * swallowed.
     */
    private void tryStop() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

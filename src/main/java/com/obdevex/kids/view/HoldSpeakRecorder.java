/*
 * Uses the permission check made in onStart to decide whether onEnd, onCancel and onMove do
 * anything. A press held longer than half a second is stopped and handed to the subclass through
 * onRecorded, with the file's duration. A shorter press is cancelled. onTick does nothing.
 */
package com.obdevex.kids.view;

import android.app.Activity;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.RecoderService;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.PermissionsUtil;

/**
 * Records a voice message while a chat screen's HoldSpeakButton is held, showing the recording
 * state in its image view; the chat builds and sends the message from the recorded file.
 */
public abstract class HoldSpeakRecorder implements HoldSpeakButton.OnHoldSpeakListener {
    private final Activity context;
    private final ImageView recording_state_iv;
    private final Vibrator vibrator;
    private final RecoderService recoderService;
    private long startTimeMillis;
    /**
     * Set again on each press, so a press made without permission never touches the recorder or
     * the state image in later callbacks.
     */
    private boolean hasPermission;

    public HoldSpeakRecorder(Activity context, ImageView stateView, Vibrator vibrator, RecoderService recoderService) {
        this.context = context;
        this.recording_state_iv = stateView;
        this.vibrator = vibrator;
        this.recoderService = recoderService;
    }

    /** A recording was kept: its file and its length in seconds. */
    protected abstract void onRecorded(String filepath, int duration);

    @Override
    public void onStart() {
        // With false this only checks, never prompts, so a user without the permission sees the
        // toast on every press.
        hasPermission = PermissionsUtil.checkRecordAudioPermission(context, false);
        if (!hasPermission) {
            Toast.makeText(context, "获取录音权限失败，请前往应用设置中手动开启！", Toast.LENGTH_SHORT).show();
        } else {
            recording_state_iv.setImageResource(R.drawable.pop_recording);
            recording_state_iv.setVisibility(View.VISIBLE);
            // Uses elapsedRealtime because it is monotonic and ignores wall-clock changes, so the
            // length test in onEnd cannot go negative.
            startTimeMillis = SystemClock.elapsedRealtime();
            vibrator.vibrate(50);
            String filePath = IOUtil.randomFilePath(System.currentTimeMillis() + ".amr");
            recoderService.start(filePath);
        }
    }

    @Override
    public void onEnd() {
        if (hasPermission) {
            recording_state_iv.setVisibility(View.INVISIBLE);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The limit is 500 ms: a 400 ms press is cancelled and nothing is reported, while an
            // 800 ms press is stopped and passed on.
            if (elapsedRealtime - startTimeMillis > 500) {
                String filepath = recoderService.stop();
                // When stop returns null, onRecorded is not called and no message follows.
                if (filepath != null) {
                    onRecorded(filepath, LoadChatResource.getDuration(filepath));
                }
            } else {
                recoderService.cancel();
            }
        }
    }

    @Override
    public void onCancel() {
        if (hasPermission) {
            recording_state_iv.setVisibility(View.INVISIBLE);
            recoderService.cancel();
        }
    }

    @Override
    public void onMove(boolean in) {
        if (hasPermission) {
            if (in) {
                recording_state_iv.setImageResource(R.drawable.pop_recording);
            } else {
                // Only the image changes here; recording goes on until onEnd or onCancel.
                recording_state_iv.setImageResource(R.drawable.pop_cancel);
            }
        }
    }

    @Override
    public void onTick(int seconds) {
    }
}

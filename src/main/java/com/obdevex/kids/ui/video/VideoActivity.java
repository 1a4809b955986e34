package com.obdevex.kids.ui.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.StatisticsCallingTime;
import com.obdevex.kids.network.NetworkClient;

/**
 * A video call with a watch that has joined it (extras "terminal" and "trial"). The picture needs
 * the video vendor's SDK, which the app does not have; the screen names the watch and hangs up.
 * A trial call ends after its three free minutes. Closing reports the call's length.
 */
public class VideoActivity extends ThemedActivity {
    static final long TRIAL_MILLIS = 3 * 60 * 1000;

    private Terminal terminal;
    private long start;
    private final Handler handler = new Handler();
    private final Runnable hangUp = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        terminal = getIntent().getParcelableExtra("terminal");
        ((TextView) findViewById(R.id.video_name_tv)).setText(String.format(getString(R.string.call_video_with), terminal.name));
        findViewById(R.id.video_hangup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        start = SystemClock.elapsedRealtime();
        if (getIntent().getBooleanExtra("trial", false)) {
            handler.postDelayed(hangUp, TRIAL_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(hangUp);
        super.onDestroy();
        int seconds = (int) ((SystemClock.elapsedRealtime() - start) / 1000);
        NetworkClient.ioExecutor.execute(new StatisticsCallingTime(terminal.videoterminalid, seconds));
    }
}

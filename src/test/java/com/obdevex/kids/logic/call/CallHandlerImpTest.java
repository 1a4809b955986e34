/*
 * Drives the call dialog as a screen does. Setup logs in, loads the first watch through
 * LoadTerminalList, keeps that watch's record from the service store so tests can change it, and
 * installs a CallViewDelegate on a bare activity. checkVideoPayState then shows the dialog once
 * the IO pool and main looper settle. Each test clicks through its buttons and checks the started
 * intent, the toast, or what the store recorded.
 */
package com.obdevex.kids.logic.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.ui.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call dialog as a screen shows it through CallManager, with the CallHandler the app registers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHandlerImpTest {
    private Terminal terminal;
    private JsonObject watch;
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.login();
        terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        // Tests change this live record (video_jf, poweroff, iffree) to alter what the service
        // reports. They also read back what the app's calls stored.
        watch = TestSupport.store().watch(terminal.terminalid);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CallManager shows its dialog through this delegate, so it must be set before
        // checkVideoPayState is called.
        CallManager.setCallViewDelegate(new CallViewDelegate(activity));
    }

    private Dialog callDialog(Terminal terminal) {
        // The pay state is fetched over the network, so the dialog exists only after the IO pool
        // and looper are idle.
        CallManager.checkVideoPayState(terminal);
        TestSupport.waitForIo();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // A click may start a network request, so each click waits for the pool and looper before
        // the test reads results.
        TestSupport.waitForIo();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceCallDialsTheWatchNumber() {
        Dialog dialog = callDialog(terminal);
        // With the trial unused, the third-card button shows the trial label.
        assertEquals("开始试用", text(dialog, R.id.dialog_thirdcard_text_up));
        click(dialog, R.id.dialog_call);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The app opens the dialler (ACTION_DIAL) rather than placing the call. The number carries
        // a plus sign and the country code.
        assertEquals("tel:+8613900139001", intent.getDataString());
    }

    @Test
    public void aWatchWithoutVideoIsOfferedNoVideoCall() {
        terminal.video_jf = 0;
        // A watch with video_jf 0 gets its video button hidden, not merely disabled.
        assertEquals(View.GONE, callDialog(terminal).findViewById(R.id.dialog_vedio).getVisibility());
    }

    @Test
    public void monitorHasTheWatchCallBack() {
        click(callDialog(terminal), R.id.dialog_monitor);
        assertEquals(activity.getString(R.string.call_monitor_started), ShadowToast.getTextOfLatestToast());
        // The service records a monitor call from the watch's number to the account's number,
        // meaning the watch calls the user back.
        assertEquals("13900139001>13800138000", watch.get("monitorcall").getAsString());
    }

    @Test
    public void aTrialVideoCallIsReportedAndUsesUpTheTrial() {
        Dialog dialog = callDialog(terminal);
        // Video first, then the third-card (trial) option, which starts VideoActivity with the
        // trial extra.
        click(dialog, R.id.dialog_vedio);
        click(dialog, R.id.dialog_thirdcard);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("trial", false));
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Hanging up and destroying the video screen reports the call. waitForIo lets that report
        // reach the store before it is counted.
        video.get().findViewById(R.id.video_hangup_btn).performClick();
        video.pause().stop().destroy();
        TestSupport.waitForIo();
        assertEquals(1, watch.getAsJsonArray("videocalls").size());
        // A fresh dialog shows the activation label once the single trial call is used up.
        assertEquals("请激活", text(callDialog(terminal), R.id.dialog_thirdcard_text_up));
    }

    @Test
    public void aVideoCallToAPoweredOffWatchSaysSo() {
        watch.addProperty("poweroff", true);
        Dialog dialog = callDialog(terminal);
        click(dialog, R.id.dialog_vedio);
        click(dialog, R.id.dialog_thirdcard);
        assertEquals(activity.getString(R.string.call_watch_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingAfterTheTrialAnswersUnpaid() {
        // The first product's first pay option is marked not free. Choosing the third card then
        // opens a pay popup, and confirming it ends in the not-paid toast.
        watch.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("productpay").get(0)
                .getAsJsonObject().addProperty("iffree", "0");
        Dialog dialog = callDialog(terminal);
        click(dialog, R.id.dialog_vedio);
        click(dialog, R.id.dialog_thirdcard);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        TestSupport.waitForIo();
        assertEquals(activity.getString(R.string.call_not_paid), ShadowToast.getTextOfLatestToast());
    }
}

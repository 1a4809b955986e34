/*
 * Robolectric tests for the watch tool screen (ToolActivity_), which is built from a Terminal
 * passed as the "terminal" extra. Each test taps an entry, confirms the dialog the entry opens,
 * and then checks the effect on the watch's JSON record in TestSupport's store and the toast that
 * is shown. The helpers chain together: watch() logs in and picks a seeded watch, open() starts
 * the screen for its id, tap() clicks an entry and returns the dialog, and send() confirms it and
 * waits for the reply. The refusal test logs in but opens a made-up terminal id.
 */
package com.obdevex.kids.ui.tool;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.alarmlist.AlarmListActivity_;
import com.obdevex.kids.ui.silent.SilentListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

    private static ToolActivity_ open(String terminalid) {
        return open(terminal(terminalid));
    }

    /**
     * Only the id and the name are set; every other Terminal field keeps whatever the class gives
     * it unless a test sets it, as the search test does.
     */
    private static Terminal terminal(String terminalid) {
        Terminal terminal = new Terminal();
        terminal.terminalid = terminalid;
        terminal.name = "W";
        return terminal;
    }

    private static ToolActivity_ open(Terminal terminal) {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked as soon as this returns.
        return Robolectric.buildActivity(ToolActivity_.class, new Intent().putExtra("terminal", terminal)).setup().get();
    }

    /** The first seeded watch, with the account logged in. */
    private static JsonObject watch() {
        // Tests keep this object and read it again after a command, relying on it to reflect what
        // the service changed for that watch.
        TestSupport.login();
        return TestSupport.store().watches().get(0);
    }

    /** Taps the entry; its confirm dialog comes back. */
    private static Dialog tap(ToolActivity_ activity, int entry) {
        activity.findViewById(entry).performClick();
        // Only the most recently shown dialog is returned, so the entry must show its dialog
        // during the click itself.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button and waits for the answer. */
    private static void send(Dialog dialog) {
        ((ViewGroup) dialog.findViewById(R.id.button_view)).getChildAt(1).performClick();
        // The click above treats child 1 of button_view as the positive button; waiting for IO
        // lets the request and its answer finish before any assertion runs.
        TestSupport.waitForIo();
    }

    @Test
    public void entriesOpenTheWatchsListsWithTheirMode() {
        ToolActivity_ activity = open("t1");
        activity.findViewById(R.id.tool_alarm_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", ((Terminal) next.getParcelableExtra("terminal")).terminalid);
        // The alarm entry sends no mode, while the disturb entry sends mode 1; the -1 default
        // below makes a missing extra fail the check.
        assertFalse(next.hasExtra("mode"));

        activity.findViewById(R.id.tool_disturb_tv).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilentListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", -1));
    }

    @Test
    public void confirmedCommandsChangeTheWatchOnTheService() {
        JsonObject watch = watch();
        ToolActivity_ activity = open(watch.get("terminalid").getAsString());

        Dialog dialog = tap(activity, R.id.tool_loc_mode_tv);
        dialog.findViewById(R.id.loc_mode_hand).performClick();
        send(dialog);
        // Choosing the manual option and confirming stores "4@0" as the watch's workmode.
        assertEquals("4@0", watch.getAsJsonObject("config").get("workmode").getAsString());
        assertEquals(activity.getString(R.string.tool_command_done), ShadowToast.getTextOfLatestToast());

        dialog = tap(activity, R.id.tool_volume_tv);
        ((SeekBar) dialog.findViewById(R.id.ring_sb)).setProgress(8);
        ((SeekBar) dialog.findViewById(R.id.call_sb)).setProgress(2);
        send(dialog);
        // Each value arrives one higher than the bar's progress: progress 8 becomes ring_vol 9,
        // and progress 2 becomes call_vol 3.
        assertEquals(9, watch.getAsJsonObject("config").get("ring_vol").getAsInt());
        assertEquals(3, watch.getAsJsonObject("config").get("call_vol").getAsInt());

        // The reset is observed through the volume dialog, whose two bars must reopen at 0.
        send(tap(activity, R.id.tool_reset_tv));
        dialog = tap(activity, R.id.tool_volume_tv);
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.ring_sb)).getProgress());
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.call_sb)).getProgress());
        // Closed without sending, so no volume command goes out before the shutdown.
        dialog.dismiss();

        send(tap(activity, R.id.tool_shutdown_tv));
        assertEquals(0, watch.get("status").getAsInt());
    }

    @Test
    public void theWatchRestarts() {
        JsonObject watch = watch();
        send(tap(open(watch.get("terminalid").getAsString()), R.id.tool_restart_tv));
        assertTrue(watch.has("restarted"));
    }

    @Test
    public void findingTheWatchMakesItRingAndIsOfferedOnlyWhileItsSwitchIsOn() {
        JsonObject watch = watch();
        send(tap(open(watch.get("terminalid").getAsString()), R.id.tool_search_tv));
        assertTrue(watch.has("rang"));

        Terminal off = terminal(watch.get("terminalid").getAsString());
        off.search_terminal = 0;
        // A terminal whose search_terminal is 0 gets the search entry hidden, not merely disabled.
        assertEquals(View.GONE, open(off).findViewById(R.id.tool_search_tv).getVisibility());
    }

    @Test
    public void theBillCheckShowsTheCarriersAnswerAgainWhenTheScreenReopens() {
        String terminalid = watch().get("terminalid").getAsString();
        ToolActivity_ activity = open(terminalid);
        send(tap(activity, R.id.tool_check_bill_tv));
        String bill = ((TextView) activity.findViewById(R.id.tool_bill_tv)).getText().toString();
        // The bill text is passed as the failure message so that a mismatch shows what was
        // displayed.
        assertTrue(bill, bill.contains("13900139001") && bill.contains("23.50") && bill.contains("512"));
        // A fresh activity for the same watch shows the same text without a new check, so the
        // answer outlives the first screen.
        assertEquals(bill, ((TextView) open(terminalid).findViewById(R.id.tool_bill_tv)).getText().toString());
    }

    @Test
    public void aCommandTheServiceRefusesIsReported() {
        TestSupport.login();
        // Logged in, but the id belongs to no watch of the account, so the reset is refused and
        // the failure toast is expected.
        ToolActivity_ activity = open("not-my-watch");
        send(tap(activity, R.id.tool_reset_tv));
        assertEquals(activity.getString(R.string.tool_command_failed), ShadowToast.getTextOfLatestToast());
    }
}

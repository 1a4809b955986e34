/*
 * Robolectric tests for the list of silent and do-not-disturb periods and its edit screen. setUp
 * logs in and builds a Terminal from the store's first watch; save opens the SilentActivity_ the
 * list started, moves one time picker and presses save, and row lays out the list and returns its
 * only holder. addAndEdit runs one mode end to end: add a period starting at 9, change its end to
 * 18, then check the row text and that one record of the given kind is stored. The last test
 * expects a period ending before it starts to be refused and nothing stored.
 */
package com.obdevex.kids.ui.silent;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.aigestudio.wheelpicker.widgets.SingleLineWheelTimePicker;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.alarmlist.AlarmAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SilentListActivityTest {
    private Terminal watch;

    @Before
    public void setUp() {
        TestSupport.login();
        watch = new Terminal();
        // Only the id, taken from the store's first watch, and a name are filled in.
        watch.terminalid = TestSupport.store().watches().get(0).get("terminalid").getAsString();
        watch.name = "W";
    }

    private static AlarmAdapter.ViewHolder row(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        // A layout pass is needed before findViewHolderForAdapterPosition can return a holder.
        rv.layout(0, 0, 1000, 2000);
        // Exactly one period must be listed, so adding and then editing must not produce a second.
        assertEquals(1, rv.getAdapter().getItemCount());
        return (AlarmAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0);
    }

    /** Opens the period screen the list started, sets the start or end hour and saves. */
    private static SilentActivity_ save(Activity list, int picker, int hour) {
        // getNextStartedActivity returns the intent the list started, so the period screen gets
        // the same extras the list put in.
        SilentActivity_ silent = Robolectric.buildActivity(SilentActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((SingleLineWheelTimePicker) silent.findViewById(picker)).setSelectedHour(hour);
        silent.findViewById(R.id.save_button).performClick();
        TestSupport.waitForIo();
        return silent;
    }

    /** Adds a period of the mode's kind, edits it, and reads it back in the list and the store. */
    private void addAndEdit(int mode, String kind) {
        SilentListActivity_ list = Robolectric.buildActivity(SilentListActivity_.class,
                new Intent().putExtra("terminal", watch).putExtra("mode", mode)).setup().get();
        TestSupport.waitForIo();
        list.findViewById(R.id.add_button).performClick();
        // A successful save finishes the period screen.
        assertTrue(save(list, R.id.start_time_picker, 9).isFinishing());
        // Only the start hour was set, so the end 12:00 is the screen's initial end value; the
        // text ends in two spaces.
        assertEquals("09:00-12:00  ", row(list).time_tv.getText().toString());

        // Clicking the row opens the period screen again, this time to edit the existing period.
        row(list).list_item_view.performClick();
        assertTrue(save(list, R.id.end_time_picker, 18).isFinishing());
        assertEquals("09:00-18:00  ", row(list).time_tv.getText().toString());
        // Still one stored record, so the edit updated it in place.
        assertEquals(1, TestSupport.store().query(kind, watch.terminalid).size());
    }

    @Test
    public void silentPeriodIsAddedAndEdited() {
        addAndEdit(0, "silence");
    }

    @Test
    public void doNotDisturbPeriodIsAddedAndEdited() {
        addAndEdit(1, "disturb");
    }

    @Test
    public void periodEndingBeforeItStartsIsRefused() {
        // Opened directly with only the terminal, as for a new period.
        SilentActivity_ silent = Robolectric.buildActivity(SilentActivity_.class,
                new Intent().putExtra("terminal", watch)).setup().get();
        ((SingleLineWheelTimePicker) silent.findViewById(R.id.start_time_picker)).setSelectedHour(13);
        silent.findViewById(R.id.save_button).performClick();
        TestSupport.waitForIo();

        assertEquals(silent.getString(R.string.time_set_notice), ShadowToast.getTextOfLatestToast());
        // After the refusal the save button stays enabled so the user can try again.
        assertTrue(silent.findViewById(R.id.save_button).isEnabled());
        assertEquals(0, TestSupport.store().query("silence", watch.terminalid).size());
    }
}

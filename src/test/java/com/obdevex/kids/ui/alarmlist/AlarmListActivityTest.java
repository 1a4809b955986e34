/*
 * Robolectric tests for a watch's alarm list: alarms are added and edited through AlarmActivity_,
 * switched off and deleted from the list rows, and checked both in the rows and in
 * TestSupport.store(). setUp logs in and builds a Terminal carrying just the first stored watch's
 * id and a name.
 */
package com.obdevex.kids.ui.alarmlist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.aigestudio.wheelpicker.widgets.SingleLineWheelTimePicker;
import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.alarm.AlarmActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
    private Terminal watch;

    @Before
    public void setUp() {
        TestSupport.login();
        watch = new Terminal();
        watch.terminalid = TestSupport.store().watches().get(0).get("terminalid").getAsString();
        watch.name = "W";
    }

    private AlarmListActivity_ openList() {
        // waitForIo lets the list's load finish before rows are counted.
        AlarmListActivity_ list = Robolectric.buildActivity(AlarmListActivity_.class, new Intent().putExtra("terminal", watch)).setup().get();
        TestSupport.waitForIo();
        return list;
    }

    private static AlarmAdapter.ViewHolder row(Activity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.tool_alarm_recycler_view);
        // Measures and lays the RecyclerView out at 1000 by 2000 so it binds rows; without a
        // layout pass no view holder exists and the lookup returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return (AlarmAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static int rows(Activity list) {
        // Counts adapter items, so rows that are not laid out are counted too.
        return ((RecyclerView) list.findViewById(R.id.tool_alarm_recycler_view)).getAdapter().getItemCount();
    }

    /** Opens the alarm screen the list started, sets the hour and saves. */
    private void saveAlarm(AlarmListActivity_ list, int hour) {
        AlarmActivity_ alarm = Robolectric.buildActivity(AlarmActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((SingleLineWheelTimePicker) alarm.findViewById(R.id.time_picker)).setSelectedHour(hour);
        // The Saturday button toggles: on a new weekday alarm the first save adds Saturday, and
        // saving the same alarm again with this click removes it.
        alarm.findViewById(R.id.saturday_view).performClick();
        alarm.findViewById(R.id.save_button).performClick();
        TestSupport.waitForIo();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void alarmAddedEditedSwitchedOffAndDeletedShowsInTheList() {
        AlarmListActivity_ list = openList();
        assertEquals(0, rows(list));

        list.findViewById(R.id.tool_alarm_add_button).performClick();
        saveAlarm(list, 6);
        // REFRESH_LIST reloaded the list: weekdays plus Saturday
        assertEquals("06:00  ", row(list, 0).time_tv.getText().toString());
        assertEquals("Mon、Tue、Wed、Thu、Fri、Sat", row(list, 0).weeks_tv.getText().toString());

        row(list, 0).list_item_view.performClick();
        saveAlarm(list, 7);
        assertEquals(1, rows(list));
        // Saturday toggled off again
        assertEquals("Weekdays", row(list, 0).weeks_tv.getText().toString());

        row(list, 0).is_open_switch.performClick();
        TestSupport.waitForIo();
        // Reopening the list checks that the off state and the later time were stored, not just
        // shown.
        list = openList();
        assertEquals("07:00  ", row(list, 0).time_tv.getText().toString());
        assertEquals("Off", row(list, 0).state_tv.getText().toString());

        row(list, 0).swipe_delete_button.performClick();
        TestSupport.waitForIo();
        assertEquals(0, rows(list));
        // A fresh list confirms the delete reached the store.
        assertEquals(0, rows(openList()));
    }

    @Test
    public void deletingAnAlarmLeavesTheOthersSwitchesAsTheyWere() {
        for (int isopen : new int[]{1, 0, 1}) {
            JsonObject alarm = new JsonObject();
            // Times follow the switch value, giving 01:00, 00:00 and 01:00, and the week value is
            // the same for all three.
            alarm.addProperty("time", "0" + isopen + ":00");
            alarm.addProperty("isopen", isopen);
            alarm.addProperty("week", 127);
            TestSupport.store().save("alarm", watch.terminalid, alarm);
        }
        AlarmListActivity_ list = openList();
        assertEquals(3, rows(list));

        row(list, 0).swipe_delete_button.performClick();
        TestSupport.waitForIo();
        assertEquals(2, rows(list));
        List<JsonObject> kept = TestSupport.store().query("alarm", watch.terminalid);
        // With switches saved as 1, 0, 1, the two alarms left must still read 0 then 1, so a
        // delete does not rewrite the others' isopen.
        assertEquals(0, kept.get(0).get("isopen").getAsInt());
        assertEquals(1, kept.get(1).get("isopen").getAsInt());
    }
}

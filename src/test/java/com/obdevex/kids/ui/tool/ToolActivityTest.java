package com.obdevex.kids.ui.tool;

import android.content.Intent;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.alarmlist.AlarmListActivity_;
import com.obdevex.kids.ui.silent.SilentListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

    @Test
    public void entriesOpenTheWatchsListsWithTheirMode() {
        Terminal terminal = new Terminal();
        terminal.terminalid = "t1";
        terminal.name = "W";
        ToolActivity_ activity = Robolectric.buildActivity(ToolActivity_.class,
                new Intent().putExtra("terminal", terminal)).setup().get();

        activity.findViewById(R.id.tool_alarm_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", ((Terminal) next.getParcelableExtra("terminal")).terminalid);
        assertFalse(next.hasExtra("mode"));

        activity.findViewById(R.id.tool_disturb_tv).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilentListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", -1));
    }
}

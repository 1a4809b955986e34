/*
 * Checks that a mute the store refuses is rolled back. The member grid first shows one cell per
 * group member. Then the first guardian is dropped from the watch in the store, so the mute
 * request fails, and both the switch and the local TerminalDefault flag must end unset.
 */
package com.obdevex.kids.ui.groupchatsettings;

import android.content.Intent;
import android.widget.GridView;
import android.widget.Switch;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.utils.TerminalDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aRefusedMuteIsUndone() {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class,
                new Intent(MyApplication.getInstance(), SettingsActivity_.class).putExtra("terminal", terminal)).setup().get();
        assertEquals(terminal.groupInfos.size(), ((GridView) activity.findViewById(R.id.members_gv)).getAdapter().getCount());
        TestSupport.store().watch(terminal.terminalid).getAsJsonArray("guardians").remove(0);
        Switch mute = (Switch) activity.findViewById(R.id.mute_sw);
        mute.performClick();
        TestSupport.waitForIo();
        // The switch and the saved flag must both read false after the failed request, so the
        // screen and the stored state agree.
        assertFalse(mute.isChecked());
        assertFalse(new TerminalDefault(terminal.terminalid).getGroupIsDistrub());
    }
}

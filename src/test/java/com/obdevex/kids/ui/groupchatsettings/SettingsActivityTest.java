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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity_ open(Terminal terminal) {
        return Robolectric.buildActivity(SettingsActivity_.class,
                new Intent(MyApplication.getInstance(), SettingsActivity_.class).putExtra("terminal", terminal)).setup().get();
    }

    @Test
    public void muteIsKeptByTheServiceAndOnThePhone() {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        SettingsActivity_ activity = open(terminal);
        assertEquals(terminal.groupInfos.size(), ((GridView) activity.findViewById(R.id.members_gv)).getAdapter().getCount());
        Switch mute = (Switch) activity.findViewById(R.id.mute_sw);
        assertFalse(mute.isChecked());
        mute.performClick();
        TestSupport.waitForIo();
        assertTrue(new TerminalDefault(terminal.terminalid).getGroupIsDistrub());
        assertEquals(1, TestSupport.store().guardian(terminal.terminalid, TestSupport.USERID).get("isdisturb").getAsInt());
    }

    @Test
    public void aRefusedMuteIsUndone() {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        SettingsActivity_ activity = open(terminal);
        TestSupport.store().watch(terminal.terminalid).getAsJsonArray("guardians").remove(0);
        Switch mute = (Switch) activity.findViewById(R.id.mute_sw);
        mute.performClick();
        TestSupport.waitForIo();
        assertFalse(mute.isChecked());
        assertFalse(new TerminalDefault(terminal.terminalid).getGroupIsDistrub());
    }
}

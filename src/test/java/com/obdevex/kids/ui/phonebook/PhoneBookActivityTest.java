/*
 * Robolectric tests for the phone book screen of the logged-in account's first watch: setUp loads
 * the terminal list, opens PhoneBookActivity_ with that terminal and waits for its background
 * loads. The helpers read list rows as "relation number" strings after forcing a layout pass, and
 * drive dialogs: click performs a click and then waits for IO, sure presses the last button of a
 * dialog's button row, and type fills the relation and number fields. Tests cover the seeded
 * contacts, adding with an area code, editing, deleting, refusing a duplicate, handing over
 * ownership, the follow-request switch and unbinding a guardian, each read back from the views and
 * from the TestSupport store.
 */
package com.obdevex.kids.ui.phonebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {
    private Terminal terminal;
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.login();
        // blockingFirst waits for the first emitted list and get(0) takes its first terminal, so
        // the seeded account needs at least one watch.
        terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        Intent intent = new Intent().putExtra("terminal", terminal);
        activity = Robolectric.buildActivity(PhoneBookActivity_.class, intent).setup().get();
        // Contacts load in the background; without this wait, the lists would still be empty when
        // the tests read them.
        TestSupport.waitForIo();
    }

    /** "relation number" of each row of a list. */
    private List<String> rows(int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measuring and laying out at 1000 by 2000 pixels creates the row children that
        // getChildCount counts; only laid-out rows are read, so rows beyond that height would be
        // missed.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static String row(View row) {
        // getText returns a CharSequence; concatenation joins relation, a space and number into
        // the form the assertions compare.
        return ((TextView) row.findViewById(R.id.relation_tv)).getText() + " " + ((TextView) row.findViewById(R.id.number_tv)).getText();
    }

    private static Dialog dialog() {
        // The latest dialog shown, whichever view opened it, so each step must read it right after
        // the click that opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View view) {
        view.performClick();
        // Waiting after each click lets the service calls and list reloads it starts finish before
        // the next step.
        TestSupport.waitForIo();
    }

    private static void sure(Dialog dialog) {
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.button_view);
        // The confirming button is taken as the last child of button_view, so this depends on the
        // button order in the dialog layout.
        click(buttons.getChildAt(buttons.getChildCount() - 1));
    }

    private static void type(Dialog dialog, String relation, String number) {
        ((EditText) dialog.findViewById(R.id.relation_et)).setText(relation);
        ((EditText) dialog.findViewById(R.id.number_et)).setText(number);
    }

    private View rowOf(int id, int position) {
        // Called for its layout side effect, so that getChildAt finds the row view.
        rows(id);
        return ((RecyclerView) activity.findViewById(id)).getChildAt(position);
    }

    @Test
    public void theSeededContactsShowByRole() {
        assertEquals("爸爸 13800138000", row(activity.findViewById(R.id.admin_rl)));
        assertEquals("[妈妈 13800138001]", rows(R.id.pb_recy_backup_admin).toString());
        assertEquals("[奶奶 13700137000]", rows(R.id.pb_recy_relative).toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.num_leave)).getText().toString());
    }

    @Test
    public void aContactAddedWithAnAreaCodeEditedAndDeletedShowsEachChange() {
        click(activity.findViewById(R.id.title_bar_right));
        Dialog add = dialog();
        click(add.findViewById(R.id.area_tv));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the picker's result under request code 10001 with the number "+44", as if the
        // user had chosen that area code.
        shadowOf(activity).receiveResult(picker, 10001, new Intent().putExtra("number", "+44"));
        type(add, "爷爷", "7700 900123");
        sure(add);
        // With the area code chosen, the typed "7700 900123" is listed as 0044 followed by the
        // digits without the space, after the seeded relative.
        assertEquals("[奶奶 13700137000, 爷爷 00447700900123]", rows(R.id.pb_recy_relative).toString());

        // Position 1 is the newly added relative; position 0 is the seeded one.
        click(rowOf(R.id.pb_recy_relative, 1));
        click(dialog().findViewById(R.id.edit));
        Dialog edit = dialog();
        type(edit, "外公", "00447700900124");
        sure(edit);
        assertEquals("[奶奶 13700137000, 外公 00447700900124]", rows(R.id.pb_recy_relative).toString());

        click(rowOf(R.id.pb_recy_relative, 1));
        click(dialog().findViewById(R.id.delete));
        sure(dialog());
        assertEquals("[奶奶 13700137000]", rows(R.id.pb_recy_relative).toString());
        // After adding and then deleting one relative, the count shows 7 again, the value from the
        // seeded state.
        assertEquals("7", ((TextView) activity.findViewById(R.id.num_leave)).getText().toString());
    }

    @Test
    public void theWatchsFriendsShowAndARenameAndADeleteReachTheService() {
        assertEquals("[小刚 13900139101, 小丽 13900139102]", rows(R.id.pb_recy_friend).toString());
        click(rowOf(R.id.pb_recy_friend, 0));
        click(dialog().findViewById(R.id.edit));
        Dialog edit = dialog();
        type(edit, "刚刚", "13900139101");
        sure(edit);
        click(rowOf(R.id.pb_recy_friend, 1));
        click(dialog().findViewById(R.id.delete));
        sure(dialog());
        assertEquals("[刚刚 13900139101]", rows(R.id.pb_recy_friend).toString());
        List<JsonObject> friends = TestSupport.store().query("friend", terminal.terminalid);
        assertEquals(1, friends.size());
        assertEquals("刚刚", friends.get(0).get("relation").getAsString());
    }

    @Test
    public void aDuplicateNumberIsRefused() {
        click(activity.findViewById(R.id.title_bar_right));
        Dialog add = dialog();
        click(add.findViewById(R.id.hide_area_checked_tv));
        // The number typed is the seeded relative's number, so the save is refused with a toast.
        type(add, "姥姥", "13700137000");
        sure(add);
        assertEquals("成员号码已存在!", ShadowToast.getTextOfLatestToast());
        // The whitelist still holds three entries, so nothing was added.
        assertEquals(3, TestSupport.store().query("whitelist", terminal.terminalid).size());
    }

    @Test
    public void handingOverMakesAnotherGuardianTheOwner() {
        click(rowOf(R.id.pb_recy_backup_admin, 0));
        click(dialog().findViewById(R.id.change_owner));
        sure(dialog());
        // Reads the guardian with id 10002 from the store; after the hand-over its isowner is 1,
        // and the admin row and the backup list swap their contacts.
        JsonObject mother = TestSupport.store().guardian(terminal.terminalid, "10002");
        assertEquals(1, mother.get("isowner").getAsInt());
        assertEquals("妈妈 13800138001", row(activity.findViewById(R.id.admin_rl)));
        assertEquals("[爸爸 13800138000]", rows(R.id.pb_recy_backup_admin).toString());
    }

    @Test
    public void theAdminStopsOthersAskingToFollow() {
        // One click on the switch is expected to set confirmstate in the watch's stored config to
        // 0.
        click(activity.findViewById(R.id.allow_bind_switch));
        JsonObject config = TestSupport.store().watch(terminal.terminalid).getAsJsonObject("config");
        assertEquals(0, config.get("confirmstate").getAsInt());
    }

    @Test
    public void deletingAGuardianUnbindsIt() {
        click(rowOf(R.id.pb_recy_backup_admin, 0));
        click(dialog().findViewById(R.id.delete));
        sure(dialog());
        // Only one guardian is left in the store, and with the backup list empty its whole section
        // is hidden.
        assertEquals(1, TestSupport.store().guardians(terminal.terminalid).size());
        assertEquals("[]", rows(R.id.pb_recy_backup_admin).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_backup_admin).getVisibility());
    }
}

/*
 * Robolectric tests that walk the add-watch flow (scan screen, form, phone-area chooser, relation
 * list) and the watch's info screen as a user would, then check the outcome by reloading the
 * account's watch list or reading TestSupport.store(). Screens are chained by hand: each is built
 * with start() from the intent the previous screen started, and activity results are passed back
 * with receiveResult. Most tests call TestSupport.login() first, and after a click that reaches
 * the service, TestSupport.waitForIo() runs before assertions on stored data, toasts or whether a
 * screen is finishing.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.network.request.AddTerminalParams;
import com.obdevex.kids.ui.addbabywatchactivity.AddBabyWatchActivity_;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.invite.InviteActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.pickphoto.PickPhotoActivity_;
import com.obdevex.kids.ui.relationteamactivity.RelationTeamActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

import stubserver.WatchService;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddWatchTest {
    /**
     * Code typed into the scan screen; the first two tests expect it to add a watch owned by the
     * logged-in account.
     */
    static final String NEW_CODE = "866104023456812";
    /**
     * Store keys of the seeded watches listed as 小明 and 小红; tests pass them to
     * store().guardian(...) to check guardian records after a delete or handover.
     */
    static final String MING = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";
    static final String HONG = "7d1e5b9a3f2c4e6d8b0a1c2e3f4a5b6c";

    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * are live on return; the intent may be null, as for the scan screen.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs LoadTerminalList synchronously with blockingFirst and returns the first watch whose
     * name equals the argument exactly, or null, so a lookup by a name no longer in the list fails
     * at the caller with a NullPointerException.
     */
    static Terminal terminal(String name) {
        for (Terminal terminal : Observable.create(new LoadTerminalList()).blockingFirst()) {
            if (name.equals(terminal.name)) return terminal;
        }
        return null;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void clickPositive() {
        // Takes the last child of the newest dialog's button row as its positive button, then
        // drains the main looper so work posted by the click, such as the next dialog, exists
        // before the caller looks for it; two calls get through a two-step confirmation.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_view);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scan (the typed code), the form and the relation, as the user goes through them. */
    static RelationTeamActivity_ addWatch(String code, String nickname) {
        ScanActivity_ scan = start(ScanActivity_.class, null);
        ((EditText) scan.findViewById(R.id.code_et)).setText(code);
        scan.findViewById(R.id.next_btn).performClick();
        AddBabyWatchActivity_ form = start(AddBabyWatchActivity_.class, shadowOf(scan).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.addwatch_enternickname)).setText(nickname);
        ((EditText) form.findViewById(R.id.single_num_edit)).setText("13900139003");
        form.findViewById(R.id.addwatch_countryarea1).performClick();
        // The area chooser is started for result, and Robolectric does not route its result back,
        // so the test hands the chooser's recorded result to the form below.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        ChooseNumAreaActivity_ areas = start(ChooseNumAreaActivity_.class, pick.intent);
        ((ListView) areas.findViewById(R.id.area_lv)).performItemClick(null, 2, 2); // "无", "+86", "+852"
        // Row 2 is "+852" in the list above, which is why the first test expects areacode "852";
        // the form sees the choice only through this delivered result.
        shadowOf(form).receiveResult(pick.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        form.findViewById(R.id.addwatch_next_step).performClick();
        // Picking relation row 1 sends the add request; the first test expects this row to be
        // stored as the relation "Mom".
        RelationTeamActivity_ team = start(RelationTeamActivity_.class, shadowOf(form).getNextStartedActivity());
        ((ListView) team.findViewById(R.id.relation_lv)).performItemClick(null, 1, 1);
        TestSupport.waitForIo();
        assertTrue(form.isFinishing());
        return team;
    }

    @Test
    public void aNewWatchAddedThroughScanFormAndRelationIsInTheList() {
        TestSupport.login();
        assertTrue(addWatch(NEW_CODE, "Lele").isFinishing());
        Terminal lele = terminal("Lele");
        // isowner is 1 because this account added a new watch; a watch joined through an invite
        // code gets 0, as in the invite test.
        assertEquals(1, lele.isowner);
        assertEquals("852", lele.areacode);
        assertEquals("13900139003", lele.mobile);
        assertEquals("Mom", lele.relation);
    }

    @Test
    public void aSecondNumberGivenUpForSingleModeIsNotSent() {
        TestSupport.login();
        ScanActivity_ scan = start(ScanActivity_.class, null);
        ((EditText) scan.findViewById(R.id.code_et)).setText(NEW_CODE);
        scan.findViewById(R.id.next_btn).performClick();
        AddBabyWatchActivity_ form = start(AddBabyWatchActivity_.class, shadowOf(scan).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.addwatch_enternickname)).setText("Lele");
        ((EditText) form.findViewById(R.id.single_num_edit)).setText("13900139003");
        // Switching to two numbers and pressing next starts the relation screen, which the test
        // discards to act as going back; the second number stays typed.
        form.findViewById(R.id.double_check).performClick();
        ((EditText) form.findViewById(R.id.multi_edit)).setText("13900139004");
        form.findViewById(R.id.addwatch_next_step).performClick();
        shadowOf(form).getNextStartedActivity(); // back from the relation screen
        // After returning to single mode the stored watch must have mobiletype 0 and an empty
        // mobile2, so the second number typed earlier is not sent.
        form.findViewById(R.id.single_check).performClick();
        form.findViewById(R.id.addwatch_next_step).performClick();
        RelationTeamActivity_ team = start(RelationTeamActivity_.class, shadowOf(form).getNextStartedActivity());
        ((ListView) team.findViewById(R.id.relation_lv)).performItemClick(null, 1, 1);
        TestSupport.waitForIo();
        Terminal lele = terminal("Lele");
        assertEquals(0, lele.mobiletype);
        assertEquals("", lele.mobile2);
    }

    @Test
    public void anEmptyCodeIsRefused() {
        // No login is needed: the empty code is refused on the scan screen itself, with a toast
        // and no next screen.
        ScanActivity_ scan = start(ScanActivity_.class, null);
        scan.findViewById(R.id.next_btn).performClick();
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(string(R.string.c_scan_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeIsRefusedWithTheReason() {
        TestSupport.login();
        // Skips scan and form by starting the relation screen with AddTerminalParams under the
        // "param" extra; the service's refusal text is toasted verbatim and the screen stays open.
        AddTerminalParams param = new AddTerminalParams("866104023450000");
        param.terminalname = "Nobody";
        RelationTeamActivity_ team = start(RelationTeamActivity_.class, new Intent().putExtra("param", param));
        ((ListView) team.findViewById(R.id.relation_lv)).performItemClick(null, 0, 0);
        TestSupport.waitForIo();
        assertFalse(team.isFinishing());
        assertEquals("no watch has the code 866104023450000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondAccountEnteringTheSharedInviteCodeGetsTheWatch() {
        TestSupport.login();
        InviteActivity_ invite = start(InviteActivity_.class, new Intent().putExtra("terminal", terminal("小红")));
        // The code is read from the invite screen; sharing to a WeChat friend goes through
        // ShareAction, whose static lastPlatform, lastUrl and lastTitle record the last share, and
        // the code must end the URL and appear in the title.
        String code = ((TextView) invite.findViewById(R.id.code_tv)).getText().toString();
        invite.findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friend_btn).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastPlatform);
        assertTrue(ShareAction.lastUrl.endsWith(code) && ShareAction.lastTitle.contains(code));

        // Switches to a second account by blocking on AuthService.eiotAuth, then enters the shared
        // code through the same add flow; the joined watch is still listed as 小红, not under the
        // nickname typed in the form, and this account is not its owner.
        assertTrue(new AuthService().eiotAuth("13800138001", "654321", "86", false).blockingFirst());
        addWatch(code, "Hong");
        assertEquals(0, terminal("小红").isowner);
    }

    @Test
    public void theChildsNewNameIsSavedAndAnEmptyOneRefused() {
        TestSupport.login();
        PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, new Intent().putExtra("terminal", terminal("小明")).putExtra("home", true));
        EditText name = (EditText) info.findViewById(R.id.name_et);
        // A lone space is refused as an empty name, so the name is checked after trimming.
        name.setText(" ");
        info.findViewById(R.id.save_btn).performClick();
        assertEquals(string(R.string.c_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Mingming");
        info.findViewById(R.id.save_btn).performClick();
        TestSupport.waitForIo();
        assertTrue(info.isFinishing());
        // The watch is found under its new name with the height 128 the test expects, so saving
        // the name leaves that field as it was.
        assertEquals(128, terminal("Mingming").height);
    }

    @Test
    public void aPickedPhotoBecomesTheWatchIcon() throws Exception {
        TestSupport.login();
        PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, new Intent().putExtra("terminal", terminal("小明")));
        info.findViewById(R.id.icon_sdv).performClick();
        // Tapping the icon starts PickPhotoActivity_ for result; the test writes a seven-byte file
        // to the cache dir and returns its path under the "photo_path" extra.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PickPhotoActivity_.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        shadowOf(info).receiveResult(pick.intent, 123, new Intent().putExtra("photo_path", photo.getPath()));
        TestSupport.waitForIo();
        // The icon URL's last path segment names the uploaded file in the store, and its bytes
        // must equal the written ones, so the photo is uploaded unchanged.
        String url = terminal("小明").icon.toString();
        assertArrayEquals(bytes, TestSupport.store().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void theOnlyGuardianDeletesTheWatch() {
        TestSupport.login();
        PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, new Intent().putExtra("terminal", terminal("小红")));
        // With 小红 deleted by its only guardian, two confirmations suffice and no handover chooser
        // appears; afterwards this account's guardian record is gone.
        info.findViewById(R.id.delete_btn).performClick();
        clickPositive();
        clickPositive();
        TestSupport.waitForIo();
        assertTrue(info.isFinishing());
        assertNull(TestSupport.store().guardian(HONG, TestSupport.USERID));
    }

    /** The admin of 小明 deletes the watch, picks the second guardian as its new admin and confirms. */
    static void handOverAndDelete(PersonalInfoActivity_ info) {
        info.findViewById(R.id.delete_btn).performClick();
        clickPositive();
        // The chooser dialog holds a RecyclerView as the first child of content_view; child 1 is
        // the second guardian.
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView guardians = (RecyclerView) ((ViewGroup) chooser.findViewById(R.id.content_view)).getChildAt(0);
        View mother = guardians.getChildAt(1);
        // The row is tapped with a synthetic down and up 50 ms apart at x 10 and the row's
        // vertical centre, top plus half the height: a row at top 100 with height 80 gives y 140.
        float y = mother.getTop() + mother.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        guardians.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        guardians.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        clickPositive();
        TestSupport.waitForIo();
    }

    @Test
    public void theAdminHandsTheWatchToAnotherGuardianThenLeaves() {
        TestSupport.login();
        PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, new Intent().putExtra("terminal", terminal("小明")));
        handOverAndDelete(info);
        assertTrue(info.isFinishing());
        // The second guardian, user "10002", is now owner with isowner 1, and the current
        // account's guardian record is removed.
        JsonObject mom = TestSupport.store().guardian(MING, "10002");
        assertEquals(1, mom.get("isowner").getAsInt());
        assertNull(TestSupport.store().guardian(MING, TestSupport.USERID));
    }

    @Test
    public void aHandOverWithTheServiceDownSaysSoAndKeepsTheScreen() {
        TestSupport.login();
        PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, new Intent().putExtra("terminal", terminal("小明")));
        // The service is stopped after the info screen has loaded, so the screen opens normally
        // and the handover requests fail; the no-connection text is toasted and the screen stays
        // open.
        WatchService.stop();
        handOverAndDelete(info);
        assertEquals(string(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }
}

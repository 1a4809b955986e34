/*
 * Robolectric tests for LoginActivity_: phone login, refused input, a saved login, and WeChat
 * login that binds a phone number. login fills both fields, clicks login_btn and waits for IO.
 * assertHomeOpened checks that home was started and that login is finishing. Results are checked
 * through AppDefault, UserDefault and the user records in TestSupport.store().
 */
package com.obdevex.kids.ui.login;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ login(String number, String password) {
        // Fields are filled after setup, so each test starts from an empty form.
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        ((EditText) activity.findViewById(R.id.number_et)).setText(number);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        TestSupport.waitForIo();
        return activity;
    }

    private static void assertHomeOpened(LoginActivity_ activity) {
        assertEquals(HomeActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Login must be finishing as well as starting home, so going back does not return to the
        // form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSeededAccountLogsInAndOpensHome() {
        LoginActivity_ activity = login(TestSupport.PHONE, TestSupport.PASSWORD);
        assertHomeOpened(activity);
        // The userid goes to AppDefault, and the password is saved per user in UserDefault.
        assertEquals(TestSupport.USERID, new AppDefault().getUserid());
        assertEquals(TestSupport.PASSWORD, new UserDefault(TestSupport.USERID).getLoginPassword());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity_ activity = login(TestSupport.PHONE, "");
        // The empty field is refused with login_empty; no userid is saved and no activity starts.
        assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(new AppDefault().getUserid());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity_ activity = login(TestSupport.PHONE, "654321");
        // A wrong password is refused with login_failed, and no screen starts.
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsGoStraightHome() {
        // With a stored userid and password, setting up the activity goes straight to home without
        // touching the form.
        new AppDefault().setUserid(TestSupport.USERID);
        new UserDefault(TestSupport.USERID).setLoginPassword(TestSupport.PASSWORD);
        assertHomeOpened(Robolectric.setupActivity(LoginActivity_.class));
    }

    @Test
    public void aWechatAccountWithoutPhoneBindsTheNumberGiven() {
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        activity.findViewById(R.id.wechat_btn).performClick();
        TestSupport.waitForIo();
        Dialog bind = ShadowDialog.getLatestDialog();
        // The bind dialog shows without a toast, so the WeChat account was found to have no phone
        // rather than failing.
        assertTrue(bind.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.number_et)).setText("13700137000");
        ((ViewGroup) bind.findViewById(R.id.button_view)).getChildAt(1).performClick(); // "bind this number"
        // The wait lets the bind request and the login that follows it finish.
        TestSupport.waitForIo();
        assertHomeOpened(activity);
        // The new account is looked up by the userid just saved, and its phone is the number typed
        // before binding.
        JsonObject user = TestSupport.store().user(new AppDefault().getUserid());
        assertEquals("13700137000", user.get("phone").getAsString());

        // the WeChat avatar, fetched to the cache and uploaded, is the new account's icon
        String icon = user.get("narrowimageurl").getAsString();
        assertEquals(icon, new UserDefault(user.get("userid").getAsString()).getIconUrl());
        // The stored file is named by the url's last path segment, for example "a/b/c.png" gives
        // "c.png".
        byte[] avatar = TestSupport.store().file(icon.substring(icon.lastIndexOf('/') + 1));
        // The first four bytes are the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(avatar, 4));
        // The uploaded size equals the cached wechat_icon.jpg, so the whole cached file was
        // uploaded.
        assertEquals(new File(activity.getCacheDir(), "wechat_icon.jpg").length(), avatar.length);
        assertEquals("微信家长", user.getAsJsonObject("info").get("name").getAsString());
    }
}

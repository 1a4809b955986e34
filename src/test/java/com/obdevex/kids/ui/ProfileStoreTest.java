/*
 * Robolectric tests for the profile and store tabs and the about and agreement screens. show()
 * hosts each fragment in a fresh ThemedActivity, and the profile tests edit the stub service's
 * records through TestSupport.store() before the fragment loads, so what the fragment shows or
 * changes can be checked against them.
 */
package com.obdevex.kids.ui;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.ui.about.AboutActivity_;
import com.obdevex.kids.ui.agreement.AgreementActivity_;
import com.obdevex.kids.ui.home.fragment.ProfileFragment;
import com.obdevex.kids.ui.home.fragment.StoreFragment;
import com.obdevex.kids.ui.home.fragment.StoreSingleFragment;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.youzan.androidsdk.basic.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    /**
     * commitNow runs the transaction at once, so getView() is usable as soon as show() returns.
     */
    static <T extends Fragment> T show(T fragment) {
        ThemedActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void profileShowsTheAccountNameFromTheService() {
        TestSupport.login();
        // The stored name is changed after login, so the shown name can match it only by being
        // loaded from the service.
        TestSupport.store().user(TestSupport.USERID).getAsJsonObject("info").addProperty("name", "Papa Ming");
        ProfileFragment profile = show(new ProfileFragment());
        TestSupport.waitForIo();
        assertEquals("Papa Ming", ((TextView) profile.getView().findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void bindingWechatJoinsItToThisAccount() {
        TestSupport.login();
        ProfileFragment profile = show(new ProfileFragment());
        TestSupport.waitForIo();
        profile.getView().findViewById(R.id.bind_wx_tv).performClick();
        TestSupport.waitForIo();
        // After binding, the service's record for that WeChat id carries this account's userid.
        assertEquals(TestSupport.USERID, TestSupport.store().wechat("wx-unionid-0001").get("userid").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.c_bind_wechat_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingWechatWithAWrongStoredPasswordIsRefused() {
        TestSupport.login();
        // Changing the stored password makes the bind request, sent with the password the app
        // holds, fail: no userid is linked and the failure text is toasted.
        TestSupport.store().user(TestSupport.USERID).addProperty("password", "changed");
        ProfileFragment profile = show(new ProfileFragment());
        profile.getView().findViewById(R.id.bind_wx_tv).performClick();
        TestSupport.waitForIo();
        assertFalse(TestSupport.store().wechat("wx-unionid-0001").has("userid"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.c_bind_wechat_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutGoesToTheLoginScreenWhichStaysOnTheNextStart() {
        TestSupport.login();
        ProfileFragment profile = show(new ProfileFragment());
        profile.getView().findViewById(R.id.logout_tv).performClick();
        // Logging out finishes the hosting activity and starts the login screen; built from that
        // intent, the login screen neither finishes nor starts another, so the logged-out state
        // holds on the next start.
        assertTrue(profile.getActivity().isFinishing());
        Intent next = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() {
        // No login is needed; the version text is compared literally.
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        assertEquals("V 4.1.7", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        about.findViewById(R.id.agreement_tv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The agreement screen is looked for among activities started on the application, which is
        // where the click records it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementActivity_.class.getName(), next.getComponent().getClassName());
        AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class, next).setup().get();
        assertEquals(app.getString(R.string.c_agreement_text), ((TextView) agreement.findViewById(R.id.agreement_text_tv)).getText().toString());
    }

    @Test
    public void storeTabShowsTheStorePageAndGoesBackInsideIt() throws Exception {
        StoreFragment store = show(new StoreSingleFragment());
        YouzanBrowser browser = (YouzanBrowser) store.getView().findViewById(R.id.view_hybrid);
        String url = RuntimeEnvironment.getApplication().getString(R.string.store_url);
        assertEquals(url, shadowOf(browser).getLastLoadedUrl());
        // Fetches the store URL for real and checks the page lists the product text, so the test
        // needs that page to be reachable.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("磁吸充电线"));
        }
        // With no history back is not consumed; after two history entries one back is consumed and
        // the next is not, so the fragment consumes back when the browser has an earlier page and
        // passes it on when it does not.
        assertFalse(store.onBackPressed());
        shadowOf(browser).pushEntryToHistory(url);
        shadowOf(browser).pushEntryToHistory(url + "#goods");
        assertTrue(store.onBackPressed());
        assertFalse(store.onBackPressed());
    }
}

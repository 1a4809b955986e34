/*
 * Checks the new-version flow the home screen starts. Setup logs in, binds the real CoreService,
 * opens the home activity and picks out the GetChannelConfigIntentService start that the screen
 * asked for. Each test then sets the active network type and runs that service's onHandleIntent
 * directly on the test thread. On Wi-Fi the package must land in the external cache, and the
 * dialog's Install button must start a package-installer view intent through the file provider. On
 * mobile data nothing is written and no dialog appears.
 */
package com.obdevex.kids.components;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.TestSupport;
import com.obdevex.kids.ui.home.HomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-version check the home screen starts: the download on Wi-Fi and its offer.
 */
@RunWith(RobolectricTestRunner.class)
public class GetChannelConfigIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;
    /**
     * The exact intent the home screen used to start the check, so the service under test sees the
     * same extras.
     */
    private Intent check;

    @Before
    public void openHome() {
        TestSupport.login();
        core = TestSupport.bindCoreService();
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        // Lets the login and home-screen work on the IO pool and main looper settle, so every
        // service start the screen makes is recorded before the queue below is read.
        TestSupport.waitForIo();
        // Started services come off the queue in order. The empty-bodied loop discards each one
        // until it reaches the update service's intent. If the queue runs out, check is left null
        // and the assertion fails.
        while ((check = shadowOf(app).getNextStartedService()) != null
                && !GetChannelConfigIntentService.class.getName().equals(check.getComponent().getClassName())) {
        }
        assertNotNull(check);
        // apk() sits in the external cache directory, so external storage is reported mounted for
        // both tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the service, since bindCoreService leaves destroying it
        // to the caller.
        home.pause().stop().destroy();
        core.destroy();
    }

    private void onWifi(boolean wifi) {
        // Both cases report a connected network. Only the type differs, so the two tests separate
        // Wi-Fi from mobile data and nothing else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private File apk() {
        // The name carries the same number as the file's expected text, "app 40108".
        return new File(app.getExternalCacheDir(), "app_40108.apk");
    }

    @Test
    public void onWifiTheNewerVersionIsDownloadedAndOffered() throws Exception {
        onWifi(true);
        // Calling onHandleIntent directly runs the download and shows the dialog before the
        // assertions. No IntentService worker thread is involved.
        Robolectric.buildService(GetChannelConfigIntentService.class, check).create().get().onHandleIntent(check);
        assertEquals("app 40108", new String(Files.readAllBytes(apk().toPath()), "UTF-8"));

        ViewGroup offer = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        View install = null;
        // The Install button is found by its text among the dialog's touchable views. If several
        // match, the last one wins.
        for (View view : offer.getTouchables()) {
            if (view instanceof TextView && "Install".contentEquals(((TextView) view).getText())) {
                install = view;
            }
        }
        install.performClick();
        // The installer is started from the home activity, so it is read from that activity's
        // shadow and not the application's.
        Intent installer = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.obdevex.kids.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void offWifiNothingIsDownloadedOrOffered() {
        onWifi(false);
        Robolectric.buildService(GetChannelConfigIntentService.class, check).create().get().onHandleIntent(check);
        // Off Wi-Fi the check neither writes the package nor shows a dialog.
        assertFalse(apk().exists());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

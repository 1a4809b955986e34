/*
 * Robolectric tests of the home screen, run against the stub store with the real CoreService
 * bound. They cover watch cards and pages, a tools setting that persists, pushes handled through
 * GetuiIntentService, the timing of back-to-exit, and the return to login on refused credentials.
 * startHome() logs in, binds CoreService and opens home. tearDown destroys whichever of the two
 * exists and resets RxJava's error handler, so a handler installed by one test does not reach the
 * next. Values that CoreService fills in later are polled with TestSupport.waitFor rather than
 * read once.
 */
package com.obdevex.kids.ui.home;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.StartApp;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.GetuiIntentService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.obdevex.kids.ui.tool.ToolActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The store id of a seeded watch, used to edit its record or read it back.
     */
    private static final String XIAOMING = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";

    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;

    /** Logs in, lets HomeActivity bind the real CoreService, and opens home. */
    private HomeActivity_ startHome() {
        PushManager.registerListener(null, null, 0); // as a chat screen left by an earlier test does on leaving
        TestSupport.login();
        core = TestSupport.bindCoreService();
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        TestSupport.waitForIo();
        return home.get();
    }

    @After
    public void tearDown() {
        if (home != null) {
            // Home goes down before CoreService, the reverse of the order they came up in.
            home.pause().stop().destroy();
        }
        if (core != null) {
            core.destroy();
        }
        RxJavaPlugins.reset();
    }

    /** Runs the push SDK's calls into GetuiIntentService, which Robolectric only records. */
    private static void runPushIntentService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every recorded service start. Only starts aimed at GetuiIntentService are created
        // and given a start command; the others are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (GetuiIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Taps the watch page's tools and opens them with a copy of the watch, as a device passes it. */
    private static ToolActivity_ openTools(HomeActivity_ activity) {
        activity.findViewById(R.id.tools_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Writing the extra into a Parcel and reading it back gives a separate Terminal, so the
        // tools screen does not share home's object. The parcel is recycled after use.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(next.getParcelableExtra("terminal"), 0);
        parcel.setDataPosition(0);
        Terminal copy = parcel.readParcelable(Terminal.class.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(ToolActivity_.class, new Intent(next).putExtra("terminal", copy)).setup().get();
    }

    @Test
    public void aVolumeSetOnTheToolsScreenIsThereWhenItOpensAgain() {
        HomeActivity_ activity = startHome();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ToolActivity_ tools = openTools(activity);
        tools.findViewById(R.id.tool_volume_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.ring_sb)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.call_sb)).setProgress(7);
        ((ViewGroup) dialog.findViewById(R.id.button_view)).getChildAt(1).performClick();
        TestSupport.waitForIo();
        // Finishing this screen and opening a fresh one from home shows whether the values come
        // back from saved state.
        tools.finish();

        openTools(activity).findViewById(R.id.tool_volume_tv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(5, ((SeekBar) dialog.findViewById(R.id.ring_sb)).getProgress());
        assertEquals(7, ((SeekBar) dialog.findViewById(R.id.call_sb)).getProgress());
    }

    @Test
    public void bothSeededWatchesShowAsChatCards() {
        HomeActivity_ activity = startHome();
        List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.container));
        // The list of texts goes into the failure message, so a failed run shows what was on
        // screen.
        assertTrue(texts.toString(), texts.contains("小明") && texts.contains("小红"));
    }

    @Test
    public void aWatchPageShowsBatteryStepsWeatherAndLocationTime() throws Exception {
        final HomeActivity_ activity = startHome();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        long located = TestSupport.store().watch(XIAOMING).getAsJsonObject("position").get("located").getAsLong();
        // month and day are parsed to ints and hour and minute stay strings, matching the
        // arguments passed to location_pattern below.
        String[] at = new SimpleDateFormat("M d HH mm").format(new Date(located)).split(" ");
        // location, steps and weather come back from CoreService one by one
        TestSupport.waitFor(() -> {
            List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.container));
            return texts.contains("25-31℃") && texts.contains("80%") && texts.contains(activity.getString(R.string.pedometer_pattern, 3560))
                    && texts.contains(activity.getString(R.string.location_pattern, Integer.parseInt(at[0]), Integer.parseInt(at[1]), at[2], at[3]));
        });
    }

    @Test
    public void aWatchInHandModeShowsTheHandPromptInPlaceOfItsWeather() throws Exception {
        // Sets the watch's stored workmode before home loads the watch.
        TestSupport.store().watch(XIAOMING).getAsJsonObject("config").addProperty("workmode", "4@0");
        final HomeActivity_ activity = startHome();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.terminals_pager);
        final View[] page = new View[1];
        // Each pager child is a watch page. The page whose weather text matches the seeded
        // forecast is taken as this watch's page, and polling goes on until CoreService has filled
        // it.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if ("25-31℃".equals(((TextView) pager.getChildAt(i).findViewById(R.id.weather_tv)).getText().toString())) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        // On that page the hand prompt is visible and the weather text is not.
        assertTrue(page[0].findViewById(R.id.location_hand_tv).isShown());
        assertFalse(page[0].findViewById(R.id.weather_tv).isShown());
    }

    @Test
    public void aWatchRequestPushedAfterHomeClosedRaisesNoError() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Every error RxJava routes to its plugin handler is collected, so one raised after home
        // is gone shows up in the final assertion.
        RxJavaPlugins.setErrorHandler(errors::add);
        startHome();
        home.pause().stop().destroy();
        home = null;
        // Queues a phone notice for the watch in the store, then delivers a push that the intent
        // service handles after home is destroyed.
        TestSupport.addAuthPhoneNotice(XIAOMING);
        MyApplication app = MyApplication.getInstance();
        com.igexin.sdk.PushManager.getInstance().deliverMessage(app, "new message");
        runPushIntentService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification the push raises before asserting that nothing was collected.
        TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void aNewMessageOnTheServiceShowsABadgeAfterThePushFetch() throws Exception {
        final HomeActivity_ activity = startHome();
        final TextView badge = (TextView) activity.findViewById(R.id.badge_single);
        assertEquals(View.GONE, badge.getVisibility());

        // Adds one watch chat message to the store, so the badge should read 1 only after the push
        // leads to a fetch.
        TestSupport.store().addWatchChat(XIAOMING, 0, 0, new byte[]{1, 2, 3});
        com.igexin.sdk.PushManager.getInstance().deliverMessage(activity, "new message");
        runPushIntentService();
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity_ activity = startHome();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the phone has been up a while
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // One second after the first press, the second press finishes home.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePushClientIdReachesTheService() throws Exception {
        startHome();
        // Replays the push SDK's service starts. waitFor polls until the user's store record has
        // pushclientid, which must equal the id stored locally.
        runPushIntentService();
        TestSupport.waitFor(() -> TestSupport.store().user(TestSupport.USERID).has("pushclientid"));
        assertEquals(new AppDefault().getPushClientId(), TestSupport.store().user(TestSupport.USERID).get("pushclientid").getAsString());
    }

    @Test
    public void refusedStoredCredentialsBringTheLoginScreenBack() {
        // Credentials are written straight into local storage without a login, so home tries them
        // itself. When refused, home starts LoginActivity, finishes, and the stored password is
        // cleared.
        new AppDefault().setUserid(TestSupport.USERID);
        new UserDefault(TestSupport.USERID).setLoginPassword("654321");
        new UserDefault(TestSupport.USERID).setLoginUsername(TestSupport.PHONE);
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        TestSupport.waitForIo();
        assertEquals(LoginActivity_.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
        assertNull(new UserDefault(TestSupport.USERID).getLoginPassword());
    }
}

/*
 * Robolectric tests for the home screen's call button and heart-rate shortcut, run against the
 * store that TestSupport.store() edits. startHome logs in, binds CoreService and builds the home
 * activity, and it keeps both controllers in fields so tearDown can close them. heartRate changes
 * the stored watch, selects tab 1, finds the page named 小明 and keeps its shortcut view in a field,
 * so tapShortcut can tap it again later in the same test. Toast texts are read through toastAfter,
 * which polls until the latest toast differs from the text passed in.
 */
package com.obdevex.kids.ui.home;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.network.NetworkClient;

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

import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;

/**
 * Calls from the home screen: a watch card's call button and the watch page's heart-rate shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCallsTest {
    /**
     * Store key of the watch these tests edit; heartRate finds that watch's page by the name 小明.
     */
    private static final String XIAOMING = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";

    /**
     * Both controllers stay null until startHome runs, and tearDown only closes the ones that were
     * set.
     */
    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;

    private HomeActivity_ startHome() {
        // Login comes before the service is bound and the activity is set up, and waitForIo runs
        // before the activity is handed back to the test.
        TestSupport.login();
        core = TestSupport.bindCoreService();
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        TestSupport.waitForIo();
        return home.get();
    }

    @After
    public void tearDown() {
        // leavingWhileTheWatchIsStillMeasuringHangsUp destroys home itself and then sets it to
        // null, so this check keeps the activity from being destroyed a second time.
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (core != null) {
            core.destroy();
        }
    }

    @Test
    public void aCardsCallButtonOpensTheCallDialogWithTheTrialState() {
        // findViewById returns the first call_btn in the hierarchy, so the click goes to the first
        // card that has one.
        startHome().findViewById(R.id.call_btn).performClick();
        TestSupport.waitForIo();
        // The assertion reads whichever dialog was shown last, so the call dialog must be the
        // newest dialog after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开始试用", ((TextView) dialog.findViewById(R.id.dialog_thirdcard_text_up)).getText().toString());
    }

    /**
     * Set by heartRate and reused by tapShortcut, so a test can tap the same page's shortcut again
     * without searching for it.
     */
    private View shortcut;

    /** Opens the watch page of 小明 and taps its heart-rate shortcut; the toast comes back. */
    private String heartRate() throws Exception {
        TestSupport.store().watch(XIAOMING).getAsJsonObject("config").addProperty("heart_rate", 1);
        HomeActivity_ activity = startHome();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Runs the tab switch that was queued on the main looper, so the pager's pages exist
        // before they are scanned.
        ShadowLooper.idleMainLooper();
        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.terminals_pager);
        // Every page is checked, and the last one whose name_tv reads 小明 supplies the shortcut.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("小明".equals(((TextView) pages.getChildAt(i).findViewById(R.id.name_tv)).getText().toString())) {
                shortcut = pages.getChildAt(i).findViewById(R.id.application_4_rl);
            }
        }
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        return tapShortcut();
    }

    private String tapShortcut() throws Exception {
        // After the reset the latest toast text is null, so toastAfter(null) returns only once the
        // tap has shown a toast.
        ShadowToast.reset();
        shortcut.performClick();
        return toastAfter(null);
    }

    /** The first toast other than the one shown; the answer may come while the app still reads on. */
    private static String toastAfter(String shown) throws Exception {
        // A toast that repeats the shown text is not seen as new, so passing the measuring text
        // waits for a different message.
        TestSupport.waitFor(() -> !Objects.equals(shown, ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theHeartRateShortcutShowsTheWatchsRate() throws Exception {
        assertEquals("Heart rate: 86 bpm", heartRate());
    }

    @Test
    public void theHeartRateShortcutSaysAPoweredOffOrOfflineWatchIsOff() throws Exception {
        // Two paths lead to the same message: first poweroff set to true, then poweroff false with
        // status 0. The second case reuses the open page through tapShortcut.
        TestSupport.store().watch(XIAOMING).addProperty("poweroff", true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_watch_off), heartRate());
        TestSupport.store().watch(XIAOMING).addProperty("poweroff", false);
        TestSupport.store().watch(XIAOMING).addProperty("status", 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_watch_off), tapShortcut());
    }

    @Test
    public void aWatchWithoutARateYetIsMeasuringUntilItReportsOne() throws Exception {
        // An empty heartrate value makes the first tap answer with the measuring text.
        TestSupport.store().watch(XIAOMING).addProperty("heartrate", "");
        String measuring = RuntimeEnvironment.getApplication().getString(R.string.call_heart_rate_measuring);
        assertEquals(measuring, heartRate());
        // the watch reports its rate while the app waits on the same connection
        TestSupport.store().watch(XIAOMING).addProperty("heartrate", "95");
        // Passing the measuring text makes the wait skip that toast and return the next message.
        assertEquals("Heart rate: 95 bpm", toastAfter(measuring));
    }

    @Test
    public void leavingWhileTheWatchIsStillMeasuringHangsUp() throws Exception {
        TestSupport.store().watch(XIAOMING).addProperty("heartrate", "");
        // This leaves a read waiting for the rate, because the stored heartrate is empty.
        heartRate();
        // home is set to null after this so that tearDown skips it.
        home.pause().stop().destroy();
        home = null;
        // the read that waited for the rate ends, and its thread goes back to the pool
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkClient.ioExecutor;
        // The test passes once no ioExecutor thread is still busy. If a thread stays busy,
        // TestSupport.waitFor decides the outcome.
        TestSupport.waitFor(() -> pool.getActiveCount() == 0);
    }
}

/*
 * Robolectric tests for the home screen's welfare popup and its welfare_iv entrance, and for the
 * channel-config switch that hides both. setUp logs in and binds CoreService, but each test builds
 * home itself, and tearDown closes both. The local waitFor alternates idling the main looper with
 * TestSupport.waitForIo, so work that runs in the background and then posts back to the UI can
 * finish while the condition is polled.
 */
package com.obdevex.kids.ui.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.utils.AppDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's welfare popup and entrance, behind the channel-config switch.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    /**
     * The application is used both to look up the latest popup through its shadow and to read the
     * welfare shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;

    @Before
    public void setUp() {
        TestSupport.login();
        core = TestSupport.bindCoreService();
    }

    @After
    public void tearDown() {
        // tearDown expects each test to have built home.
        home.pause().stop().destroy();
        core.destroy();
    }

    /** Idles the main looper until the condition holds (10 s at most): the switch is read in an AsyncTask. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms. Each pass idles the main looper and then waits for IO, so both the
        // background step and its posted result get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            TestSupport.waitForIo();
        }
        // If the deadline passes first, the condition is checked one last time and the assertion
        // fails.
        assertTrue(condition.call());
    }

    @Test
    public void popupShowsTheServiceItemAndOpensItsDetail() throws Exception {
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        // The test waits until the latest popup exists and is showing, because the popup only
        // appears after the switch has been read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        Activity activity = home.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welfare_iv).getVisibility());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("流量福利", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("本月免费领取 1GB 流量\n点击查看详情", ((TextView) popup.findViewById(R.id.title1)).getText().toString());

        // The click is expected to start the detail screen with the item's url and to dismiss the
        // popup.
        popup.findViewById(R.id.welfare_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelfareDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://content-service.example/care/page/welfare-data.html", detail.getStringExtra("url"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // the detail marks the item read; the entrance then opens the general welfare page
        Robolectric.buildActivity(WelfareDetailActivity_.class, detail).setup();
        // Setting up the detail activity alone writes "1" under isread in the welfare_data
        // preferences.
        assertEquals("1", app.getSharedPreferences("welfare_data", Activity.MODE_PRIVATE).getString("isread", ""));
        // Once the item is read, the entrance opens WelfareActivity_ with another url, not the
        // detail screen.
        activity.findViewById(R.id.welfare_iv).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelfareActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/eqchtml/GrowupHtml/welfare.html", page.getStringExtra("url"));
    }

    @Test
    public void switchedOffByTheChannelConfigNothingShows() throws Exception {
        // spareone "1" on the default channel turns welfare off. The flag is first set to true, so
        // that seeing it turn false proves the switch was read.
        TestSupport.store().channel("default").addProperty("spareone", "1");
        new AppDefault().setIsShowWelfare(true);
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new AppDefault().isShowWelfare();
            }
        });
        // A further idle lets the UI react to the cleared flag before the entrance's visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.get().findViewById(R.id.welfare_iv).getVisibility());
        // A null result means no popup was created in this application at all, not just one that
        // was hidden.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}

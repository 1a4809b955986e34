/*
 * Robolectric tests for the care tab, tab 2 of home: its news channels, the channel chooser, and
 * the study and game web pages whose links open other screens. The openCareTab fixture selects the
 * tab and waits until the channel TabLayout has tabs, then waits for IO. shownList walks the
 * fragment tree to the visible CategoryFragment's list. link fetches the page a web view points at
 * and finds its links with a regular expression. The link tests call the WebViewClient and the
 * JavaScript interface directly and then read the next started activity.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.ui.jaltalor.CategoryFragment;
import com.obdevex.kids.ui.jaltalor.JaltalorData;
import com.tencent.smtt.sdk.WebView;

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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The care tab of the home screen: news channels from the stand-in news service, the study and
 * game pages and their links.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {
    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;
    /**
     * The care tab's channel titles; openCareTab sets this and waits for it.
     */
    private TabLayout channels;

    /** Logs in, opens home with its CoreService bound, and selects the care tab. */
    @Before
    public void openCareTab() throws Exception {
        TestSupport.login();
        core = TestSupport.bindCoreService();
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Runs the queued tab selection so the care tab's views exist before layout_category_title
        // is looked up.
        ShadowLooper.idleMainLooper();
        channels = (TabLayout) home.get().findViewById(R.id.layout_category_title);
        // Channels arrive asynchronously; once tabs exist, waitForIo lets the first channel's news
        // finish loading.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channels.getTabCount() > 0;
            }
        });
        TestSupport.waitForIo();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        core.destroy();
    }

    /** The news list of the channel page shown (a page of the care tab). */
    private RecyclerView shownList() {
        // Top-level fragments are searched first, then their children. The first CategoryFragment
        // with getUserVisibleHint() true is the one the pager shows.
        for (Fragment tab : home.get().getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof CategoryFragment && page.getUserVisibleHint()) {
                    return (RecyclerView) page.getView().findViewById(R.id.rv_category_content);
                }
            }
        }
        // Reached when no visible channel page exists, so callers never get null.
        throw new AssertionError("no news list shown");
    }

    @Test
    public void listsTheServiceChannelsAndTheChooserSwitchesChannel() throws Exception {
        assertEquals(2, channels.getTabCount());
        assertEquals("推荐", channels.getTabAt(0).getText());
        assertEquals("健康", channels.getTabAt(1).getText());
        // The first channel, 推荐, lists two items.
        assertEquals(2, shownList().getAdapter().getItemCount());

        home.get().findViewById(R.id.news_more).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) chooser.getContentView().findViewById(R.id.channel_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks position 1 of the chooser grid, 健康. The channel tab then moves to 1, and its list
        // holds one item.
        grid.performItemClick(null, 1, 1);
        TestSupport.waitForIo();
        assertEquals(1, channels.getSelectedTabPosition());
        assertEquals(1, shownList().getAdapter().getItemCount());
    }

    @Test
    public void channelsArrivingAfterHomeClosedAreDropped() throws Exception {
        // A second home is built beside the fixture's. setCodeStr(null) clears the codes, so the
        // wait below sees when this home's load stores new ones.
        ActivityController<HomeActivity_> closing = Robolectric.buildActivity(HomeActivity_.class).setup();
        JaltalorData.getInstance().setCodeStr(null);
        ((TabLayout) closing.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        TestSupport.waitFor(() -> JaltalorData.getInstance().getCodeStr() != null);
        // The activity is destroyed once the codes are set, and after a short sleep the main
        // looper runs whatever was posted. The test passes if nothing throws.
        closing.pause().stop().destroy();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /** Link number index of the page the web view shows (its address and title), read from the stand-in that serves it. */
    private static Matcher link(WebView webView, int index) throws Exception {
        // The stream is read as a single token with the \A delimiter, which gives the whole page.
        InputStream in = new URL(webView.getUrl()).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Group 1 is the href and group 2 is the argument to android.changeTitle.
        Matcher link = Pattern.compile("href=\"([^\"]+)\" onclick=\"android.changeTitle\\('([^']+)'\\)").matcher(page);
        // find is called index + 1 times, so index 0 gives the first link, and the assertion fails
        // when the page has fewer links.
        for (int i = 0; i <= index; i++) {
            assertTrue(link.find());
        }
        return link;
    }

    @Test
    public void studyAndGameLinksOpenTheBrowserScreen() throws Exception {
        home.get().findViewById(R.id.title_study).performClick();
        WebView study = (WebView) home.get().findViewById(R.id.webView);
        assertTrue(study.isShown());
        assertTrue(study.getUrl().startsWith("http://app-service.example/eqchtml/GrowupHtml/love_study_jml.html?deviceid="));

        Matcher link = link(study, 0);
        // Returning true means the client handled the link itself; the started activity carries
        // the link as url and the title 育儿.
        assertTrue(study.getWebViewClient().shouldOverrideUrlLoading(study, link.group(1)));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BrowserActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(link.group(1), next.getStringExtra("url"));
        assertEquals("育儿", next.getStringExtra("title"));

        // a welfare link (fxurl) opens the welfare detail screen instead
        link = link(study, 1);
        // The second link on the study page goes to the welfare detail screen, with jump_back "0".
        study.getWebViewClient().shouldOverrideUrlLoading(study, link.group(1));
        ShadowLooper.idleMainLooper();
        next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WelfareDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("jump_back"));

        // the game page names its link through android.changeTitle before following it
        home.get().findViewById(R.id.title_game).performClick();
        WebView game = (WebView) home.get().findViewById(R.id.webView_game);
        assertTrue(game.isShown());
        // The android interface's changeTitle gets group 2, as the link's onclick would do, before
        // the href is followed, and the browser screen then carries the title 数独.
        link = link(game, 0);
        ((AdFragment.TitleJavascriptInterface) shadowOf((android.webkit.WebView) game.getView())
                .getJavascriptInterface("android")).changeTitle(link.group(2));
        game.getWebViewClient().shouldOverrideUrlLoading(game, link.group(1));
        ShadowLooper.idleMainLooper();
        next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BrowserActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(link.group(1), next.getStringExtra("url"));
        assertEquals("数独", next.getStringExtra("title"));
    }
}

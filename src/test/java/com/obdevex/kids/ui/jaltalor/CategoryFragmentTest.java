/*
 * Robolectric tests for one CategoryFragment, hosted alone in a ThemedActivity, with the uid and
 * channel codes stored in JaltalorData. show adds the fragment for a channel name and waits for
 * its first load. title lays out the list and reads a row's heading. drag sends a finger gesture
 * whose direction decides between loading more and refreshing. The tests cover paging, opening a
 * detail, and failure on an unknown channel or an empty code.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One news channel of the care tab, in a plain host, with the news service's uid and channel
 * codes that the care tab keeps (JaltalorData).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    private ThemedActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        JaltalorData.getInstance().setJaltalor_uid("j10001");
        // Codes take the form name=code. setUp runs before each test, so a test may replace the
        // list before calling show.
        JaltalorData.getInstance().setCodeStr(Arrays.asList("推荐=rec", "健康=health", "旧闻=gone"));
    }

    private void show(String channel) {
        // commitNow attaches the fragment synchronously, so its view and list exist before
        // waitForIo lets the first page load.
        activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CategoryFragment().setArguments(channel)).commitNow();
        TestSupport.waitForIo();
        list = (RecyclerView) activity.findViewById(R.id.rv_category_content);
    }

    private String title(int position) {
        // Measuring and laying out at 480 by 4000 makes the layout manager bind rows.
        // findViewByPosition returns null for any row that was not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Rows come in two layouts; title1 is read when layout1 is visible, otherwise title3.
        TextView title = (TextView) row.findViewById(row.findViewById(R.id.layout1).getVisibility() == View.VISIBLE ? R.id.title1 : R.id.title3);
        return title.getText().toString();
    }

    /** A drag along the list from y0 to y1, as a finger does. */
    private static void drag(View view, float y0, float y1) {
        // Down at y0, ten moves each a tenth of the way, spaced 10 ms apart, then up at 500 ms.
        // For example drag(list, 300, 50) moves through y 275, 250 and so on down to 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsNewsPagesUpAndReloadsDown() throws Exception {
        show("推荐");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("手表电量使用小窍门", title(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // Dragging upward, which scrolls toward the end, loads one more item, so the count goes
        // from 2 to 3.
        drag(list, 300, 50);
        TestSupport.waitForIo();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("秋季开学安全提示", title(2));

        // pull down: the spinner shows; the end of its animation (not run here) calls the refresh listener
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.layout_category_content);
        // The pull starts near the top at y 10 so the SwipeRefreshLayout takes it.
        drag(list, 10, 400);
        assertTrue(refresh.isRefreshing());
        // The listener is read from the private mListener field and called directly, in place of
        // the animation end that would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.waitForIo();
        // After the refresh the count is back to 2, so the reload replaces the list rather than
        // adding to it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void newsItemOpensItsDetailInTheChannel() {
        show("推荐");
        // Row 1's layout3 is clicked; the intent carries the NewsItem under "news" with the
        // channel name.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WiseActivity_.class.getName(), next.getComponent().getClassName());
        NewsItem news = (NewsItem) next.getSerializableExtra("news");
        assertEquals("推荐", news.getChannel_name());

        // Starting the detail screen from that intent shows the item's page and uses the channel
        // name as its title.
        WiseActivity_ wise = Robolectric.buildActivity(WiseActivity_.class, next).setup().get();
        assertEquals("http://content-service.example/care/page/n2.html", ((WebView) wise.findViewById(R.id.webView)).getUrl());
        assertEquals("推荐", ((TextView) wise.findViewById(R.id.title_bar_text)).getText().toString());
    }

    @Test
    public void aChannelTheServiceDoesNotKnowFailsToLoad() {
        show("旧闻");
        // The failed load leaves the list empty, shows the toast, and leaves the refresh indicator
        // off.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("数据加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.layout_category_content)).isRefreshing());
    }

    @Test
    public void aChannelWithoutACodeFailsToLoad() {
        // 视频 maps to an empty code, which fails the same way as an unknown channel.
        JaltalorData.getInstance().setCodeStr(Arrays.asList("推荐=rec", "视频="));
        show("视频");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("数据加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}

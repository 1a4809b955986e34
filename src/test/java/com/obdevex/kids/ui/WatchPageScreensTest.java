/*
 * Robolectric tests for the pedometer, weather, card and question screens reached from a watch
 * page. watch() logs in and takes the first watch from LoadTerminalList, and open() passes it to
 * each screen; results are read from views after TestSupport.waitForIo() or a waitFor condition,
 * and stored effects through TestSupport.store(). Tests that change stored data fetch the watch
 * first, edit the store under its terminalid, then open the screen.
 */
package com.obdevex.kids.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.ui.iknowledge.ChildQuestionActivity_;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The watch page's destinations, opened as the watch page opens them: the seeded watch from the
 * app's own watch list as the "terminal" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchPageScreensTest {

    @Test
    public void pedometerShowsTheWeekAndTodaysSteps() {
        Activity activity = open(PedometerActivity_.class);
        TestSupport.waitForIo();
        // Today's steps are read as text, then the chart's private "steps" field by reflection:
        // seven daily counts, the last being today's 3560.
        assertEquals("3560", text(activity, R.id.step_tv));
        assertEquals("1.7 km", text(activity, R.id.distance_tv));
        int[] steps = ReflectionHelpers.getField(activity.findViewById(R.id.chart), "steps");
        assertArrayEquals(new int[]{5600, 7000, 4321, 10234, 6543, 8012, 3560}, steps);
    }

    @Test
    public void aWeekWithoutStepsShowsNoSteps() {
        Terminal terminal = watch();
        // Replacing stepdays with an empty object leaves the watch without step data; the screen
        // then shows zeros and the chart still holds seven slots, all 0 as in new int[7].
        TestSupport.store().watch(terminal.terminalid).add("stepdays", new JsonObject());
        Activity activity = open(PedometerActivity_.class, terminal);
        TestSupport.waitForIo();
        assertEquals("0", text(activity, R.id.step_tv));
        assertEquals("0.0 kcal", text(activity, R.id.calorie_tv));
        int[] steps = ReflectionHelpers.getField(activity.findViewById(R.id.chart), "steps");
        assertArrayEquals(new int[7], steps);
    }

    /**
     * The weather comes from the real CoreService, bound as the app binds it. The map service that
     * names the city of a position cannot be reached here, so its answer for the seeded watch's
     * position is put into GeocodeService's cache.
     */
    @Test
    public void weatherShowsTheThreeDayForecastOfTheWatchsCity() throws Exception {
        // The cache is a static field keyed by the position as "latitude,longitude" text and
        // holding city then district; a key in any other form would not be hit.
        LruCache<String, String[]> cities = ReflectionHelpers.getStaticField(GeocodeService.class, "cityCache");
        cities.put("22.543099,114.057868", new String[]{"深圳", "福田区"});
        Terminal terminal = watch();
        ServiceController<CoreService> core = TestSupport.bindCoreService();
        try {
            // try/finally destroys the bound service even when an assertion fails, so it does not
            // outlive the test.
            Activity activity = open(WeatherActivity_.class, terminal);
            final ViewGroup days = activity.findViewById(R.id.days_ll);
            // Waits for three day rows, as the forecast arrives asynchronously through the
            // service.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return days.getChildCount() == 3;
                }
            });
            // The cached "深圳" is shown with the suffix 市, so the screen completes the city name
            // rather than showing it as cached.
            assertEquals("深圳市", text(activity, R.id.city_tv));
            assertEquals("晴", text(days.getChildAt(0), R.id.cond_tv));
            assertEquals("25-31℃", text(days.getChildAt(0), R.id.tmp_tv));
            // The third day's icon is checked by the drawable resource it was created from.
            assertEquals(R.drawable.weather_305_s, iconOf((ImageView) days.getChildAt(2).findViewById(R.id.icon_iv)));
        } finally {
            core.destroy();
        }
    }

    @Test
    public void cardsShowWithTheirPricesAndAFreeOneIsSentToTheWatch() {
        Terminal terminal = watch();
        Activity activity = open(OscardActivity_.class, terminal);
        TestSupport.waitForIo();
        ViewGroup cards = activity.findViewById(R.id.products_ll);
        // Two cards: the free one offers Send, the priced one Buy with its price.
        assertEquals(2, cards.getChildCount());
        assertEquals("动物卡片", text(cards.getChildAt(0), R.id.name_tv));
        assertEquals("Send", text(cards.getChildAt(0), R.id.action_btn));
        assertEquals("Buy ￥6", text(cards.getChildAt(1), R.id.action_btn));

        cards.getChildAt(0).findViewById(R.id.action_btn).performClick();
        TestSupport.waitForIo();
        assertEquals("Sent to the watch", ShadowToast.getTextOfLatestToast());
        // Sending a free card stores a cardsent record for this watch whose productpayid is the
        // first card's.
        assertEquals("card-animals", TestSupport.store().query("cardsent", terminal.terminalid).get(0).get("productpayid").getAsString());

        activity.findViewById(R.id.more_tv).performClick();
        TestSupport.waitForIo();
        // More opens a web page through an intent whose data string is the card page address.
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("http://app.kids.example/oscard", page.getDataString());
    }

    @Test
    public void aCardForSaleShowsItsPicturesAndIsPaidThroughThePaymentStandIn() {
        Activity activity = open(OscardActivity_.class);
        TestSupport.waitForIo();
        View card = ((ViewGroup) activity.findViewById(R.id.products_ll)).getChildAt(1);
        // Tapping the card body, not its button, loads its pictures into pictures_ll.
        card.performClick();
        TestSupport.waitForIo();
        ViewGroup pictures = activity.findViewById(R.id.pictures_ll);
        assertEquals(2, pictures.getChildCount());
        assertEquals("月亮", text(pictures.getChildAt(1), R.id.picname_tv));

        card.findViewById(R.id.action_btn).performClick();
        // The button opens a payment popup registered on the application; its price text differs
        // in form from the button's, and confirming without a completed payment ends in the Not
        // paid toast.
        View pay = Shadows.shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals("￥6元", text(pay, R.id.price_tv));
        pay.findViewById(R.id.ok_btn).performClick();
        TestSupport.waitForIo();
        assertEquals("Not paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuestionOfAChosenCategoryShowsWithItsPictureVoiceAndAnswer() throws Exception {
        final Activity activity = open(ChildQuestionActivity_.class);
        final ImageView picture = activity.findViewById(R.id.picture_iv);
        // Waits until the first question's picture is set before reading its text.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });
        assertTrue(text(activity, R.id.question_tv).contains("图上有几"));

        String voice = activity.getExternalCacheDir() + "/question/cat.mp3";
        // Registers a 1000 ms length for the voice file path, since ShadowMediaPlayer needs media
        // info for a data source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView categories = activity.findViewById(R.id.category_rv);
        // the row's first button has the left edge
        assertEquals(R.drawable.button_left, Shadows.shadowOf(categories.getChildAt(0).getBackground()).getCreatedFromResId());
        // Category 3 holds a voice question: its picture is hidden, the voice icon shown, and the
        // answer appears after answer_btn is tapped.
        categories.getChildAt(3).performClick();
        final View voiceView = activity.findViewById(R.id.voice_iv);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voiceView.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1. 听一听，这是什么动物的叫声？", text(activity, R.id.question_tv));
        assertEquals(View.GONE, picture.getVisibility());
        activity.findViewById(R.id.answer_btn).performClick();
        assertEquals("小猫", text(activity, R.id.answer_tv));

        // a category with no questions in the package says so, rather than showing the last question
        File common = new File(activity.getExternalCacheDir(), "question/ask_2.0/preschool/common sense");
        // Emptying this folder removes the questions of category 1, the one tapped next.
        for (File question : common.listFiles()) {
            assertTrue(question.delete());
        }
        categories.getChildAt(1).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.try_again_later).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void thePraiseBlackboardKeepsItsStarsAndRewardUntilCleared() {
        Terminal terminal = watch();
        Activity activity = open(ChildQuestionActivity_.class, terminal);
        TestSupport.waitForIo();
        // On opening, the board shows zero stars and no reward.
        assertEquals("Stars: 0, reward: ", text(activity, R.id.blackboard_tv));
        ((EditText) activity.findViewById(R.id.reward_et)).setText("去公园");
        // one tap after the other's answer, as a hand taps
        activity.findViewById(R.id.praise_btn).performClick();
        TestSupport.waitForIo();
        activity.findViewById(R.id.praise_btn).performClick();
        TestSupport.waitForIo();
        // Two praises give currentnum 2 in the watch's first ask record, which also keeps the
        // typed reward.
        JsonObject board = TestSupport.store().query("ask", terminal.terminalid).get(0);
        assertEquals(2, board.get("currentnum").getAsInt());
        assertEquals("去公园", board.get("reward").getAsString());

        activity.findViewById(R.id.clear_btn).performClick();
        TestSupport.waitForIo();
        // Clearing deletes the record and the board text returns to its empty state.
        assertEquals(0, TestSupport.store().query("ask", terminal.terminalid).size());
        assertEquals("Stars: 0, reward: ", text(activity, R.id.blackboard_tv));
    }

    @Test
    public void aPraiseTheFullBlackboardRefusesHidesTheProgressAndSaysSo() throws Exception {
        Terminal terminal = watch();
        JsonObject full = new JsonObject();
        full.addProperty("type", 1);
        full.addProperty("totalnum", 5);
        full.addProperty("currentnum", 5);
        // Seeds a board already at its total, 5 of 5, so the next praise cannot be added.
        TestSupport.store().save("ask", terminal.terminalid, full);
        final Activity activity = open(ChildQuestionActivity_.class, terminal);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.picture_iv)).getDrawable() != null;
            }
        });
        activity.findViewById(R.id.praise_btn).performClick();
        TestSupport.waitForIo();
        // After the refusal the progress view is hidden again and a retry toast is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fails if the logged-in account has no watch, since get(0) needs a non-empty list.
     */
    private static Terminal watch() {
        TestSupport.login();
        List<Terminal> terminals = Observable.create(new LoadTerminalList()).blockingFirst();
        return terminals.get(0);
    }

    private static Activity open(Class<? extends Activity> screen) {
        return open(screen, watch());
    }

    private static Activity open(Class<? extends Activity> screen, Terminal terminal) {
        // The intent names the screen class and carries the watch under "terminal", the key the
        // screens read.
        Intent intent = new Intent(MyApplication.getInstance(), screen).putExtra("terminal", terminal);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, through its Robolectric shadow.
     */
    private static int iconOf(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}

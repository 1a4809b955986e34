/*
 * Robolectric tests for MapActivity_ opened for the first terminal of the logged-in account. They
 * cover its marker, address and steps, the call and navigation dialogs, locate-now with the watch
 * on, off or unreachable, track playback, and the phone's own position. open loads the terminal
 * list as the watch page does, starts the activity with that terminal as an extra, and gets the
 * AMap from the map fragment. Data comes from TestSupport.store(), which the tests change before
 * tapping.
 */
package com.obdevex.kids.ui.map;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.reactivex.Observable;

import stubserver.WatchService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Id the first terminal must have; the store is edited under this key.
     */
    private static final String WATCH = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";
    private MapActivity activity;
    private AMap aMap;

    @Before
    public void open() {
        TestSupport.login();
        // as the watch page has it
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        assertEquals(WATCH, terminal.terminalid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity_.class).putExtra("terminal", terminal);
        activity = Robolectric.buildActivity(MapActivity_.class, intent).setup().get();
        aMap = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The wait lets the first position load before any test reads the marker.
        TestSupport.waitForIo();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LatLng watchMarker() {
        // Exactly one on-screen marker is required, and its position is returned.
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        return markers.get(0).getPosition();
    }

    @Test
    public void showsTheLastPositionWithItsAddressAndTodaysSteps() {
        // Seed position, with its address and step count shown beside it.
        assertEquals(new LatLng(22.543099, 114.057868), watchMarker());
        assertEquals("广东省深圳市福田区深南大道", text(R.id.address_tv));
        assertEquals("3560", text(R.id.step_count_tv));
    }

    @Test
    public void theInfoWindowCallsTheWatchAndNavigatesToIt() {
        activity.findViewById(R.id.call_iv).performClick();
        TestSupport.waitForIo();
        // The call icon opens a dialog containing dialog_call. Navigation opens one naming the
        // watch 小明.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call).isShown());
        activity.findViewById(R.id.navigation_tv).performClick();
        assertEquals("小明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void locateNowMovesTheMarkerAndTheNavigationToTheNewFix() {
        // The navigation dialog is opened once and dismissed before the stored position changes.
        activity.findViewById(R.id.navigation_tv).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        JsonObject position = TestSupport.store().watch(WATCH).getAsJsonObject("position");
        position.addProperty("lat", 22.55);
        position.addProperty("lng", 114.06);
        activity.findViewById(R.id.location_button).performClick();
        TestSupport.waitForIo();
        assertEquals(new LatLng(22.55, 114.06), watchMarker());

        // the AMap app is installed: navigating hands it the new fix
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Navi");
        // Registering the component with a VIEW filter for the androidamap scheme lets an intent
        // with that scheme resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("androidamap");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(amap, filter);
        activity.findViewById(R.id.navigation_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gaode_map).performClick();
        // The started intent's data carries the new fix as lat and lon query parameters.
        Uri navi = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("22.55", navi.getQueryParameter("lat"));
        assertEquals("114.06", navi.getQueryParameter("lon"));
    }

    @Test
    public void locateNowOnAWatchThatIsOffShowsTheLastPositionWithTheNotice() {
        // Status 0 keeps the seed marker and shows notice_tv. Setting status back to 1 hides the
        // notice on the next tap.
        TestSupport.store().watch(WATCH).addProperty("status", 0);
        activity.findViewById(R.id.location_button).performClick();
        TestSupport.waitForIo();
        assertEquals(new LatLng(22.543099, 114.057868), watchMarker());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notice_tv).getVisibility());
        // the next tap asks again
        TestSupport.store().watch(WATCH).addProperty("status", 1);
        activity.findViewById(R.id.location_button).performClick();
        TestSupport.waitForIo();
        assertEquals(View.GONE, activity.findViewById(R.id.notice_tv).getVisibility());
    }

    @Test
    public void todaysTrackPlaysFromStartToEndAndStepsBack() throws InterruptedException {
        activity.findViewById(R.id.locus_button).performClick();
        TestSupport.waitForIo();
        SeekBar seekBar = activity.findViewById(R.id.locus_play_control_seekbar);
        // three points of the seed, and five between the two that lie over 100 m apart
        assertEquals(8, seekBar.getMax());
        // until the playback thread has sent its end (the play button is back)
        View play = activity.findViewById(R.id.locus_play_control_play_iv);
        // Polls for up to 10 s, sleeping 50 ms and idling the looper each time, until progress
        // reaches 8 and the play button's background comes from icon_locus_play.
        for (long end = System.currentTimeMillis() + 10000; (seekBar.getProgress() < 8
                || shadowOf(play.getBackground()).getCreatedFromResId() != R.drawable.icon_locus_play)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(8, seekBar.getProgress());
        // At the end of playback the map holds three markers and seven polylines.
        assertEquals(3, aMap.getMapScreenMarkers().size());
        assertEquals(7, aMap.getPolylines().size());

        // pre steps back one point and next steps forward one.
        activity.findViewById(R.id.locus_play_control_pre_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, seekBar.getProgress());
        activity.findViewById(R.id.locus_play_control_next_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(8, seekBar.getProgress());
        // dragging the seek bar back to the start and then forward
        seekTo(seekBar, 0);
        assertEquals(0, seekBar.getProgress());
        seekTo(seekBar, 3);
        assertEquals(3, seekBar.getProgress());
        // After seeking to 3 there are still three markers.
        assertEquals(3, aMap.getMapScreenMarkers().size());
    }

    private static void seekTo(SeekBar seekBar, int progress) {
        // setProgress does not call onStopTrackingTouch, so the listener is called as the end of a
        // drag would.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withTheServiceDownLocateNowSaysSoAndWorksAgainLater() {
        // With the service stopped, the tap shows app_no_connection and leaves the location button
        // unchecked.
        WatchService.stop();
        activity.findViewById(R.id.location_button).performClick();
        TestSupport.waitForIo();
        assertEquals(activity.getString(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckedTextView) activity.findViewById(R.id.location_button)).isChecked());

        WatchService.start();
        // After a restart the test logs in again; only lat changes, so the marker shows 22.55 with
        // the old longitude 114.057868.
        TestSupport.login();
        TestSupport.store().watch(WATCH).getAsJsonObject("position").addProperty("lat", 22.55);
        activity.findViewById(R.id.location_button).performClick();
        TestSupport.waitForIo();
        assertEquals(new LatLng(22.55, 114.057868), watchMarker());
    }

    @Test
    public void aDayWithoutTrackSaysSo() {
        activity.findViewById(R.id.locus_button).performClick();
        TestSupport.waitForIo();
        // The previous day has no track, so not_track_info is shown.
        activity.findViewById(R.id.prev_day_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(activity.getString(R.string.not_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsThePhonesPosition() {
        // The permission is granted before the tap, and the simulated GPS fix then appears as the
        // second on-screen marker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        activity.findViewById(R.id.show_phone_location).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.6);
        location.setLongitude(114.1);
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        assertTrue(aMap.getMapScreenMarkers().get(1).getPosition().equals(new LatLng(22.6, 114.1)));
    }
}

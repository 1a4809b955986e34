/*
 * Robolectric tests for the message detail screen: open fills an intent with a watch, a time, a
 * position, an optional fence id and the notice's title, icon and text, then starts
 * MessageDetailActivity_, and map takes the AMap from the screen's map fragment. The first test
 * checks the title, text and time views and that the one marker and the camera target sit on the
 * passed position. The second saves a circular fence for the same watch first, then expects one
 * circle and a second marker at the fence center once background IO has finished.
 */
package com.obdevex.kids.ui.msgdetail;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {
    /**
     * One id is shared by the Terminal in the intent and the fence saved in the store, so the
     * screen can find that fence under this watch.
     */
    private static final String WATCH = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";

    /** As the chat's notice rows send it. */
    private static MessageDetailActivity open(int title, String fencingid) {
        Terminal terminal = new Terminal();
        terminal.terminalid = WATCH;
        terminal.name = "Kid";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity_.class);
        intent.putExtra("terminal", terminal);
        intent.putExtra("time", "2020-05-06 07:08:09");
        // Coordinates are written in millionths of a degree and divided by 1e6, e.g. 22543096 /
        // 1e6 = 22.543096, the value the marker and camera assertions expect.
        intent.putExtra("lat", 22543096 / 1e6);
        intent.putExtra("lng", 114057865 / 1e6);
        // Null in the SOS test; in the fence test it is the id returned by the store's save.
        intent.putExtra("fencingid", fencingid);
        intent.putExtra("title", title);
        intent.putExtra("icon", R.drawable.icon_push_sos);
        intent.putExtra("text", "Kid sent an SOS alert");
        // setup() runs create, start and resume, so the views and the map exist when the activity
        // is returned.
        return Robolectric.buildActivity(MessageDetailActivity_.class, intent).setup().get();
    }

    private static AMap map(MessageDetailActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void sosNoticeShowsItsTextTimeAndPosition() {
        MessageDetailActivity activity = open(R.string.push_sos_title, null);

        assertEquals(activity.getString(R.string.push_sos_title), ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Kid sent an SOS alert", ((TextView) activity.findViewById(R.id.text_tv)).getText().toString());
        assertEquals("2020-05-06 07:08:09", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        AMap aMap = map(activity);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(22.543096, 114.057865), markers.get(0).getPosition());
        assertEquals(new LatLng(22.543096, 114.057865), aMap.getCameraPosition().target);
    }

    @Test
    public void fenceNoticeAlsoShowsItsFence() {
        // Login comes before saving the fence, since the store and the screen's fence lookup run
        // for the logged-in user.
        TestSupport.login();
        JsonObject fence = new JsonObject();
        fence.addProperty("fencingtype", 1);
        fence.addProperty("fencingcode", 1);
        fence.addProperty("radius", 300);
        fence.addProperty("centerLat", 22.5435);
        fence.addProperty("centerLng", 114.0581);
        String fencingid = TestSupport.store().save("fencing", WATCH, fence);
        AMap aMap = map(open(R.string.puth_fencing_out_title, fencingid));
        // The fence is loaded in the background, so the circle is only there after waiting for IO.
        TestSupport.waitForIo();
        assertEquals(1, aMap.getCircles().size());
        // Index 1 because marker 0 is the notice position, as in the SOS test; the fence center
        // marker comes after it.
        assertEquals(new LatLng(22.5435, 114.0581), aMap.getMapScreenMarkers().get(1).getPosition());
    }
}

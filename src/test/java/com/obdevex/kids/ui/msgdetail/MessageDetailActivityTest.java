package com.obdevex.kids.ui.msgdetail;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.obdevex.kids.R;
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

    @Test
    public void sosNoticeShowsItsTextTimeAndPosition() {
        Terminal terminal = new Terminal();
        terminal.terminalid = "t1";
        terminal.name = "Kid";
        // as the chat's SOS row sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity_.class);
        intent.putExtra("terminal", terminal);
        intent.putExtra("time", "2020-05-06 07:08:09");
        intent.putExtra("lat", 22543096 / 1e6);
        intent.putExtra("lng", 114057865 / 1e6);
        intent.putExtra("title", R.string.push_sos_title);
        intent.putExtra("icon", R.drawable.icon_push_sos);
        intent.putExtra("text", "Kid sent an SOS alert");
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity_.class, intent).setup().get();

        assertEquals(activity.getString(R.string.push_sos_title), ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Kid sent an SOS alert", ((TextView) activity.findViewById(R.id.text_tv)).getText().toString());
        assertEquals("2020-05-06 07:08:09", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        AMap aMap = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(22.543096, 114.057865), markers.get(0).getPosition());
        assertEquals(new LatLng(22.543096, 114.057865), aMap.getCameraPosition().target);
    }
}

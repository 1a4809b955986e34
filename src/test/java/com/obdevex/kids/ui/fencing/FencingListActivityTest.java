/*
 * Robolectric tests drive the geofence list and editor screens against the test store. One test
 * adds a fence from the list, renames it, checks the list row and the stored radius, then deletes
 * it. The other opens the editor on a given fence and checks that the map shows that fence. The
 * helpers lay out the list's RecyclerView to read its single row, and build the editor from the
 * intent the list last started, so each click that starts the editor must come before open().
 */
package com.obdevex.kids.ui.fencing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FencingListActivityTest {
    private Terminal watch;

    @Before
    public void setUp() {
        TestSupport.login();
        watch = new Terminal();
        // The watch id comes from the first watch seeded in the store, so fences saved by the
        // editor are queried under the same terminalid later.
        watch.terminalid = TestSupport.store().watches().get(0).get("terminalid").getAsString();
        watch.name = "W";
    }

    private static FencingAdapter.ViewHolder row(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself. Measuring and laying out in a fixed
        // 1000x2000 box creates the view holders, so findViewHolderForAdapterPosition(0) returns
        // the row rather than null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Fails at once if the list holds anything but exactly one fence, since every step of the
        // test works on the single fence it added.
        assertEquals(1, rv.getAdapter().getItemCount());
        return (FencingAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0);
    }

    private static FencingActivity_ open(Activity list) {
        // getNextStartedActivity consumes the started intent, so each open() call needs its own
        // earlier click that started the editor.
        FencingActivity_ fencing = Robolectric.buildActivity(FencingActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitForIo();
        return fencing;
    }

    @Test
    public void fenceAddedAndRenamedShowsItsNameInTheList() throws Exception {
        FencingListActivity_ list = Robolectric.buildActivity(FencingListActivity_.class, new Intent().putExtra("terminal", watch)).setup().get();
        TestSupport.waitForIo();
        list.findViewById(R.id.add_button).performClick();
        FencingActivity_ fencing = open(list);
        fencing.findViewById(R.id.save_btn).performClick();
        TestSupport.waitForIo();
        // Saving a new fence finishes the editor, and its row then shows the default name and the
        // 500 m circle radius.
        assertTrue(fencing.isFinishing());
        assertEquals("Safe area", row(list).fencing_name_tv.getText().toString());
        assertEquals("Circle, radius 500 m", row(list).fencing_address_tv.getText().toString());

        row(list).list_item_view.performClick();
        fencing = open(list);
        // a stored fence opens for viewing: the first tap turns editing on, a later one saves
        fencing.findViewById(R.id.save_btn).performClick();
        fencing.findViewById(R.id.edit_name_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("School");
        ((ViewGroup) dialog.findViewById(R.id.button_view)).getChildAt(1).performClick();
        // Sleeps 1.1 s of real time, not looper time, between the rename and the second save.
        Thread.sleep(1100);
        fencing.findViewById(R.id.save_btn).performClick();
        TestSupport.waitForIo();
        assertTrue(fencing.isFinishing());
        assertEquals("School", row(list).fencing_name_tv.getText().toString());
        // The radius of 500 is checked on the store record rather than the screen, so the rename
        // must not change it.
        JsonObject stored = TestSupport.store().query("fencing", watch.terminalid).get(0);
        assertEquals(500, stored.get("radius").getAsInt());

        row(list).swipe_delete_button.performClick();
        TestSupport.waitForIo();
        // The swipe delete button removes the fence from the store, not only from the list.
        assertEquals(0, TestSupport.store().query("fencing", watch.terminalid).size());
    }

    @Test
    public void storedFenceOpensOnItselfNotOnTheWatch() {
        FencingListResult.Data fence = new FencingListResult.Data();
        fence.fencingid = "f1";
        fence.fencingname = "Home";
        fence.fencingtype = 1;
        // The description's fields line up with the centre and radius set below: 23000000 and
        // 113000000 are 23 and 113 times a million, and 300 is the radius.
        fence.fencingdesc = "23000000,113000000,300";
        fence.radius = 300;
        fence.centerLat = 23;
        fence.centerLng = 113;
        // The fence goes in as the "fencing" extra next to the watch. The assertions expect the
        // camera on the fence's 23,113 and exactly one circle drawn.
        FencingActivity_ fencing = Robolectric.buildActivity(FencingActivity_.class,
                new Intent().putExtra("terminal", watch).putExtra("fencing", fence)).setup().get();
        TestSupport.waitForIo();

        MapFragment map = (MapFragment) fencing.getFragmentManager().findFragmentById(R.id.map);
        assertEquals(new LatLng(23, 113), map.getMap().getCameraPosition().target);
        assertEquals(1, map.getMap().getCircles().size());
    }
}

/*
 * Robolectric tests for the photo picker, with storage and camera permissions granted before each
 * test and open starting PickPhotoActivity_ with or without the capture entry. One test inserts
 * two images into the media store and checks that choosing the second grid item finishes with
 * result 123 and that item's path. The other starts the camera from the grid, checks that a
 * cancelled capture leaves the screen open, then writes bytes where the capture Uri points and
 * expects the returned path to hold those bytes.
 */
package com.obdevex.kids.ui.pickphoto;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest {
    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void grant() {
        // Granted before every test so that the picker can query images and start the camera
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private PickPhotoActivity_ open(boolean showCapture) {
        return Robolectric.buildActivity(PickPhotoActivity_.class,
                new Intent(app, PickPhotoActivity_.class).putExtra("show_capture", showCapture)).setup().get();
    }

    @Test
    public void aPictureOfThePhoneIsReturned() {
        for (String name : new String[]{"a", "b"}) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Two rows are inserted, so the grid adapter should count two items.
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        }
        PickPhotoActivity_ activity = open(false);
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // A null view is passed; only position 1, the second image, matters to the assertions that
        // follow.
        grid.performItemClick(null, 1, 1);
        assertEquals(123, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("photo_path");
        assertEquals(grid.getAdapter().getItem(1), path);
        // The path must contain /Pictures/ followed by a name starting with a or b and ending in
        // .jpg, so it comes from the rows inserted above.
        assertTrue(path, path.matches(".*/Pictures/[ab].*\\.jpg"));
    }

    @Test
    public void aPhotoIsReturnedOnlyWhenTheCameraTookIt() throws Exception {
        PickPhotoActivity_ activity = open(true);
        // No images are inserted here, so the empty text shows while the capture entry is offered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tv).getVisibility());
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture must leave the picker open instead of finishing it.
        assertFalse(activity.isFinishing());

        // the camera app writes where the content Uri points: /cache/... is the external cache
        byte[] photo = {1, 2, 3};
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Strips the leading /cache/ from the Uri path and resolves the rest under the external
        // cache dir, e.g. /cache/x.jpg becomes x.jpg inside getExternalCacheDir().
        Files.write(new File(app.getExternalCacheDir(), output.getPath().replaceFirst("^/cache/", "")).toPath(), photo);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(123, shadowOf(activity).getResultCode());
        // The returned path must point to a file with the same three bytes as the one written for
        // the camera.
        assertArrayEquals(photo, Files.readAllBytes(new File(shadowOf(activity).getResultIntent().getStringExtra("photo_path")).toPath()));
    }
}

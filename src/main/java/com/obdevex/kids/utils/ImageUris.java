package com.obdevex.kids.utils;

import android.net.Uri;

import java.io.File;

/**
 * Builds image Uris that Fresco loads: "res:///id" for a drawable resource and "file://" for a
 * local path.
 */
public class ImageUris {

    public static Uri getResUri(int resId) {
        return Uri.parse("res:///" + resId);
    }

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }
}

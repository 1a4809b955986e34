package com.obdevex.kids.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and returns whether it is granted now. With request true a missing
 * permission is also asked for; the answer arrives later in the activity's
 * onRequestPermissionsResult, so this call still returns false.
 */
public class PermissionsUtil {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_RECORD_AUDIO = 2;
    public static final int REQUEST_READ_CONTACTS = 3;

    public static boolean checkCameraPermission(Activity activity, boolean request) {
        return checkPermission(activity, Manifest.permission.CAMERA, request, REQUEST_CAMERA);
    }

    public static boolean checkRecordAudioPermission(Activity activity, boolean request) {
        return checkPermission(activity, Manifest.permission.RECORD_AUDIO, request, REQUEST_RECORD_AUDIO);
    }

    public static boolean checkReadContactsPermission(Activity activity, boolean request) {
        return checkPermission(activity, Manifest.permission.READ_CONTACTS, request, REQUEST_READ_CONTACTS);
    }

    private static boolean checkPermission(Activity activity, String permission, boolean request, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }
}

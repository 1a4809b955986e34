/*
 * Builds a grid of image file paths from MediaStore, newest first, once the storage permission
 * check has passed or been answered. An optional null entry at the head stands for the camera. A
 * tap on a path returns it at once through done. A tap on the camera cell checks camera
 * permission, stores a new file path in capturePath and starts the camera app. onCapture returns
 * that path only if the camera reported success and the file exists.
 */
package com.obdevex.kids.ui.pickphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.utils.BitmapUtil;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.Title;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Picks one of the phone's pictures, newest first, or (with show_capture) takes one with the
 * camera app. The chosen file's path comes back as "photo_path" with result code 123.
 */
@EActivity(R.layout.activity_pick_photo)
public class PickPhotoActivity extends ThemedActivity {
    private static final int REQUEST_CAPTURE = 1;

    @Extra("show_capture")
    boolean showCapture;
    @ViewById
    Title title;
    @ViewById
    GridView grid_view;
    @ViewById
    View empty_tv;
    /**
     * Written by capture before the camera starts and read back in onCapture.
     */
    private String capturePath;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.g_pick_photo);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without read permission the grid stays unfilled until onRequestPermissionsResult, where
        // request code 0 ties the answer back to this request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // load is called for request code 0 without reading grantResults.
        if (requestCode == 0) load();
    }

    /**
     * The camera cell is a null path at the head of the list.
     */
    private void load() {
        List<String> paths = new ArrayList<>();
        if (showCapture) paths.add(null);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor adds no paths, so only the camera cell, if any, remains and the check
        // below counts the list as empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Example: with showCapture, a list holding just the null cell has size 1, so the empty
        // text shows; without showCapture, the empty text shows at size 0.
        empty_tv.setVisibility(paths.size() == (showCapture ? 1 : 0) ? View.VISIBLE : View.GONE);
        // Resource id 0 is never inflated, because getView is overridden and builds each cell from
        // item_pick_photo itself.
        grid_view.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, so capture_tv visibility is set both ways on every call.
                View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.item_pick_photo, null);
                String path = getItem(position);
                SimpleDraweeView photo = (SimpleDraweeView) view.findViewById(R.id.photo_sdv);
                view.findViewById(R.id.capture_tv).setVisibility(path == null ? View.VISIBLE : View.GONE);
                if (path != null) {
                    // Thumbnails are decoded at a fixed 200 by 200 and reuse the view's current
                    // controller.
                    photo.setController(BitmapUtil.loadFixedSizeBitmap(ImageUris.getFileUri(path), 200, 200, photo.getController()));
                }
                return view;
            }
        });
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) parent.getItemAtPosition(position);
                if (path != null) {
                    done(path);
                } else if (PermissionsUtil.checkCameraPermission(PickPhotoActivity.this, true)) {
                    capture();
                }
            }
        });
    }

    private void capture() {
        // The file name is the current time in milliseconds plus .jpg, handed to
        // IOUtil.randomFilePath to get the path.
        capturePath = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri from the FileProvider whose authority is the package
        // name plus .fileprovider. The write-grant flag lets the camera app write the photo to
        // that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(capturePath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @OnActivityResult(REQUEST_CAPTURE)
    void onCapture(int resultCode) {
        // The exists check rejects an OK result that left no file behind.
        if (resultCode == RESULT_OK && new File(capturePath).exists()) {
            done(capturePath);
        }
    }

    private void done(String path) {
        // The result code is 123, not RESULT_OK, so a caller must test for 123 before reading
        // photo_path.
        setResult(123, new Intent().putExtra("photo_path", path));
        finish();
    }
}

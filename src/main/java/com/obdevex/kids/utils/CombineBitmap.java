/*
 * Builds a combined group icon for a terminal: a 200x200 light grey tile holding up to three
 * member avatars plus the terminal's own icon, arranged in halves or quadrants and saved as a JPEG
 * under the cache's icon2 folder. getGroupIcon returns whatever icon is available now. When the
 * saved file is missing or out of date, it starts a Task on a new thread. The task fetches each
 * member image through Fresco and draws each one as it arrives. It then fetches and draws the
 * terminal icon, saves the file, records its path and key, and posts a GroupIconAvailable event.
 * taskList holds the ids of terminals whose icon is being rebuilt.
 */
package com.obdevex.kids.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.network.NetworkClient;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okio.ByteString;

public class CombineBitmap{

    /**
     * Every access synchronizes on this list, so getGroupIcon and tasks finishing on other threads
     * see the same set of ids.
     */
    private static ArrayList<String> taskList = new ArrayList<>();

    /**
     * Same MD5-to-hex naming as ACache, with the decimal hashCode as fallback. Here it shortens
     * the joined image URLs into a change-detection key.
     */
    private static String md5Hex(String s) {
        String hex;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));
            hex = ByteString.of(bytes).hex();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hex = String.valueOf(s.hashCode());
        }
        return hex;
    }

    /**
     * Returns at once: the saved combined file if a path is recorded, and otherwise the default
     * group drawable.
     */
    public static Uri getGroupIcon(Terminal terminal) {
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        String path = userTerminalDefault.getGroupIconPath();
        Uri uri;
        if (path == null) {
            uri = ImageUris.getResUri(R.drawable.icon_group_default);
        } else {
            uri = ImageUris.getFileUri(path);
        }
        AppDefault appDefault = new AppDefault();
        UserDefault userDefault = new UserDefault(appDefault.getUserid());
        // For the signed-in user's own terminal, the user's icon URL replaces the file or default,
        // although a rebuild may still start below.
        if (terminal.userterminalid.equals(appDefault.getUserid()))
            uri = Uri.parse(userDefault.getIconUrl());
        // Joins the terminal icon with the first three member image URLs; e.g. icon "x" and
        // members "a" and "b" give md5Hex("xab"). Any change to these makes it differ from the
        // stored id.
        String keyToConfirm = terminal.icon.toString();
        int count = Math.min(terminal.groupInfos.size(), 3);
        for (int i = 0; i < count; ++i)
            keyToConfirm += terminal.groupInfos.get(i).openuserimageurl;
        keyToConfirm = md5Hex(keyToConfirm);
        // Rebuild the icon when it is missing or its source images have changed, unless a rebuild
        // of this terminal's icon is still running
        if (path == null || !new File(path).exists() || !keyToConfirm.equals(userTerminalDefault.getGroupIconId())) {
            // The check and the add run under the same lock as finish's remove, so two lookups
            // cannot both start a task for one terminal.
            synchronized (taskList) {
                if (!taskList.contains(terminal.userterminalid)) {
                    taskList.add(terminal.userterminalid);
                    new Thread(new Task(terminal, userTerminalDefault, keyToConfirm)).start();
                }
            }
        }
        // Callers get the old or default icon now and must listen for GroupIconAvailable to show
        // the rebuilt one.
        return uri;
    }

    static class Task implements Runnable {

        private Bitmap mergeBitmap;
        private Canvas canvas;
        Terminal terminal;
        UserTerminalDefault userTerminalDefault;
        String md5Key;
        /**
         * Counts down once for each member fetch that succeeds or fails; reaching 0 triggers the
         * terminal icon fetch.
         */
        int pendingFetches;
        /**
         * Member avatars to draw, from 0 to 3; this value picks the layout in drawBitmap and
         * getRectByIndex.
         */
        int count;
        private static final int ICON_SIZE = 200;

        public Task(Terminal terminal, UserTerminalDefault userTerminalDefault, String md5Key) {
            this.terminal = terminal;
            this.userTerminalDefault = userTerminalDefault;
            this.md5Key = md5Key;
            count = Math.min(terminal.groupInfos.size(), 3);
            pendingFetches = count;

            // The canvas draws straight into mergeBitmap, which saveFile later compresses.
            mergeBitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mergeBitmap);
            canvas.drawColor(Color.rgb(235, 235, 235));
        }

        @Override
        public void run() {
            // With no members, no callback would ever release the id, so it is released at once
            // and no icon is built.
            if (count == 0)
                finish();
            for (int i = 0; i < count; ++i){
                Uri uri = Controller.getUserIcon(terminal.groupInfos.get(i));
                fetchBitmap(uri, i);
            }
        }

        private void fetchBitmap(Uri uri, final int index) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(100, 100))
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            // Callbacks run on NetworkClient.ioExecutor and may overlap, which is why drawBitmap
            // is synchronized. A failure still counts down with a null bitmap, so the terminal
            // icon is fetched even if some member images fail.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    drawBitmap(index, bitmap);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    drawBitmap(index, null);
                }
            }, NetworkClient.ioExecutor);
        }

        // index -1 is the terminal's own icon, fetched after all member icons are drawn
        private synchronized void drawBitmap(int index, Bitmap bitmap)  {
            if (index == -1){
                if (bitmap != null){
                    // Terminal icon placement: with 1 member it goes in the left half, centred at
                    // (0,50)-(100,150); with 2, top middle (50,0)-(150,100); with 3, top-left
                    // (0,0)-(100,100).
                    if (count == 1){
                        canvas.drawBitmap(bitmap, null, new Rect(0, ICON_SIZE / 4, ICON_SIZE / 2, ICON_SIZE * 3 / 4), null);
                    } else if (count == 2) {
                        canvas.drawBitmap(bitmap, null, new Rect(ICON_SIZE / 4, 0, ICON_SIZE * 3 / 4, ICON_SIZE / 2), null);
                    } else {
                        canvas.drawBitmap(bitmap, null, new Rect(0, 0, ICON_SIZE / 2, ICON_SIZE / 2), null);
                    }
                }
                saveFile();
            } else {
                if (bitmap != null){
                    canvas.drawBitmap(bitmap, null, getRectByIndex(index), null);
                }
                // Counted under the method's lock, so only the last callback sees 0 and starts the
                // terminal icon fetch.
                --pendingFetches;
                if (pendingFetches == 0)
                    fetchBitmap(terminal.icon, -1);
            }
        }

        /**
         * Member slots on the 200 tile: with one member, index 0 is the right half
         * (100,50)-(200,150). With two, index 0 is bottom-left (0,100)-(100,200) and index 1 is
         * bottom-right. With three, index 0 is top-right, 1 bottom-left and 2 bottom-right.
         */
        private Rect getRectByIndex(int index){
            if (index == 0){
                return (count == 1)?
                        new Rect(ICON_SIZE / 2, ICON_SIZE / 4, ICON_SIZE, ICON_SIZE * 3 / 4) :
                        (count == 2)?
                                new Rect(0, ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE) :
                                new Rect(ICON_SIZE / 2, 0, ICON_SIZE, ICON_SIZE / 2);
            } else if (index == 1) {
                return (count == 2)?
                        new Rect(ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE, ICON_SIZE) :
                        new Rect(0, ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE);
            }
            return new Rect(ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE, ICON_SIZE);
        }

        private void saveFile() {
            try {
                // The file is named by terminal id, so each rebuild overwrites the previous icon
                // at the same path.
                File icon = new File(MyApplication.getInstance().getCacheDir(), "icon2/" + terminal.userterminalid);
                File parent = icon.getParentFile();
                if (!parent.exists())
                    parent.mkdirs();
                FileOutputStream out = new FileOutputStream(icon);
                mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                String path = icon.getAbsolutePath();
                // Path and key are recorded only after the JPEG is written. If the write fails,
                // the conditions that started the rebuild still hold and the next lookup starts
                // another rebuild.
                userTerminalDefault.setGroupIconPath(path);
                userTerminalDefault.setGroupIconId(md5Key);
                EventBus.getDefault().post(new GroupIconAvailable(terminal.userterminalid, path));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when saving fails, so a failed rebuild does not block later ones.
                finish();
            }
        }

        // Lets the next lookup start a rebuild of this terminal's icon again
        private void finish() {
            synchronized (taskList) {
                taskList.remove(terminal.userterminalid);
            }
        }
    }
}

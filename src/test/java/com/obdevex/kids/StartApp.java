/*
 * Resolves the package's launcher intent, checks that it names LoginActivity_, builds that
 * activity from the intent and calls TestSupport.waitForIo before reading the screen. The decor
 * view is drawn into a bitmap written as a PNG, and the recursive visibleTexts collects the shown
 * texts, which are printed. The test fails unless the login string is among them.
 */
package com.obdevex.kids;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.ui.login.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start command (README): starts the app from its launcher activity, as the launcher would,
 * with the stand-in watch service running (TestApplication), saves what the screen shows to
 * target/screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails before any screen is built if the launcher entry is not the login activity.
        assertEquals(LoginActivity_.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views are attached and laid out before drawing.
        Activity activity = Robolectric.buildActivity(LoginActivity_.class, launch).setup().get();
        TestSupport.waitForIo();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = visibleTexts(screen);
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; visible texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The message lists every text found, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login)));
    }

    /** The texts of the shown TextViews (buttons included) under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree adds
        // nothing.
        if (root.isShown()) {
            // TextViews with empty text are skipped.
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                texts.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    // Children are visited depth first in index order.
                    texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}

/*
 * A transparent, non-dimming dialog that shows a loading indicator. init inflates the layout,
 * sizes the window like CustomDialog and starts the animation right away. startLoadingAnimation is
 * static so other screens can animate their own loading view. It returns the running animator, or
 * null when it falls back to the progress bar.
 */
package com.obdevex.kids.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.obdevex.kids.R;
import com.github.ybq.android.spinkit.style.Wave;

import java.lang.reflect.Field;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.dialog_loading, null);
        View loadingView = root.findViewById(R.id.loading_iv);
        setContentView(root);
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = point.x - horizontalMargin * 2;
        // A dim amount of 0 leaves the screen behind the loader undarkened.
        params.dimAmount = 0;
        dialogWindow.setAttributes(params);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The animation starts at construction, before show() is called.
        startLoadingAnimation(loadingView);
    }

    public static Animator startLoadingAnimation(View loadingView) {
        ObjectAnimator animator = null;
        if ("com.selravan.kids.boxin".equals("com.selravan.kids.cyp")) {
            animator = ObjectAnimator.ofFloat(loadingView, "rotation", -15, 15);
            animator.setDuration(800);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.start();
        } else {
            int flowerRes = 0;
            // Optional drawable, looked up by name so a missing resource falls back to the default style
            try {
                Field flower = Class.forName("com.obdevex.kids.R$drawable").getField("dialog_loading_flower");
                // Reads the static resource id field with a null receiver. A missing class or
                // field, or any other failure, leaves flowerRes at 0.
                flowerRes = (int) flower.get(null);
            } catch (Exception e) {
            }
            // The behind image gets the drawable and spins a full 360 degrees every 2000 ms,
            // restarting forever.
            if (flowerRes != 0) {
                View loading_behind_iv = loadingView.findViewById(R.id.loading_behind_iv);
                loading_behind_iv.setBackgroundResource(flowerRes);
                animator = ObjectAnimator.ofFloat(loading_behind_iv, "rotation", 0, 360);
                animator.setDuration(2000);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            } else {//默认样式
                // The front image is hidden and the progress bar shows a gray Wave drawable. No
                // animator is created here, so the method returns null.
                View loading_front_iv = loadingView.findViewById(R.id.loading_front_iv);
                loading_front_iv.setVisibility(View.INVISIBLE);
                ProgressBar progressView = (ProgressBar) loadingView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                Wave wave = new Wave();
                wave.setColor(ContextCompat.getColor(loadingView.getContext(), R.color.gray));
                progressView.setIndeterminateDrawable(wave);
            }
        }
        return animator;
    }
}

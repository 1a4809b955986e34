// Stand-in for the SpinKit library (not served by any registry): a small "wave" loading drawable.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Five bars that stretch and shrink one after another. A ProgressBar starts it when it is used as
 * the indeterminate drawable.
 */
public class Wave extends Drawable implements Animatable {
    private static final int BARS = 5;
    private static final long CYCLE_MS = 1200;
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float barWidth = bounds.width() / (BARS * 2f - 1);
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        for (int i = 0; i < BARS; i++) {
            // Each bar runs 1/10 of a cycle behind the one on its left; it is tallest mid-cycle.
            float phase = ((elapsed + i * CYCLE_MS / 10) % CYCLE_MS) / (float) CYCLE_MS;
            float scale = 0.4f + 0.6f * (1 - Math.abs(phase * 2 - 1));
            float half = bounds.height() * scale / 2;
            float left = bounds.left + i * 2 * barWidth;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + barWidth, bounds.exactCenterY() + half, paint);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(nextFrame, startTime + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

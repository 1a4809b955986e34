/*
 * Draws a fence outline, either a circle or a rectangle, centred in the view, plus an optional
 * marker and two lines of help text. Fence sizes are kept in map units, and setMeterPx supplies
 * the pixels per unit used to turn them into a screen rectangle. Nothing is drawn while that scale
 * is 0. Both update overloads set the shape and clamp sizes to 200..2000, and zoomX/zoomY route
 * pixel drags back through them so the clamp always holds. The view's activated state picks the
 * "selected" drawable.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class FencingView extends View implements IFencingView {

    private Drawable circleActive;
    private Drawable circleNormal;
    private Drawable rectActive;
    private Drawable rectNormal;

    private String text1;
    private String text2;

    /**
     * Used only while isCircle is true; the width and height fields are left untouched, so
     * switching shape keeps the other size.
     */
    private int fencingDiameter;
    private int fencingHeight;
    private int fencingWidth;
    /**
     * Pixels per fence unit. It stays 0 until setMeterPx is called, and zoomX/zoomY divide by it.
     */
    private float scale = 0;
    private float fontHeight;
    private boolean isCircle;
    private boolean showText = true;
    private Paint paint;
    /**
     * Drawn at its intrinsic size in the view centre. setMarker does not invalidate, so it appears
     * at the next redraw.
     */
    Drawable marker;

    public FencingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FencingView(Context context) {
        this(context, null);
    }

    public FencingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        circleActive = ContextCompat.getDrawable(context, R.drawable.bg_circle_fencing_selected);
        circleNormal = ContextCompat.getDrawable(context, R.drawable.bg_circle_fencing);

        rectActive = ContextCompat.getDrawable(context, R.drawable.bg_rect_fencing_selected);
        rectNormal = ContextCompat.getDrawable(context, R.drawable.bg_rect_fencing);
        text1 = context.getString(R.string.fencing_help1);
        text2 = context.getString(R.string.fencing_help2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(context, 16));
        paint.setColor(Color.BLUE);
        // Cached once; onDraw places the help lines at multiples of it.
        fontHeight = DensityUtil.getFontHeight(paint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no scale there is no sensible pixel size, so nothing at all is drawn.
        if (scale != 0) {
            Drawable draw;
            if (isCircle) {
                draw = isActivated() ? circleActive : circleNormal;
            } else {
                draw = isActivated() ? rectActive : rectNormal;
            }
            // Uses the same rectangle that getFencingRect returns to callers, so the drawn shape
            // matches what they measure.
            draw.setBounds(getFencingRect());
            draw.draw(canvas);
            if(marker !=  null) {
                int w = marker.getIntrinsicWidth();
                int h = marker.getIntrinsicHeight();
                // Centres the marker; for example, a 400 px wide view and a 40 px marker give left
                // = 180.
                int left = (getWidth() - w) / 2;
                int top = (getHeight() - h) / 2;
                marker.setBounds(left, top, left + w , top + h );
                marker.draw(canvas);
            }

            if (showText) {
                // The paint is centre-aligned, so x is the horizontal middle; the y values are
                // text baselines at 3 and 4.2 font heights from the top.
                canvas.drawText(text1, getWidth() / 2, fontHeight * 3, paint);
                canvas.drawText(text2, getWidth() / 2, fontHeight * 4.2f, paint);
            }
        }
    }


    @Override
    public void update(int fencingWidth, int fencingHeight) {
        isCircle = false;
        // Clamps each side to 200..2000; for example, update(150, 2500) stores 200 × 2000.
        if (fencingWidth > 2000) {
            fencingWidth = 2000;
        }
        if (fencingWidth < 200) {
            fencingWidth = 200;
        }
        if (fencingHeight > 2000) {
            fencingHeight = 2000;
        }
        if (fencingHeight < 200) {
            fencingHeight = 200;
        }
        this.fencingWidth = fencingWidth;
        this.fencingHeight = fencingHeight;
        invalidate();
    }

    @Override
    public void update(int fencingDiameter) {
        isCircle = true;
        if (fencingDiameter > 2000) {
            fencingDiameter = 2000;
        }
        if (fencingDiameter < 200) {
            fencingDiameter = 200;
        }
        this.fencingDiameter = fencingDiameter;
        invalidate();
    }

    @Override
    public void showTextviews() {
        showText = true;

        invalidate();
    }

    @Override
    public void hideTextViews() {
        showText = false;
        invalidate();
    }

    @Override
    public void setMeterPx(float scale) {
        if(scale != this.scale) {
            this.scale = scale;
            invalidate();
        }
    }

    /**
     * Returns the unscaled diameter, or the longer rectangle side, in fence units.
     */
    @Override
    public float calculateSize() {
        if (isCircle) {
            return fencingDiameter;
        } else {
            if(fencingWidth > fencingHeight) {
                return  fencingWidth;
            }else {
                return  fencingHeight;
            }
        }
    }

    @Override
    public boolean isCircle() {
        return isCircle;
    }

    @Override
    public int getFencingDiameter() {
        return fencingDiameter;
    }

    @Override
    public Rect getFencingRect() {
        int width = getWidth();
        int height = getHeight();
        Rect rect;
        if (isCircle) {
            // Example: diameter 500 and scale 0.4 give 200 px; in a 600 px wide view x = 200, so
            // the square spans 200..400.
            float scaleWidth = fencingDiameter * scale;
            int x = (int) ((width - scaleWidth) / 2);
            int y = (int) ((height - scaleWidth) / 2);

            rect = new Rect(x, y, (int) (x + scaleWidth), (int) (y + scaleWidth));
        } else {
            float scaleWidth = fencingWidth * scale;
            float scaleHeight = fencingHeight * scale;
            int x = (int) ((width - scaleWidth) / 2);
            int y = (int) ((height - scaleHeight) / 2);
            rect = new Rect(x, y, (int) (x + scaleWidth), (int) (y + scaleHeight));
        }
        return rect;
    }

    @Override
    public void zoomX(float deltaX) {
        // Converts a pixel drag into fence units; for example, deltaX 10 at scale 0.5 gives 20
        // units. The rectangle is centred, so both edges move and the width grows by 2 × 20 = 40.
        // The circle diameter grows by 1.42 times the converted delta.
        float difScaleX = deltaX / scale;
        if (isCircle) {
            update((int) (fencingDiameter + difScaleX * 1.42f));
        } else {
            update((int) (fencingWidth + 2 * difScaleX), fencingHeight);
        }
    }

    @Override
    public void zoomY(float deltaY) {
        float difScaleY = deltaY / scale;
        if (isCircle) {
            update((int) (fencingDiameter + difScaleY * 1.42f));
        } else {
            update(fencingWidth, (int) (fencingHeight + 2 * difScaleY));
        }
    }

    @Override
    public void setMarker(int drawable) {
                // Resolves the resource through the view's context and replaces any previous
                // marker.
                marker = ContextCompat.getDrawable(getContext(), drawable);
    }
}

/*
 * Shows a chat image message. It loads a local file through Fresco while attached to a window,
 * scales it so its longer side is 150dp, and draws it with rounded corners except the top corner
 * on the bubble's side. Attaching, or finishing a temporary detach, releases any previous load and
 * starts a new one. Detaching closes the request and the held image and marks the view not ready.
 * Until a bitmap arrives the view draws nothing and ignores touches.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.ImageUris;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageMessageView extends View implements IMessageView {
    /**
     * The target edge in pixels (100dp), passed to Fresco as the resize hint for decoding.
     */
    private int bitmapDecodeSize;
    private RoundedBitmapDrawable roundedBitmapDrawable;
    /**
     * True only between a bitmap arriving in setupBitmap and the next doDetach; onDraw and
     * onTouchEvent check it before using bitmap or roundedBitmapDrawable.
     */
    private boolean isReady;
    private Bitmap bitmap;

    /**
     * Used as a flag: non-zero while the current press can still yield a click or long click, and
     * zeroed once either fires or the finger leaves the image.
     */
    private long touchDownTimeMillis;

    /**
     * The scaled on-screen size of the image. Both are 0 before the first bitmap and keep their
     * last values after a detach.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    Handler handler = new Handler(Looper.getMainLooper());

    private Listener mListener;

    private String imagePath;

    private Paint paint = new Paint();
    private Rect src;
    private Rect dst;
    private int srcCorner;
    private int dstCorner;
    private float scale;
    private boolean isRemoteCamera;
    private int tokenMargin;
    Drawable remoteCameraToken;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        doDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        doDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        doAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        doAttach();
    }

    /**
     * Runs on every detach and at the start of every attach. Closing the data source cancels a
     * load still in progress, and closing the reference gives up this view's hold on the decoded
     * image.
     */
    private void doDetach() {
        isReady = false;
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        CloseableReference.closeSafely(closeableImageRef);
        closeableImageRef = null;
    }

    private CloseableReference<CloseableImage> closeableImageRef;
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    /**
     * Loading starts only here, so a new path set through setData shows after the next attach.
     * Results arrive on the UI thread, and only a finished result that is a bitmap is used; a
     * failure leaves the view not ready.
     */
    private void doAttach() {
        doDetach();
        if (imagePath != null) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(ImageUris.getFileUri(imagePath))
                    .setResizeOptions(new ResizeOptions(bitmapDecodeSize, bitmapDecodeSize))
                    .build();
            dataSource = imagePipeline.fetchDecodedImage(request, this);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (dataSource.isFinished()) {
                        // The reference from getResult belongs to this view until doDetach closes
                        // it, and the underlying bitmap is valid only while it stays open.
                        closeableImageRef = dataSource.getResult();
                        if (closeableImageRef != null && closeableImageRef.get() instanceof CloseableBitmap) {
                            Bitmap bitmap = ((CloseableBitmap) closeableImageRef.get()).getUnderlyingBitmap();
                            setupBitmap(bitmap);
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * Scale maps the longer side to 150dp. If 150dp is 450px and the bitmap is 300x200, scale is
     * 1.5, giving 450x300 on screen. A 15px corner radius then becomes a 10-pixel source patch.
     */
    private void setupBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        scale = DensityUtil.dip2px(getContext(), 150) * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        dstCorner = DensityUtil.dip2px(getContext(), 5);
        srcCorner = (int) (dstCorner / scale);

        bitmapWidth = (int) (bitmap.getWidth() * scale);
        bitmapHeight = (int) (bitmap.getHeight() * scale);

        roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(dstCorner);
        // requestLayout makes onMeasure size the view to the bitmap and set the drawable bounds
        // before the first draw.
        isReady = true;
        requestLayout();
    }

    private boolean isLeft;

    public ImageMessageView(Context context) {
        this(context, null);
    }

    public ImageMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pressed highlight is white at alpha 68 of 255, filled over the image.
        paint.setColor(Color.argb(68, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);

        bitmapDecodeSize = DensityUtil.dip2px(context, 100);
        tokenMargin = DensityUtil.dip2px(context, 6);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        // When the isLeft attribute is absent the view is treated as left.
        isLeft = typedArray.getBoolean(R.styleable.ChatView_isLeft, true);
        typedArray.recycle();
    }

    /**
     * Takes effect at the next attach or finish of a temporary detach, when doAttach loads
     * imagePath.
     */
    public void setData(String imagePath, boolean isRemoteCamera) {
        this.imagePath = imagePath;
        this.isRemoteCamera = isRemoteCamera;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A remote camera picture, once loaded, keeps room beside it for its token.
        int suggestWidth = isReady && isRemoteCamera ? bitmapWidth + tokenMargin + getRemoteCameraToken().getIntrinsicWidth() : bitmapWidth;
        // Example: bitmapWidth 450, tokenMargin 18 and a 60px token give a preferred width of
        // 528px.
        int resultWidth = measureSize(modeWidth, sizeWidth, suggestWidth);
        int suggestHeight = bitmapHeight;
        int resultHeight = measureSize(modeHeight, sizeHeight, suggestHeight);

        setMeasuredDimension(resultWidth, resultHeight);

        if (isReady) {
            // src/dst describe the square top corner on the bubble's side
            if (isLeft) {
                // A left image starts at x 0, leaving the token space to its right; a right image
                // ends at resultWidth, leaving the token space to its left.
                roundedBitmapDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                src = new Rect(0, 0, srcCorner, srcCorner);
                dst = new Rect(0, 0, dstCorner, dstCorner);
            } else {
                roundedBitmapDrawable.setBounds(resultWidth - bitmapWidth, 0, resultWidth, bitmapHeight);
                src = new Rect(bitmap.getWidth() - srcCorner, 0, bitmap.getWidth(), srcCorner);
                dst = new Rect(resultWidth - dstCorner, 0, resultWidth, dstCorner);
            }
        }
    }

    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST) {
                realSize = Math.min(realSize, sizeExpect);
            }
        }
        return realSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each change in size, such as when a loaded bitmap first gives the view its size, is
        // reported to MessageEventHandler.
        MessageEventHandler.onImageViewSizeChanged(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady) {
            // The square corner patch is drawn first and the rounded image on top, so the patch
            // shows only where the drawable's corner is cut away, squaring that one corner.
            canvas.drawBitmap(bitmap, src, dst, null);
            roundedBitmapDrawable.draw(canvas);
            if (isActivated()) {
                canvas.drawRect(roundedBitmapDrawable.getBounds(), paint);
            }
            if (isRemoteCamera) {
                canvas.save();
                // The token sits at the top, tokenMargin (6dp) beside the image, on the side away
                // from the bubble's edge: right of a left image, left of a right one.
                canvas.translate(isLeft ? roundedBitmapDrawable.getBounds().right + tokenMargin
                        : roundedBitmapDrawable.getBounds().left - tokenMargin - getRemoteCameraToken().getIntrinsicWidth(), 0);
                getRemoteCameraToken().draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Loaded once, with its bounds set at its intrinsic size from the origin; onDraw translates
     * the canvas to place it.
     */
    private Drawable getRemoteCameraToken() {
        if (remoteCameraToken == null) {
            remoteCameraToken = ContextCompat.getDrawable(getContext(), R.drawable.icon_remote_camera_token);
            remoteCameraToken.setBounds(0, 0, remoteCameraToken.getIntrinsicWidth(), remoteCameraToken.getIntrinsicHeight());
        }
        return remoteCameraToken;
    }

    @Override
    public Rect getVisiableRect() {
        // Empty before any bitmap, while roundedBitmapDrawable is still null; afterwards these are
        // the image bounds set in onMeasure.
        return roundedBitmapDrawable == null ? new Rect() : roundedBitmapDrawable.getBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isReady) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN outside the image returns false, so this view gets no further events
                    // of that gesture, and the token and empty space cannot be tapped.
                    if (roundedBitmapDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        setActivated(true);
                        touchDownTimeMillis = SystemClock.elapsedRealtime();
                        checkForLongPress();
                    } else {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setActivated(false);
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    // A click is sent only if the press is still flagged, meaning the long press
                    // has not fired and the finger stayed on the image.
                    if (mListener != null && touchDownTimeMillis != 0L) {
                        mListener.onClick(this);
                    }
                    touchDownTimeMillis = 0L;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the image clears the flag, so neither the click on UP nor the
                    // pending long-press check will fire.
                    if (touchDownTimeMillis != 0L && !roundedBitmapDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        setActivated(false);
                        touchDownTimeMillis = 0L;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setActivated(false);
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    touchDownTimeMillis = 0L;
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    private Runnable mPendingCheckForLongPress;

    /**
     * Without a listener, no check is posted. One Runnable is built once and reposted on each
     * DOWN. It runs 500ms later and, if the press is still flagged, clears the flag so the
     * following UP sends no click.
     */
    private void checkForLongPress() {
        if (mListener != null) {
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null && touchDownTimeMillis != 0L) {
                            touchDownTimeMillis = 0L;
                            mListener.onLongClick(ImageMessageView.this);
                        }
                    }
                };
            }
            handler.postDelayed(mPendingCheckForLongPress, 500L);
        }
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }
}

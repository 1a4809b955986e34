/*
 * Draws one voice message as a bubble whose width grows with the clip length, holding the duration
 * text and a three-frame play icon. A red dot sits beside the bubble until the message is
 * processed. setData stores the duration and processed flag and formats the text. onSizeChanged,
 * also called from setData, derives the bubble, icon and text positions from the view size, and
 * onDraw paints them. Measuring ignores the data. A press inside the bubble marks it processed,
 * and a release before the 500ms long-press check starts the looping icon animation and reports a
 * click. Detaching stops the animation and returns to the first frame.
 */
package com.obdevex.kids.view.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

/**
 * 聊天室消息_语音框
 *
 */
public class VoiceMessageView extends View implements IMessageView {
    /**
     * 最短时长
     */
    private final static int MIN_DURATION = 10;
    /**
     * 最长时长
     */
    private final static int MAX_DURATION = 40;

    /**
     * Set by setData. Until then measuring still runs, but onSizeChanged, onDraw and touch
     * handling do nothing.
     */
    private boolean isReady;
    /**
     * 是否贴左
     */
    private boolean isLeft;
    /**
     * 是否已经处理
     */
    private boolean isProcessed;
    /**
     * 点击事件监听器
     */
    private Listener mListener;

    /**
     * 按下背景
     */
    private PaintDrawable drawableActive;
    /**
     * 默认背景（文本是左贴左框，右贴右框）
     */
    private PaintDrawable drawableNormal;
    /**
     * 当前播放动画的界面
     */
    private int frame;
    /**
     * 播放列表
     */
    private Drawable[] drawables;
    /**
     * 播放动画
     */
    private ValueAnimator animator;
    /**
     * 内边距起始
     */
    private int paddingStart;
    /**
     * 边距
     */
    private int marginEnd;
    /**
     * 秒
     */
    private int duration;
    /**
     * 文本
     */
    private String text;
    /**
     * 文本画笔
     */
    private Paint textPaint;
    /**
     * 文本y
     */
    private float textY;
    /**
     * 红点画笔
     */
    private Paint redPointPaint;
    /**
     * 红点和边框的距离
     */
    private int redPointMargin;
    /**
     * 触摸时间
     */
    private long touchDownTimeMillis;
    /**
     * 长按Runnable
     */
    private Runnable mPendingCheckForLongPress;

    /**
     * Main-looper handler that both posts and removes the long-press runnable, so removal matches
     * the post.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Leaving the window cancels the infinite animator and resets the icon to frame 0.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPlayStop();
    }

    /**
     * A temporary detach stops playback the same way.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        onPlayStop();
    }

    public VoiceMessageView(Context context) {
        this(context, null);
    }

    public VoiceMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Converts the dp sizes to pixels and sets up the paints. The red dot is a round-capped point
     * 8dp wide, drawn 9dp outside the bubble edge.
     */
    private void init(Context context, AttributeSet attrs) {
        // 距离左边边框的距离
        paddingStart = DensityUtil.dip2px(context, 10f);
        // 距离右边边框的距离
        marginEnd = DensityUtil.dip2px(context, 60f);

        redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPointPaint.setColor(Color.RED);
        redPointPaint.setStrokeWidth(DensityUtil.dip2px(context, 8f));
        redPointPaint.setStrokeCap(Paint.Cap.ROUND);
        redPointMargin = DensityUtil.dip2px(context, 9f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 14f));

        // Holds three icon frames, filled per style below; the frame field indexes into this
        // array.
        drawables = new Drawable[3];

        animator = new ValueAnimator().setDuration(1000);
        // The animated int runs from 2 down to -1 over each second and restarts. Truncation gives
        // about a third of each cycle to frames 2, 1 and 0, and the listener clamps the end value
        // -1 to frame 0.
        animator.setIntValues(drawables.length - 1, -1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value < 0) {
                    value = 0;
                }
                // Redraws only when the frame index changes, not on every animation tick.
                if (value != frame) {
                    frame = value;
                    invalidate();
                }
            }
        });


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        isLeft = a.getBoolean(R.styleable.ChatView_isLeft, true);
        // When set, isGrowUp overrides the colours and icons, while the position and text
        // alignment still follow isLeft.
        boolean isGrowUp = a.getBoolean(R.styleable.ChatView_isGrowUp, false);
        a.recycle();

        int radii = DensityUtil.dip2px(context, 5f);

        // This style uses the primary colour and squares the top-left corner on either side.
        if (isGrowUp) {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            float[] floats = new float[]{0, 0, radii, radii, radii, radii, radii, radii};
            drawableActive.setCornerRadii(floats);
            drawableNormal.setCornerRadii(floats);
            textPaint.setColor(Color.WHITE);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_9);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_8);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_7);
            // With right alignment, the x passed to drawText in onDraw is where the text ends.
            textPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);

        } else if (isLeft) {
            drawableActive = new PaintDrawable(Color.WHITE);
            drawableNormal = new PaintDrawable(Color.WHITE);
            float[] floats = new float[]{0, 0, radii, radii, radii, radii, radii, radii};
            drawableActive.setCornerRadii(floats);
            drawableNormal.setCornerRadii(floats);
            textPaint.setColor(Color.BLACK);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_3);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_2);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_1);

        } else {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            float[] floats = new float[]{radii, radii, 0, 0, radii, radii, radii, radii};
            drawableActive.setCornerRadii(floats);
            drawableNormal.setCornerRadii(floats);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_6);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_5);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_4);
        }
    }

    /**
     * 设置数据
     *
     * @param duration    秒
     * @param isProcessed 是否已经处理
     */
    public void setData(int duration, boolean isProcessed) {
        // Stops any running animation and resets the frame before applying new data, so a reused
        // view does not keep playing.
        onPlayStop();
        this.isProcessed = isProcessed;
        // With the same duration, the bounds from the last onSizeChanged still hold, so only a
        // redraw is needed for the processed flag.
        if (this.duration == duration) {
            invalidate();

        } else {
            isReady = true;
            this.duration = duration;
            // For example, 75 seconds becomes 1'15".
            text = formatDuration(duration);
            requestLayout();
            // A layout at the same size does not call onSizeChanged, so the bounds are set here.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size never depends on the data. Under UNSPECIFIED the view is 320dp by 40dp; under
        // AT_MOST each side is capped by the parent's limit.
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int suggestWidth = DensityUtil.dip2px(getContext(), 320f);
        int suggestHeight = DensityUtil.dip2px(getContext(), 40f);

        int resultWidth = measureSize(modeWidth, sizeWidth, suggestWidth);
        int resultHeight = measureSize(modeHeight, sizeHeight, suggestHeight);

        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * 尺寸计算
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        // EXACTLY takes the parent's size, AT_MOST the smaller of the wanted size and the limit,
        // and UNSPECIFIED the wanted size.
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
        // Bubble and icon bounds are computed only here: when the view's size changes, and from
        // setData when the duration changes.
        if (isReady) {
            // The duration is clamped to 10 to 40 seconds, so the bubble spans a quarter to all of
            // w - marginEnd. For example, with w = 720 and marginEnd = 120, 25 seconds gives 600 *
            // 25 / 40 = 375px, and 5 seconds gives 600 * 10 / 40 = 150px.
            int innerDuration = Math.max(MIN_DURATION, Math.min(duration, MAX_DURATION));
            int innerWidth = (w - marginEnd) * innerDuration / MAX_DURATION;

            Rect drawablePosition;
            if (isLeft) {
                drawableActive.setBounds(0, 0, innerWidth, h);
                drawableNormal.setBounds(0, 0, innerWidth, h);
                // The icon is a square sized by the first frame's intrinsic width and centred
                // vertically; all three frames share these bounds.
                int widthAndHeight = drawables[0].getIntrinsicWidth();
                int top = (h - widthAndHeight) / 2;
                // The text is drawn from paddingStart, so the icon starts half a padding after the
                // end of the text.
                int left = (int) (paddingStart * 1.5f + DensityUtil.getFontlength(textPaint, text));
                int right = left + widthAndHeight;
                int bottom = top + widthAndHeight;
                drawablePosition = new Rect(left, top, right, bottom);


            } else {
                drawableActive.setBounds(w - innerWidth, 0, w, h);
                drawableNormal.setBounds(w - innerWidth, 0, w, h);

                int widthAndHeight = drawables[0].getIntrinsicWidth();
                int top = (h - widthAndHeight) / 2;
                // Mirrors the left case: the text ends at w - paddingStart, and the icon ends half
                // a padding before the text begins.
                int right = (int) (w - paddingStart * 1.5f - DensityUtil.getFontlength(textPaint, text));
                int left = right - widthAndHeight;
                int bottom = top + widthAndHeight;
                drawablePosition = new Rect(left, top, right, bottom);
            }

            for (Drawable drawable : drawables) {
                drawable.setBounds(drawablePosition);
            }

            // Places the baseline a third of the font height below the vertical centre.
            textY = h / 2 + DensityUtil.getFontHeight(textPaint) / 3.0F;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady) {
            // The activated flag, set by a press inside the bubble, selects the pressed drawable.
            if (isActivated()) {
                drawableActive.draw(canvas);
            } else {
                drawableNormal.draw(canvas);
            }

            if (isLeft) {
                // The red dot sits redPointMargin to the right of the bubble, at mid-height, and
                // is shown only while unprocessed.
                canvas.drawText(text, paddingStart, textY, textPaint);
                if (!isProcessed) {
                    canvas.drawPoint(drawableNormal.getBounds().right + redPointMargin, getHeight() / 2, redPointPaint);
                }

            } else {
                // Right-aligned text ends paddingStart from the right edge, and the red dot sits
                // to the left of the bubble.
                canvas.drawText(text, getWidth() - paddingStart, textY, textPaint);
                if (!isProcessed) {
                    canvas.drawPoint(drawableNormal.getBounds().left - redPointMargin, getHeight() / 2, redPointPaint);
                }
            }

            // The icon is drawn last, over the bubble; it shows frame 0 whenever playback is
            // stopped.
            drawables[frame].draw(canvas);
        }
    }

    @Override
    public Rect getVisiableRect() {
        // Returns the bubble bounds computed in onSizeChanged.
        return drawableNormal.getBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isReady) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Pressing inside the bubble marks the message processed straight away,
                    // whether the gesture ends in a click, a long press or a cancel.
                    if (drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        isProcessed = true;
                        setActivated(true);
                        touchDownTimeMillis = SystemClock.elapsedRealtime();
                        checkForLongPress();
                    } else {
                        return false;
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    // A press time of 0 marks a gesture that can no longer click; sliding out of
                    // the bubble clears it.
                    if (touchDownTimeMillis != 0) {
                        if (!drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
                            setActivated(false);
                            touchDownTimeMillis = 0;
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_CANCEL: {
                    setActivated(false);
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    touchDownTimeMillis = 0;
                }
                break;

                case MotionEvent.ACTION_UP: {
                    setActivated(false);
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    // A click starts the icon animation before notifying the listener, and only if
                    // no long press has fired.
                    if (mListener != null && touchDownTimeMillis != 0) {
                        onPlayStart();
                        mListener.onClick(this);
                    }
                    touchDownTimeMillis = 0;
                }
                break;

                default: {
                }
                break;
            }
            // Returning true after an accepted press keeps the rest of the gesture coming to this
            // view.
            return true;

        } else {
            return false;
        }
    }

    /**
     * 监听长按
     */
    private void checkForLongPress() {
        // Nothing is scheduled without a listener. The runnable is created once so the up and
        // cancel cases can remove it. After 500ms it fires a long press only if the press is still
        // live, then clears the press time so the release does not also click.
        if (mListener != null) {
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null && touchDownTimeMillis != 0) {
                            touchDownTimeMillis = 0;
                            mListener.onLongClick(VoiceMessageView.this);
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

    /**
     * 播放动画
     */
    private void onPlayStart() {
        // A running animator is cancelled first, so each click restarts the cycle from frame 2.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    /**
     * 停止播放动画
     */
    private void onPlayStop() {
        // The frame is reset without requesting a redraw; frame 0 appears on the next draw.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        if (frame != 0) {
            frame = 0;
        }
    }

    /**
     * m is whole minutes and s the remaining seconds, with no zero padding. For example, 65 gives
     * 1'5", 42 gives 42", and 0 gives 0".
     */
    private static String formatDuration(int duration) {
        int m = duration / 60;
        int s = duration % 60;
        String text;
        if (m > 0) {
            text = m + "'" + s + "\"";
        } else {
            text = s + "\"";
        }
        return text;
    }
}

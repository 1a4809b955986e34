/*
 * Draws one chat text message as a rounded bubble, placed on the left or right of its row, with
 * emoji handling applied to the text. setData stores the text, marks the view ready, sets the top
 * padding and requests a layout. onMeasure then builds a StaticLayout and sizes both bubble
 * drawables from its lines, and onDraw paints the bubble with the laid-out text inside it. Touches
 * count only inside the bubble bounds: a press activates the bubble and schedules a long-press
 * check on the main-thread handler, and a release before that check fires reports a click. Until
 * setData runs, the view measures to zero and ignores touches.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

import io.github.rockerhieu.emojicon.EmojiconHandler;

/**
 * 聊天室消息_文字框
 *
 */
public class TextMessageView extends View implements IMessageView {
    /**
     * 是否就绪
     */
    private boolean isReady;

    /**
     * 是否贴左
     */
    private boolean isLeft;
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
     * 内边距起始
     */
    private int paddingStart;
    private float paddingTop;
    /**
     * 外边距末尾
     */
    private int marginEnd;
    /**
     * 文本
     */
    private CharSequence text;
    /**
     * 文本画笔
     */
    private TextPaint textPaint;
    /**
     * 行间距
     */
    private int textSpaceSize;
    /**
     * 布局
     */
    private StaticLayout staticLayout;
    /**
     * 触摸时间
     */
    private long touchDownTimeMillis;
    /**
     * 长按Runnable
     */
    private Runnable mPendingCheckForLongPress;

    /**
     * Main-looper handler used both to post the long-press runnable and to remove it. Removal only
     * works because both calls go through this same instance.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public TextMessageView(Context context) {
        this(context, null);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Converts the fixed dp sizes to pixels once and reads the side from the ChatView attributes.
     * It then builds the two bubble drawables, which differ by side in fill colour, text colour
     * and which top corner is square.
     */
    private void init(Context context, AttributeSet attrs) {
        // 距离左边边框的距离
        paddingStart = DensityUtil.dip2px(context, 10f);
        // 距离右边边框的距离
        marginEnd = DensityUtil.dip2px(context, 60f);
        //间距
        textSpaceSize = DensityUtil.dip2px(context, 5f);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        // When the isLeft attribute is absent the bubble is laid out on the left.
        isLeft = a.getBoolean(R.styleable.ChatView_isLeft, true);
        a.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 14f));

        int radii = DensityUtil.dip2px(context, 5f);

        if (isLeft) {
            drawableActive = new PaintDrawable(Color.WHITE);
            drawableNormal = new PaintDrawable(Color.WHITE);
            // Corner radii are four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. The leading zeros square the top-left corner, on the side where the
            // bubble sits.
            float[] floats = new float[]{0, 0, radii, radii, radii, radii, radii, radii};
            drawableActive.setCornerRadii(floats);
            drawableNormal.setCornerRadii(floats);
            textPaint.setColor(Color.BLACK);

        } else {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            // Here the zeros fall on the top-right pair, squaring the corner on the right side
            // instead.
            float[] floats = new float[]{radii, radii, 0, 0, radii, radii, radii, radii};
            drawableActive.setCornerRadii(floats);
            drawableNormal.setCornerRadii(floats);
            textPaint.setColor(Color.WHITE);
        }
    }

    /**
     * 设置数据
     */
    public void setData(String text) {
        // Marks the view ready, so onMeasure, onDraw and onTouchEvent stop returning early.
        isReady = true;

        // Emoji handling runs on a spannable copy of the text. That copy is what the StaticLayout
        // built in onMeasure lays out and draws.
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), s, DensityUtil.dip2px(getContext(), 28f), 0, DensityUtil.dip2px(getContext(), 14f), 0, -1, false);

        this.text = s;

        //上内边距
        paddingTop = DensityUtil.dip2px(getContext(), 20f) - (DensityUtil.getFontHeight(textPaint) / 2.0F);

        // paddingTop centres one line of text in the fixed 40dp single-line bubble: it is 20dp
        // minus half the font height. For example, at 40px for 20dp and a 28px font height it is
        // 40 - 14 = 26px. A relayout is requested because the bubble size depends on the new text.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // There is no text to lay out yet, so the view takes no space.
        if (!isReady) {
            setMeasuredDimension(0, 0);
            return;
        }

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The wanted width of 320dp is used as-is under UNSPECIFIED and as an upper bound under
        // AT_MOST. An EXACTLY width from the parent replaces it.
        int suggestWidth = DensityUtil.dip2px(getContext(), 320f);

        int resultWidth = measureSize(modeWidth, sizeWidth, suggestWidth);

        // Wrap width leaves marginEnd of free space beside the bubble plus paddingStart on both
        // sides. For example, a 720px row with marginEnd 120px and paddingStart 20px wraps at 720
        // - 120 - 40 = 560px.
        int innerWidth = resultWidth - marginEnd - (paddingStart * 2);

        if (isLeft) {
            // The layout is reused while its text equals the current text, so a new measure width
            // by itself does not rebuild it.
            if (staticLayout == null || !staticLayout.getText().equals(text)) {
                staticLayout = new StaticLayout(text, textPaint, innerWidth, Layout.Alignment.ALIGN_NORMAL, 1, textSpaceSize, false);
            }

            int[] widthAndHeight = calculateWidthAndHeight(staticLayout);

            // The left bubble starts at x = 0 and is as wide as the longest line plus padding.
            drawableActive.setBounds(0, 0, widthAndHeight[0], widthAndHeight[1]);
            drawableNormal.setBounds(0, 0, widthAndHeight[0], widthAndHeight[1]);

            // Height follows the bubble height unless the parent fixes it or caps it lower.
            int resultHeight = measureSize(modeHeight, sizeHeight, widthAndHeight[1]);
            setMeasuredDimension(resultWidth, resultHeight);

        } else {
            if (staticLayout == null || !staticLayout.getText().equals(text)) {
                staticLayout = new StaticLayout(text, textPaint, innerWidth, Layout.Alignment.ALIGN_NORMAL, 1, textSpaceSize, false);
            }

            int[] widthAndHeight = calculateWidthAndHeight(staticLayout);

            // The right bubble is anchored to the view's right edge and ends at resultWidth.
            drawableActive.setBounds(resultWidth - widthAndHeight[0], 0, resultWidth, widthAndHeight[1]);
            drawableNormal.setBounds(resultWidth - widthAndHeight[0], 0, resultWidth, widthAndHeight[1]);


            int resultHeight = measureSize(modeHeight, sizeHeight, widthAndHeight[1]);
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    /**
     * 尺寸计算
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        // EXACTLY takes the parent's size, AT_MOST takes the smaller of the wanted size and the
        // limit, and UNSPECIFIED takes the wanted size. For example, AT_MOST 500 with a wanted 640
        // gives 500.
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

    /**
     * 计算文本的宽度和高度
     *
     * @return 0宽度，1高度
     */
    private int[] calculateWidthAndHeight(StaticLayout staticLayout) {
        float textWidth = 0;
        float textHeight = 0;
        int count = staticLayout.getLineCount();
        float tempWidth;
        int tempHeight;
        for (int index = 0; index < count; index++) {
            tempWidth = staticLayout.getLineWidth(index);
            // Keeps the larger value, so textWidth ends as the widest line; line heights,
            // including the added line spacing, are summed.
            if (!(textWidth > tempWidth)) {
                textWidth = tempWidth;
            }
            tempHeight = staticLayout.getLineBottom(index) - staticLayout.getLineTop(index);
            textHeight += tempHeight;
        }
        // Multi-line text gets paddingTop above and below. A single line instead gets a fixed 40dp
        // height, which paddingTop was chosen to centre it in.
        if (staticLayout.getLineCount() > 1) {
            textHeight += 2 * paddingTop;
        } else {
            textHeight = DensityUtil.dip2px(getContext(), 40f);
        }

        // Adds padding on both sides; both results are truncated to int.
        textWidth += 2 * paddingStart;
        return new int[]{(int) textWidth, (int) textHeight};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady) {
            // The activated flag, set on touch down inside the bubble, selects the pressed
            // drawable.
            if (isActivated()) {
                drawableActive.draw(canvas);
            } else {
                drawableNormal.draw(canvas);
            }

            canvas.save();
            // Text starts at the bubble's left edge plus paddingStart, so for a right bubble it
            // begins at resultWidth minus the bubble width plus paddingStart.
            canvas.translate(drawableNormal.getBounds().left + paddingStart, paddingTop);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public Rect getVisiableRect() {
        // Returns the bubble bounds set in onMeasure, the part of the view that is painted.
        return drawableNormal.getBounds();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isReady) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A press outside the bubble returns false, so this view takes no part in that
                    // gesture. Inside, the press time is recorded and the long-press check is
                    // started.
                    if (drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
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
                    // A click fires only if the press stayed inside the bubble and no long press
                    // has fired, because both of those paths reset the press time to 0.
                    if (mListener != null && touchDownTimeMillis != 0) {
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
        // Nothing is scheduled without a listener. The runnable is created once and reused so
        // removeCallbacks can find it. After 500ms, if the press is still live, it clears the
        // press time so the later release does not also click.
        if (mListener != null) {
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null && touchDownTimeMillis != 0) {
                            touchDownTimeMillis = 0;
                            mListener.onLongClick(TextMessageView.this);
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

/*
 * A dialog built on a fixed base layout with a title, a content frame, a button row and a
 * top-right image. Builder collects the settings, and build() constructs the dialog and then
 * applies them through initDialog, so the layout views already exist when the settings are written
 * into them. The window width is the screen width minus the horizontal margin on each side.
 * updateTitle lets callers such as CallDialog change the title after building.
 */
package com.obdevex.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;

public class CustomDialog extends Dialog {
    protected TextView title_tv;
    protected FrameLayout content_view;
    protected LinearLayout button_view;
    protected ImageView top_right_iv;

    /**
     * The constructor is protected, so instances are normally made by Builder.build(). init runs
     * here so the view fields are set before initDialog uses them.
     */
    protected CustomDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
        title_tv = (TextView) root.findViewById(R.id.title);
        content_view = (FrameLayout) root.findViewById(R.id.content_view);
        button_view = (LinearLayout) root.findViewById(R.id.button_view);
        top_right_iv = (ImageView) root.findViewById(R.id.top_right_iv);
        // The content view is set before the window attributes are adjusted below.
        setContentView(root);
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // With a screen 1080 px wide and a margin of 48 px, the width is 1080 - 96 = 984 px. The
        // height is left as the window default.
        params.width = point.x - horizontalMargin * 2;
        dialogWindow.setAttributes(params);
        // Makes the window background transparent, so only the drawn layout (for example the
        // rounded white bottom) is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void updateTitle(String title) {
        title_tv.setText(title);
    }

    /**
     * Each setter only stores a value and returns this for chaining. Resource ids are resolved
     * right away with the builder's context. No dialog exists until build().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positive;
        private String negative;
        private View customView;
        private boolean noPadding;
        private Drawable topRightDrawable;
        private View.OnClickListener onClickTopRightButton;
        private View.OnClickListener onPositiveListener;
        private View.OnClickListener onNegativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positive, @Nullable View.OnClickListener onPositiveListener) {
            this.positive = context.getString(positive);
            this.onPositiveListener = onPositiveListener;
            return this;
        }

        public Builder setNegativeButton(int negative, @Nullable View.OnClickListener onNegativeListener) {
            this.negative = context.getString(negative);
            this.onNegativeListener = onNegativeListener;
            return this;
        }

        public Builder setTopRightButton(int res, View.OnClickListener onClickListener) {
            this.topRightDrawable = ContextCompat.getDrawable(context, res);
            this.onClickTopRightButton = onClickListener;
            return this;
        }

        /**
         * setCustomView and the setText variants all write customView, so the last one called
         * wins.
         */
        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setNoPadding(boolean noPadding) {
            this.noPadding = noPadding;
            return this;
        }

        public Builder setText(int messageId) {
            return setText(context.getString(messageId));
        }

        /**
         * Wraps the message in a centred, 16sp dark-gray TextView that replaces any earlier custom
         * view.
         */
        public Builder setText(String message) {
            TextView messageView = new TextView(context);
            messageView.setTextSize(16);
            messageView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            this.customView = messageView;
            return this;
        }

        /**
         * Same as the String version, but keeps the span styling and does not set centred gravity.
         */
        public Builder setText(Spanned message) {
            TextView messageView = new TextView(context);
            messageView.setTextSize(16);
            messageView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            messageView.setText(message);
            this.customView = messageView;
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            initDialog(dialog);
            return dialog;
        }

        private void initDialog(CustomDialog dialog) {
            // When no title is set, the title view keeps whatever text the base layout gives it.
            if (title != null) {
                dialog.title_tv.setText(title);
            }
            if (noPadding) {
                dialog.content_view.setPadding(0, 0, 0, 0);
            }
            if (customView != null) {
                // A view without layout params is centred with wrap-content size. A view that
                // already has params, such as CallDialog's match-parent row, is added with its
                // own.
                if (customView.getLayoutParams() == null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    dialog.content_view.addView(customView, params);
                } else {
                    dialog.content_view.addView(customView);
                }
            }
            // If either button is present, the content becomes plain white and the button row
            // takes the rounded-bottom background. With no buttons, the content itself takes the
            // rounded bottom.
            if (positive != null || negative != null) {
                dialog.content_view.setBackgroundColor(Color.WHITE);
                dialog.button_view.setBackgroundResource(R.drawable.white_bottom_corner_10);
                // Zero width with weight 1 splits the row evenly: one button fills it, and two
                // buttons get half each. Both buttons share this params object.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                // The negative button is added before the positive one, so it comes first in the
                // row.
                if (negative != null) {
                    TextView negativeButton = new TextView(context);
                    negativeButton.setGravity(Gravity.CENTER);
                    negativeButton.setTextSize(18);
                    negativeButton.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    negativeButton.setText(negative);
                    // When no listener is given, the button just dismisses the dialog.
                    if (onNegativeListener == null) {
                        onNegativeListener = new CloseDialogWhenClick(dialog);
                    }
                    negativeButton.setOnClickListener(onNegativeListener);
                    dialog.button_view.addView(negativeButton, params);
                }
                if (positive != null) {
                    TextView positiveButton = new TextView(context);
                    positiveButton.setGravity(Gravity.CENTER);
                    positiveButton.setTextSize(18);
                    positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    positiveButton.setText(positive);
                    if (onPositiveListener == null) {
                        onPositiveListener = new CloseDialogWhenClick(dialog);
                    }
                    positiveButton.setOnClickListener(onPositiveListener);
                    dialog.button_view.addView(positiveButton, params);
                }
            } else {
                dialog.content_view.setBackgroundResource(R.drawable.white_bottom_corner_10);
            }
            // The top-right image is set only when a drawable was supplied. Its click listener may
            // be null.
            if (topRightDrawable != null) {
                dialog.top_right_iv.setImageDrawable(topRightDrawable);
                dialog.top_right_iv.setOnClickListener(onClickTopRightButton);
            }
        }
    }

    /**
     * The default button listener, which only dismisses the dialog it was created with.
     */
    private static class CloseDialogWhenClick implements View.OnClickListener {
        private Dialog dialog;

        public CloseDialogWhenClick(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}

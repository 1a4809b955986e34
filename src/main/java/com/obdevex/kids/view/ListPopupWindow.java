/*
 * Builds a focusable, wrap-content popup whose content is a vertical list of buttons, each showing
 * an icon and text. The Builder collects each button as it is added, and build stacks them in
 * order into one container, optionally with the left-pointing background, then wraps it in the
 * popup. The private constructor makes the Builder the only way to create one.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ListPopupWindow extends PopupWindow{

    private ListPopupWindow(View root) {
        super(root, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable leaves the popup's look to the content view's own
        // background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private Context context;
        private List<View> views = new ArrayList<>();
        private boolean left = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addButton(@StringRes int stringId, @DrawableRes int drawableRes, View.OnClickListener clickListener) {
            TextView textView = (TextView) View.inflate(context, R.layout.pop_list, null);
            textView.setText(stringId);
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
            int dp24 = DensityUtil.dip2px(context, 24);
            // setCompoundDrawables draws with the bounds already set on the drawable, so the 24 dp
            // square must be set before the call.
            drawable.setBounds(0, 0, dp24, dp24);
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setOnClickListener(clickListener);
            views.add(textView);
            return this;
        }

        public Builder left(boolean left) {
            this.left = left;
            return this;
        }

        /**
         * Each collected view gets this container as its parent, so a Builder's views can go into
         * one build call only.
         */
        public ListPopupWindow build() {
            LinearLayout container = new AutoAddDividerView(context);
            for (View view : views) {
                container.addView(view);
            }
            // left defaults to true; after left(false) the container gets no background here.
            if (left) {
                container.setBackgroundResource(R.drawable.bg_pop_left);
            }
            return new ListPopupWindow(container);
        }
    }

}

/*
 * Wraps an item view in a SwipeMenuLayout together with a red delete text button, and optionally
 * puts that pair inside a CardView. It returns whichever view is outermost, so the caller adds
 * that view to its list instead of the bare item.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class SwipeInit {

    private static final int bgColor = Color.rgb(255, 127, 127);

    public static View swipeDeleteSupport(View itemLayout, boolean needCardView) {
        Context context = itemLayout.getContext();
        SwipeMenuLayout layout = new SwipeMenuLayout(context);
        layout.addView(itemLayout);//这个是item的布局

        TextView deleteButton = new TextView(context);//删除按钮的布局
        deleteButton.setText(context.getString(R.string.delete));
        deleteButton.setTextSize(16);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setBackgroundColor(bgColor);
        deleteButton.setGravity(Gravity.CENTER);
        // The fixed id lets callers find the delete button inside the returned view with
        // findViewById.
        deleteButton.setId(R.id.swipe_delete_button);

        int width = DensityUtil.dip2px(context, 60);
        // The button is 60dp wide and matches the layout's height.
        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(deleteButton, lp);

        ViewGroup res = layout;
        // When needCardView is false, the SwipeMenuLayout itself is returned.
        if (needCardView) {
            CardView card = new CardView(context);
            card.setPreventCornerOverlap(true);
            card.setUseCompatPadding(true);
            card.setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.cardElevation));
            card.setRadius(context.getResources().getDimensionPixelSize(R.dimen.cardCorners));

            int margin = DensityUtil.dip2px(context, 5);
            // The card gets 10dp margins on each side and 5dp below; lp is declared as plain
            // LayoutParams, hence the casts.
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin * 2;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin * 2;
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = margin;
            card.setLayoutParams(lp);
            card.addView(layout);
            res = card;
        }

        return res;
    }
}

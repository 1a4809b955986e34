/*
 * Reserves a strip of core_divider_size pixels on each cell's right and bottom in getItemOffsets,
 * and onDraw then paints those strips in the divider colour for every child currently laid out.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdevex.kids.R;

/**
 * Thin lines to the right of and below every cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int size;

    public DividerGridItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.core_divider));
        size = context.getResources().getDimensionPixelSize(R.dimen.core_divider_size);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right and bottom edges get space, so the grid's outer left and top edges carry
        // no line.
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bounds include the margins, so the lines fall in the space the offsets reserved
            // outside each cell.
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            // For a cell spanning x 0 to 100 with size 2, the right strip covers x 100 to 102, and
            // the bottom strip also reaches 102, filling the corner.
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // below the cell, running under the right-hand line too
            c.drawRect(left, bottom, right + size, bottom + size, paint);
            // right of the cell
            c.drawRect(right, top, right + size, bottom, paint);
        }
    }
}

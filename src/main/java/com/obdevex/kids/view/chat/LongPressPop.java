/*
 * Popup with a delete action and an optional add action, shown above a long-pressed message.
 * getInstance builds it from pop_long_press and wires both buttons to onClick, which dismisses the
 * popup and then passes the choice to the listener. show picks the width by whether add is visible
 * and centers the popup over the anchor.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class LongPressPop extends PopupWindow implements View.OnClickListener {
    private int marginBottom;
    private int paddingEnd;

    private View divider;
    private View add_tv;
    private View delete_tv;
    private Listener listener;

    private LongPressPop(View contentView, int height) {
        // The width wraps the content and the height comes from getInstance (40dp); the final true
        // makes the popup focusable.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static LongPressPop getInstance(Context context) {
        View view = View.inflate(context, R.layout.pop_long_press, null);
        LongPressPop longPressPop = new LongPressPop(view, DensityUtil.dip2px(context, 40));
        longPressPop.delete_tv = view.findViewById(R.id.delete_tv);
        longPressPop.delete_tv.setOnClickListener(longPressPop);
        longPressPop.divider = view.findViewById(R.id.divider);
        longPressPop.add_tv = view.findViewById(R.id.add_tv);
        longPressPop.add_tv.setOnClickListener(longPressPop);
        longPressPop.marginBottom = DensityUtil.dip2px(context, 5);
        longPressPop.paddingEnd = DensityUtil.dip2px(context, 60);
        return longPressPop;
    }

    public void show(View anchor, boolean showAdd) {
        int width;
        if (showAdd) {
            divider.setVisibility(View.VISIBLE);
            add_tv.setVisibility(View.VISIBLE);
            width = DensityUtil.dip2px(getContentView().getContext(), 160);
        } else {
            divider.setVisibility(View.GONE);
            add_tv.setVisibility(View.GONE);
            width = DensityUtil.dip2px(getContentView().getContext(), 52);
        }
        int offsetX;
        int offsetY;

        if (anchor instanceof IMessageView) {
            Rect rect = ((IMessageView) anchor).getVisiableRect();
            // Centers the popup over the image rect: for a rect spanning 200 to 500px and a
            // 160px-wide popup, (500 + 200 - 160) / 2 gives 270, so the popup spans 270 to 430,
            // around 350.
            if (rect.left == 0) {
                offsetX = (rect.right - rect.left - width) / 2;
            } else {
                offsetX = (rect.right + rect.left - width) / 2;
            }
        } else {
            // Any other anchor is centered on its width less 60dp at the end.
            offsetX = (anchor.getWidth() - paddingEnd - width) / 2;
        }
        // showAsDropDown places the popup under the anchor's bottom. Moving it up by the anchor
        // height, the popup's 40dp height and 5dp puts it 5dp above the anchor's top.
        offsetY = -anchor.getHeight() - getHeight() - marginBottom;
        showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, and dismissed even when no listener is set.
        dismiss();
        if (listener != null) {
            switch (v.getId()) {
                case R.id.add_tv:
                    listener.onClickAdd();
                    break;
                case R.id.delete_tv:
                    listener.onClickDelete();
                    break;
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClickAdd();

        void onClickDelete();
    }
}

/*
 * Popup holding a radio group of map UI options and a close button. newInstance inflates
 * dialog_uisettings, pre-checks the given radio id and sets a transparent background. Callers
 * attach a change listener with setListener and show the popup with showAsDropDown, which scales
 * the group in from the anchor's right edge.
 */
package com.obdevex.kids.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obdevex.kids.R;

public class MapUiSettingsPop extends PopupWindow {
    private final RadioGroup radioGroup;

    public MapUiSettingsPop(View contentView, int checkedId) {
        // Full width, wrapped height, and focusable so the popup takes input while shown.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        // check runs before any listener is attached, so this initial selection does not fire the
        // callback.
        radioGroup.check(checkedId);

        View view = contentView.findViewById(R.id.close_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces any listener previously set on the group.
     */
    public void setListener(RadioGroup.OnCheckedChangeListener checkedChangeListener) {
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Pivot at x = anchor left + width and y = 0: an anchor at left 900 with width 120 makes
        // the group grow from x 1020 along its top edge.
        radioGroup.setPivotX(anchor.getLeft() + anchor.getWidth());
        radioGroup.setPivotY(0);

        // Scale is reset to zero on each show, so the 400 ms animation replays every time.
        radioGroup.setScaleX(0);
        radioGroup.setScaleY(0);

        radioGroup
                .animate()
                .setStartDelay(50)
                .setDuration(400)
                .scaleX(1)
                .scaleY(1)
                .start();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public static MapUiSettingsPop newInstance(Context context, int checkedId) {
        View contentView = View.inflate(context, R.layout.dialog_uisettings, null);
        MapUiSettingsPop popupWindow = new MapUiSettingsPop(contentView, checkedId);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }
}

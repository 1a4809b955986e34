package com.obdevex.kids.view.bottomsheet;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * Bottom sheet dialog that opens fully expanded each time it is shown, so an instance can be
 * shown again after it was dragged away, and content taller than the peek height is not cut off.
 */
public class BugFixBottomSheetDialog extends BottomSheetDialog {

    public BugFixBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}

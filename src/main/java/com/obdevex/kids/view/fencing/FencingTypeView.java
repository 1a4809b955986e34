/*
 * An image button that switches the fence shape between circle and rectangle. getType turns clicks
 * into a stream of the newly chosen shape code and flips the icon as it does so. setType sets the
 * shape and its icon without emitting anything. Both methods use the same icons:
 * icon_fencing_change2 while in circle mode and icon_fencing_change1 while in rectangle mode.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obdevex.kids.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 改变围栏的形状
 */
public class FencingTypeView extends AppCompatImageView implements IFencingTypeView {
    /**
     * Holds TYPE_CIECLE or TYPE_RECT once set. It starts at 0, which matches neither, so a first
     * click before setType takes the else branch and selects TYPE_CIECLE.
     */
    int fencingType;

    public FencingTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public FencingTypeView(Context context) {
        super(context);

    }

    public FencingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Observable<Integer> getType() {
        // throttleFirst passes the first click and then drops further clicks for 1000 ms, so a
        // double tap flips the shape only once.
        return RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .map(new Function<Object, Integer>() {
                    @Override
                    public Integer apply(@NonNull Object o) throws Exception {
                        // Toggles the stored type and swaps the icon before returning, so
                        // subscribers receive the state after the flip.
                        if (fencingType == TYPE_CIECLE) {
                            fencingType = TYPE_RECT;
                            setImageResource(R.drawable.icon_fencing_change1);
                        } else {
                            fencingType = TYPE_CIECLE;
                            setImageResource(R.drawable.icon_fencing_change2);
                        }
                        return fencingType;
                    }
                });
    }

    @Override
    public void setType(int type) {
        // Neither the stored type nor the icon is checked for validity, and no event is emitted;
        // any value other than TYPE_CIECLE shows the rectangle icon.
        fencingType = type;
        if (type == TYPE_CIECLE) {
            setImageResource(R.drawable.icon_fencing_change2);
        } else {
            setImageResource(R.drawable.icon_fencing_change1);
        }
    }
}

/*
 * A month calendar with fixed padding, dynamic height, no top bar and a background drawable on one
 * chosen day, which setToday sets.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class MyCalendarView extends MaterialCalendarView {

    private CalendarDay today;

    public MyCalendarView(Context context) {
        super(context);
        init(context);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){

        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_green_circle);
        // custom the today icon
        addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Until setToday is called, today is null and no day matches.
                return day.equals(today);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(drawable);
            }
        });

        int padding = DensityUtil.dip2px(context, 40);
        // Padding derives from 40 dp in pixels: the sides get a fifth and the top 8%, so 80 px
        // gives 16 on each side and 6 on top after truncation.
        setPadding(padding/5, (int)(padding*0.08), padding/5, 0);

        setShowOtherDates(1);
        setDynamicHeightEnabled(true);
        setDateTextAppearance(R.style.CalendarDateText);
        setTopbarVisible(false);
    }

    public void setToday(CalendarDay today) {
        this.today = today;
        // Re-runs shouldDecorate over the shown days so the drawable moves to the new date.
        invalidateDecorators();
    }

}

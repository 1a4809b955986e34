/*
 * A popup holding a month-view calendar limited to the three months before the given day, up to
 * that day. newInstance inflates the layout and sets a transparent background. Callers then use
 * setSelectedDate and setListener to drive selection.
 */
package com.obdevex.kids.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.view.MyCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

public class LocusDatePop extends PopupWindow {
    private final MyCalendarView calendarView;

    public LocusDatePop(View root, Date today) {
        // The final true makes the popup focusable.
        super(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        calendarView = (MyCalendarView) root.findViewById(R.id.calendarView);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Calendar.add rolls the year when needed and clamps the day. For example, day 31 that
        // lands in a 30-day month becomes day 30.
        calendar.add(Calendar.MONTH, -3);
        CalendarDay min = CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        CalendarDay max = CalendarDay.from(today);

        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(min)
                .setMaximumDate(max)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // Marks the given day, which is also the maximum, as today in the calendar.
        calendarView.setToday(max);
    }

    public void setSelectedDate(Date date) {
        calendarView.setSelectedDate(CalendarDay.from(date));
    }

    public void setListener(OnDateSelectedListener listener) {
        calendarView.setOnDateChangedListener(listener);
    }

    public static LocusDatePop newInstance(BaseActivity context, Date today) {
        View root = View.inflate(context, R.layout.pop_locus_date, null);
        LocusDatePop pop = new LocusDatePop(root, today);
        // A transparent background lets the inflated layout supply all of the visuals.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return pop;
    }
}

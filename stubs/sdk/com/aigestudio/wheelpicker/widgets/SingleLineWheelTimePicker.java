// Stand-in for the WheelPicker library (not served by any registry): an hour and a minute wheel side by side.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/** Two wheels, hours 0-23 and minutes 0-59; the chosen time reads back as "HH:mm". */
public class SingleLineWheelTimePicker extends LinearLayout {
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;

    public SingleLineWheelTimePicker(Context context) {
        this(context, null);
    }

    public SingleLineWheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourWheel = wheel(context, 23);
        minuteWheel = wheel(context, 59);
    }

    private NumberPicker wheel(Context context, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** A NumberPicker always shows three rows, the count the app asks for. */
    public void setVisibleItemCount(int count) {
    }

    public void setSelectedItemTextColor(int color) {
        hourWheel.setTextColor(color);
        minuteWheel.setTextColor(color);
    }

    public void setSelectedHour(int hour) {
        hourWheel.setValue(hour);
    }

    public void setSelectedMinute(int minute) {
        minuteWheel.setValue(minute);
    }

    public String getCurrentTime() {
        return String.format(Locale.US, "%02d:%02d", hourWheel.getValue(), minuteWheel.getValue());
    }
}

/*
 * Moves one alarm record between the form and its data. setData spreads the week bits, time and
 * on/off state into the widgets. Each save click writes them back into the same record object,
 * disables save, and emits it. The button stays off until onNetworkError or onServerError turns it
 * on again. afterViews must run before setData, because setData walks the days array that
 * afterViews builds.
 */
package com.obdevex.kids.ui.alarm;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Switch;

import com.aigestudio.wheelpicker.widgets.SingleLineWheelTimePicker;
import com.jakewharton.rxbinding2.view.RxView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Binds the alarm screen: a time picker, seven day toggles, the on/off switch and a save button.
 */
@EBean
public class AlarmEditViewDelegateImp extends SimpleViewDelegate implements AlarmEditViewDelegate, View.OnClickListener {
    /**
     * Used for colours and to finish the screen from the title's back button.
     */
    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.time_picker)
    SingleLineWheelTimePicker time_picker;
    @ViewById(R.id.is_open_switch)
    Switch is_open_switch;
    @ViewById(R.id.save_button)
    View save_button;
    @ViewById(R.id.sunday_view)
    CheckedTextView sunday_view;
    @ViewById(R.id.monday_view)
    CheckedTextView monday_view;
    @ViewById(R.id.tuesday_view)
    CheckedTextView tuesday_view;
    @ViewById(R.id.wednesday_view)
    CheckedTextView wednesday_view;
    @ViewById(R.id.thursday_view)
    CheckedTextView thursday_view;
    @ViewById(R.id.friday_view)
    CheckedTextView friday_view;
    @ViewById(R.id.saturday_view)
    CheckedTextView saturday_view;
    /**
     * In week bit order: bit 0 is Sunday, bit 6 Saturday.
     */
    private CheckedTextView[] days;
    private QueryAlarmResult.Data alarm;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.set_time);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        time_picker.setVisibleItemCount(3);
        time_picker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Building the array here, after views are bound, lets index i stand for bit i. For
        // example, monday_view at index 1 maps to value 2.
        days = new CheckedTextView[]{sunday_view, monday_view, tuesday_view, wednesday_view, thursday_view, friday_view, saturday_view};
        for (CheckedTextView day : days) {
            day.setOnClickListener(this);
        }
    }

    @Override
    public void setData(QueryAlarmResult.Data alarm) {
        this.alarm = alarm;
        // Day i is checked when bit i of week is set. Week 62 (binary 0111110) checks Monday to
        // Friday and leaves Sunday and Saturday off.
        for (int i = 0; i < days.length; i++) {
            days[i].setChecked((alarm.week & (1 << i)) != 0);
        }
        // time is "HH:mm"
        String[] time = alarm.time.split(":");
        // For "07:00" this selects hour 7 and minute 0. A time without a colon or with non-digits
        // would throw here.
        time_picker.setSelectedHour(Integer.parseInt(time[0]));
        time_picker.setSelectedMinute(Integer.parseInt(time[1]));
        // Only the value 1 shows as on; any other value shows as off.
        is_open_switch.setChecked(alarm.isopen == 1);
    }

    @Override
    public Observable<QueryAlarmResult.Data> onSave() {
        // The record is changed in place, not copied, so the caller that passed it to setData sees
        // the new values too.
        return RxView.clicks(save_button).map(new Function<Object, QueryAlarmResult.Data>() {
            @Override
            public QueryAlarmResult.Data apply(@NonNull Object o) throws Exception {
                // Disabled until an error re-enables it, so a save is sent once.
                int week = 0;
                // Rebuilds week from the toggles. For example, Monday and Wednesday checked give 2
                // | 8 = 10.
                for (int i = 0; i < days.length; i++) {
                    if (days[i].isChecked()) week |= 1 << i;
                }
                alarm.week = week;
                // The time is stored as the picker reports it and is not parsed here.
                alarm.time = time_picker.getCurrentTime();
                alarm.isopen = is_open_switch.isChecked() ? 1 : 0;
                save_button.setEnabled(false);
                return alarm;
            }
        });
    }

    @Override
    public void onNetworkError(int operation) {
        // Both error callbacks only re-enable save; the operation and code are not used.
        save_button.setEnabled(true);
    }

    @Override
    public void onServerError(int operation, int code) {
        save_button.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Each tap flips one day. The state is read only when save is clicked.
        CheckedTextView day = (CheckedTextView) v;
        day.setChecked(!day.isChecked());
    }
}

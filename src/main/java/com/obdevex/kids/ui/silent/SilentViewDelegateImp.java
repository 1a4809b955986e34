/*
 * Editing form for a silence schedule: two wheel time pickers and seven day toggles. `setData`
 * unpacks the `week` bit mask and the "HH:mm" strings into the widgets. `onSave` validates the
 * time pair on each save click, writes the widget values back into the same `Data` object and
 * emits it. The save button is disabled while a request runs and re-enabled by either error
 * callback.
 */
package com.obdevex.kids.ui.silent;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.widgets.SingleLineWheelTimePicker;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.network.response.QuerySilenceResult;
import com.obdevex.kids.utils.TimeUtil;
import com.obdevex.kids.view.Title;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class SilentViewDelegateImp extends SimpleViewDelegate implements SilentViewDelegate, View.OnClickListener {
    @ViewById(R.id.start_time_picker)
    SingleLineWheelTimePicker start_time_picker;
    @ViewById(R.id.end_time_picker)
    SingleLineWheelTimePicker end_time_picker;
    @ViewById(R.id.save_button)
    View save_button;
    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;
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
    QuerySilenceResult.Data silent;


    @Override
    public int getLayoutId() {
        return R.layout.activity_silent;
    }

    @AfterViews
    void afterViews() {
        // Back arrow closes the hosting activity without saving.
        title.setTitle(R.string.set_time);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        int textColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // Both pickers show three rows, with the selected row in the primary colour.
        start_time_picker.setVisibleItemCount(3);
        start_time_picker.setSelectedItemTextColor(textColor);
        end_time_picker.setVisibleItemCount(3);
        end_time_picker.setSelectedItemTextColor(textColor);
        // All seven days share one toggle handler; their checked states are read later by
        // `calculateWeek`.
        monday_view.setOnClickListener(this);
        tuesday_view.setOnClickListener(this);
        wednesday_view.setOnClickListener(this);
        thursday_view.setOnClickListener(this);
        friday_view.setOnClickListener(this);
        saturday_view.setOnClickListener(this);
        sunday_view.setOnClickListener(this);
    }

    @Override
    public void setData(QuerySilenceResult.Data silent) {
        // Stored so `onSave` can write the edited values back into the caller's object.
        this.silent = silent;
        // week is a bit mask: bit 0 is Sunday, bit 6 is Saturday
        char[] result = new char[]{'0', '0', '0', '0', '0', '0', '0'};
        // The binary string is right-aligned into seven chars, so `result[6]` is bit 0. For
        // example, 62 gives "111110", which is copied from index 1 to form "0111110": Sunday and
        // Saturday are off and Monday–Friday are on. `week` must be 0–127; a larger or negative
        // value gives more than seven digits, the offset goes negative and `arraycopy` throws.
        char[] target = Integer.toBinaryString(silent.week).toCharArray();
        System.arraycopy(target, 0, result, 7 - target.length, target.length);
        sunday_view.setChecked('1' == result[6]);
        monday_view.setChecked('1' == result[5]);
        tuesday_view.setChecked('1' == result[4]);
        wednesday_view.setChecked('1' == result[3]);
        thursday_view.setChecked('1' == result[2]);
        friday_view.setChecked('1' == result[1]);
        saturday_view.setChecked('1' == result[0]);
        // Times must be "HH:mm". The parts are parsed as ints, so "08" becomes 8. A string without
        // ':' throws on `timeArray[1]`.
        String[] timeArray = silent.begintime.split(":");
        start_time_picker.setSelectedHour(Integer.parseInt(timeArray[0]));
        start_time_picker.setSelectedMinute(Integer.parseInt(timeArray[1]));
        timeArray = silent.endtime.split(":");
        end_time_picker.setSelectedHour(Integer.parseInt(timeArray[0]));
        end_time_picker.setSelectedMinute(Integer.parseInt(timeArray[1]));
    }

    @Override
    public Observable<QuerySilenceResult.Data> onSave() {
        return RxView.clicks(save_button).filter(new Predicate<Object>() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                // A rejected time pair shows a notice and the click is dropped, so nothing is
                // sent.
                boolean validate = TimeUtil.compareDate(start_time_picker.getCurrentTime(), end_time_picker.getCurrentTime());
                if (!validate) {
                    Toast.makeText(context, R.string.time_set_notice, Toast.LENGTH_SHORT).show();
                }
                return validate;
            }
        }).map(new Function<Object, QuerySilenceResult.Data>() {
            @Override
            public QuerySilenceResult.Data apply(@NonNull Object o) throws Exception {
                // Writes into the shared object, so the activity's `silent` now holds the edits
                // even if the request later fails.
                silent.week = calculateWeek();
                silent.begintime = start_time_picker.getCurrentTime();
                silent.endtime = end_time_picker.getCurrentTime();
                // A disabled button gets no clicks, so no second request starts until
                // `onNetworkError` or `onServerError` re-enables it. On success the activity
                // finishes instead.
                save_button.setEnabled(false);
                return silent;
            }
        });
    }

    @Override
    public void onNetworkError(int operation) {
        save_button.setEnabled(true);
    }

    @Override
    public void onServerError(int operation, int code) {
        save_button.setEnabled(true);
    }

    /**
     * Inverse of the decoding in `setData`: Sunday is 1, up to Saturday at 64. For example,
     * Monday–Friday checked gives 2+4+8+16+32 = 62. With no day checked the result is 0.
     */
    private int calculateWeek() {
        int week = 0;
        if (sunday_view.isChecked()) week += 1;
        if (monday_view.isChecked()) week += 2;
        if (tuesday_view.isChecked()) week += 4;
        if (wednesday_view.isChecked()) week += 8;
        if (thursday_view.isChecked()) week += 16;
        if (friday_view.isChecked()) week += 32;
        if (saturday_view.isChecked()) week += 64;
        return week;

    }

    @Override
    public void onClick(View v) {
        // Only the day views are registered, so this toggles a day's checked state on each tap.
        if (v instanceof CheckedTextView) {
            CheckedTextView textView = (CheckedTextView) v;
            textView.setChecked(!textView.isChecked());
        }
    }
}

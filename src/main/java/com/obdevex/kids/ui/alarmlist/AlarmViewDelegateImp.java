/*
 * Drives the alarm list screen. It binds the title, count banner, add button, swipe-refresh layout
 * and RecyclerView, and turns row events from AlarmAdapter into items on the update and delete
 * subjects that the activity subscribes to. Results come back through setData, deleteSuccess and
 * onNetworkError, which refresh the list, the remaining-count banner and the add button. Tapping
 * the add button or a row opens AlarmActivity_ with the terminal, plus the alarm when a row was
 * tapped.
 */
package com.obdevex.kids.ui.alarmlist;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.ui.alarm.AlarmActivity_;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class AlarmViewDelegateImp extends SimpleViewDelegate implements AlarmViewDelegate {

    @RootContext
    BaseActivity context;
    @ViewById(R.id.tool_alarm_title)
    Title tool_alarm_title;
    @ViewById
    TextView tool_alarm_no_silent_time_tv1, tool_alarm_count_tv, tool_alarm_add_button;
    @ViewById
    RecyclerView tool_alarm_recycler_view;
    @ViewById
    SwipeRefreshLayout tool_alarm_swipe_refresh_ly;

    /**
     * Banner text with a %d slot for how many alarms can still be added; it is built in
     * afterViews.
     */
    private String pattern;
    private Terminal terminal;
    private AlarmAdapter alarmAdapter;

    /**
     * Items pushed before the activity subscribes are dropped, since a PublishSubject keeps no
     * history.
     */
    PublishSubject<QueryAlarmResult.Data> update = PublishSubject.create();
    PublishSubject<QueryAlarmResult.Data> delete = PublishSubject.create();
    /**
     * The list last passed to setData; deleteSuccess edits it and shows it again.
     */
    private List<QueryAlarmResult.Data> alarmList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_list;
    }

    /**
     * Completing both subjects ends the activity's update and delete subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        alarmAdapter.setListener(null);
        update.onComplete();
        delete.onComplete();
    }

    @AfterViews
    void afterViews() {
        final String alarmWord = context.getString(R.string.tool_alarm);
        tool_alarm_no_silent_time_tv1.setText(R.string.none);
        pattern = context.getString(R.string.you_can_add) + "<font color=\"#f10000\">&nbsp %d &nbsp</font>" + context.getString(R.string.pcs) + alarmWord;
        // Shows the full allowance of 5 before any data arrives.
        tool_alarm_count_tv.setText(Html.fromHtml(String.format(pattern, 5)));

        tool_alarm_recycler_view.hasFixedSize();
        tool_alarm_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        alarmAdapter = new AlarmAdapter(context.getLayoutInflater());
        tool_alarm_recycler_view.setAdapter(alarmAdapter);
        alarmAdapter.setListener(new AlarmAdapter.Listener() {
            @Override
            public void onChange(QueryAlarmResult.Data data, boolean isChecked) {
                // Writes the new state into the row's data object before emitting, so the update
                // request sends it.
                data.isopen = isChecked ? 1 : 0;
                update.onNext(data);
            }

            @Override
            public void onDelete(QueryAlarmResult.Data data) {
                delete.onNext(data);
            }


            @Override
            public void onClick(QueryAlarmResult.Data data) {
                startAlarmActivity(data);
            }
        });

    }

    @Override
    public Observable<Object> onRefresh() {
        // Returns a new SwipeRefreshObservable on each call; the activity's retry resubscribes to
        // the one it received.
        return new SwipeRefreshObservable(tool_alarm_swipe_refresh_ly);
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        tool_alarm_title.setTitle(String.format(context.getString(R.string.alarm_title_deafault), terminal.name));
        tool_alarm_title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        tool_alarm_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means a new alarm, so startAlarmActivity adds no "alarm" extra.
                startAlarmActivity(null);
            }
        });
    }


    private void startAlarmActivity(QueryAlarmResult.Data data) {
        Intent intent = new Intent(context, AlarmActivity_.class);
        intent.putExtra("terminal", terminal);
        if (data != null)
            intent.putExtra("alarm", data);
        context.startActivity(intent);
    }

    @Override
    public void onNetworkError(int operation) {
        // Only a failed list load is handled: the add button is enabled and the spinner stopped,
        // while update and delete failures change nothing here.
        switch (operation) {
            case AlarmListActivity.OPERATION_LIST:
                setAddButtonEnable(true);
                tool_alarm_swipe_refresh_ly.setRefreshing(false);
                break;

        }
    }

    @Override
    public void setAddButtonEnable(boolean enable) {
        tool_alarm_add_button.setEnabled(enable);
    }

    @Override
    public void setData(List<QueryAlarmResult.Data> datas) {
        // Ends the loading state begun by setAddButtonEnable(false).
        setAddButtonEnable(true);

        alarmList = datas;
        tool_alarm_swipe_refresh_ly.setRefreshing(false);

        alarmAdapter.setData(datas);
        // At most 5 alarms are allowed. Example: 3 alarms leave 2, which the banner shows with the
        // add button visible, while 5 or more show 0 and hide the button. An empty or null list
        // shows the placeholder and the full 5.
        if (datas == null || datas.size() == 0) {
            tool_alarm_no_silent_time_tv1.setVisibility(View.VISIBLE);
            tool_alarm_count_tv.setText(Html.fromHtml(String.format(pattern, 5)));
            tool_alarm_add_button.setVisibility(View.VISIBLE);
        } else {
            tool_alarm_no_silent_time_tv1.setVisibility(View.INVISIBLE);
            int remaining = 5 - datas.size();
            if (remaining > 0) {
                tool_alarm_count_tv.setText(Html.fromHtml(String.format(pattern, remaining)));
                tool_alarm_add_button.setVisibility(View.VISIBLE);
            } else {
                tool_alarm_count_tv.setText(Html.fromHtml(String.format(pattern, 0)));
                tool_alarm_add_button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Observable<QueryAlarmResult.Data> onUpdate() {
        return update;
    }

    @Override
    public Observable<QueryAlarmResult.Data> onDelete() {
        return delete;
    }

    /**
     * The switch has already restyled the row and written isopen, so a success needs no further
     * change.
     */
    @Override
    public void updateSuccess() {
        // do nothing
    }

    @Override
    public void deleteSuccess(QueryAlarmResult.Data data) {
        // remove finds the item by equals, and it is the same object the adapter emitted; setData
        // then recounts the banner and the add button.
        alarmList.remove(data);
        setData(alarmList);
    }


}

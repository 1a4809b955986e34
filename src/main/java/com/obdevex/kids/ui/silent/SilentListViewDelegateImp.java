/*
 * Shows a watch's silent or do-not-disturb periods by turning each one into an alarm row for
 * AlarmAdapter. The adapter's switch, delete and click callbacks are mapped back to the period at
 * the same index. setData must run before any callback, since it builds the two parallel lists,
 * periods and rows, that the callbacks index. Switch changes and deletes leave through the update
 * and delete subjects, and refresh pulls come from the swipe layout. Editing a row or adding one
 * opens SilentActivity with the mode and watch set by setTerminal.
 */
package com.obdevex.kids.ui.silent;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.network.response.QuerySilenceResult;
import com.obdevex.kids.ui.alarmlist.AlarmAdapter;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * The periods of one kind, in the alarm list's rows (time, days, switch, swipe to delete). A row
 * or the add button opens SilentActivity.
 */
@EBean
public class SilentListViewDelegateImp extends SimpleViewDelegate implements SilentListViewDelegate {
    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.swipe_refresh_ly)
    SwipeRefreshLayout swipe_refresh_ly;
    @ViewById(R.id.recycler_view)
    RecyclerView recycler_view;
    @ViewById(R.id.empty_tv)
    TextView empty_tv;

    private Terminal terminal;
    private int mode;
    private AlarmAdapter adapter;
    /**
     * The periods shown; row i of the adapter shows periods.get(i).
     */
    private List<QuerySilenceResult.Data> periods;
    /**
     * Built by setData in the same order as periods, so a row's index here is also its period's
     * index.
     */
    private List<QueryAlarmResult.Data> rows;
    PublishSubject<QuerySilenceResult.Data> update = PublishSubject.create();
    PublishSubject<QuerySilenceResult.Data> delete = PublishSubject.create();

    @Override
    public int getLayoutId() {
        return R.layout.activity_tool_list;
    }

    @AfterViews
    void afterViews() {
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AlarmAdapter(context.getLayoutInflater());
        recycler_view.setAdapter(adapter);
        // Each callback finds the adapter's row with rows.indexOf and takes the period at that
        // index. A row not in rows would give -1, and periods.get would then throw.
        adapter.setListener(new AlarmAdapter.Listener() {
            @Override
            public void onChange(QueryAlarmResult.Data data, boolean isChecked) {
                QuerySilenceResult.Data silent = periods.get(rows.indexOf(data));
                // The period in periods is changed in place, so the same object emitted on update
                // also holds the new state for later use.
                silent.isopen = isChecked ? 1 : 0;
                update.onNext(silent);
            }

            @Override
            public void onDelete(QueryAlarmResult.Data data) {
                delete.onNext(periods.get(rows.indexOf(data)));
            }

            @Override
            public void onClick(QueryAlarmResult.Data data) {
                startSilentActivity(periods.get(rows.indexOf(data)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the adapter no longer holds this delegate after the screen is
        // gone.
        adapter.setListener(null);
    }

    @Override
    public void setTerminal(Terminal terminal, int mode) {
        this.terminal = terminal;
        this.mode = mode;
        // Mode 1 picks the do-not-disturb title and any other mode the silent one. The watch's
        // name fills the pattern.
        title.setTitle(String.format(context.getString(mode == 1 ? R.string.disturb_title_pattern : R.string.silent_title_pattern), terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    @Click(R.id.add_button)
    void add() {
        startSilentActivity(null);
    }

    /**
     * A null period adds no "silent" extra. So the add button sends only mode and terminal, while
     * a row click also sends its period.
     */
    private void startSilentActivity(QuerySilenceResult.Data silent) {
        Intent intent = new Intent(context, SilentActivity_.class);
        intent.putExtra("mode", mode);
        intent.putExtra("terminal", terminal);
        if (silent != null)
            intent.putExtra("silent", silent);
        context.startActivity(intent);
    }

    @Override
    public Observable<Object> onRefresh() {
        return new SwipeRefreshObservable(swipe_refresh_ly);
    }

    @Override
    public Observable<QuerySilenceResult.Data> onUpdate() {
        return update;
    }

    @Override
    public Observable<QuerySilenceResult.Data> onDelete() {
        return delete;
    }

    @Override
    public void setData(List<QuerySilenceResult.Data> datas) {
        // Any list that arrives ends a running pull-to-refresh.
        swipe_refresh_ly.setRefreshing(false);
        periods = datas;
        rows = new ArrayList<>();
        for (QuerySilenceResult.Data silent : datas) {
            QueryAlarmResult.Data row = new QueryAlarmResult.Data();
            // For example, begintime "A" and endtime "B" become the row time "A-B". The row's name
            // is set to an empty string.
            row.time = silent.begintime + "-" + silent.endtime;
            row.name = "";
            row.week = silent.week;
            row.isopen = silent.isopen;
            rows.add(row);
        }
        adapter.setData(rows);
        // An empty list shows empty_tv, and one or more periods hide it.
        empty_tv.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkError(int operation) {
        // Only the spinner is stopped; the rows already shown stay as they are.
        swipe_refresh_ly.setRefreshing(false);
    }
}

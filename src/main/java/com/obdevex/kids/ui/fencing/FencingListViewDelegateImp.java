/*
 * Shows the fence list in a RecyclerView with pull-to-refresh and an empty-state text.
 * Swipe-deletes from the adapter become items on the delete subject, which FencingListActivity
 * subscribes to. setTerminal fills the title and stores the terminal that goes into every
 * FencingActivity intent, so it must run before a row or the add button is tapped.
 */
package com.obdevex.kids.ui.fencing;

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
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * The watch's safe areas. A row or the add button opens FencingActivity.
 */
@EBean
public class FencingListViewDelegateImp extends SimpleViewDelegate implements FencingListViewDelegate {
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
    private FencingAdapter adapter;
    /**
     * Deletes emitted before the activity subscribes are dropped; the activity subscribes in its
     * own afterViews.
     */
    PublishSubject<FencingListResult.Data> delete = PublishSubject.create();

    @Override
    public int getLayoutId() {
        return R.layout.activity_tool_list;
    }

    @AfterViews
    void afterViews() {
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FencingAdapter(context.getLayoutInflater());
        recycler_view.setAdapter(adapter);
        adapter.setListener(new FencingAdapter.Listener() {
            @Override
            public void onDelete(FencingListResult.Data data) {
                delete.onNext(data);
            }

            @Override
            public void onClick(FencingListResult.Data data) {
                startFencingActivity(data);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the listener cleared, later taps neither push deletes nor start screens.
        adapter.setListener(null);
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        // The title pattern is filled with the watch's name.
        title.setTitle(String.format(context.getString(R.string.fencing_list_title_pattern), terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    @Click(R.id.add_button)
    void add() {
        startFencingActivity(null);
    }

    private void startFencingActivity(FencingListResult.Data fencing) {
        Intent intent = new Intent(context, FencingActivity_.class);
        intent.putExtra("terminal", terminal);
        // Adding passes no "fencing" extra; editing passes the tapped record.
        if (fencing != null)
            intent.putExtra("fencing", fencing);
        context.startActivity(intent);
    }

    @Override
    public Observable<Object> onRefresh() {
        // Returns a new observable bound to the layout on each call; the activity calls this once.
        return new SwipeRefreshObservable(swipe_refresh_ly);
    }

    @Override
    public Observable<FencingListResult.Data> onDelete() {
        return delete;
    }

    @Override
    public void setData(List<FencingListResult.Data> datas) {
        // Stops the spinner whether a pull or a reload started this load.
        swipe_refresh_ly.setRefreshing(false);
        adapter.setData(datas);
        // The empty text shows only for an empty list, including the list the model returns after
        // a nonzero code.
        empty_tv.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkError(int operation) {
        // Load and delete failures both arrive here, and both only stop the spinner.
        swipe_refresh_ly.setRefreshing(false);
    }
}

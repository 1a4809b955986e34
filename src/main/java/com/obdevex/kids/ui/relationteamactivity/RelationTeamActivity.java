/*
 * Lists the relation names from the c_relations array, each with the same default icon. On a tap,
 * it fills the AddTerminalParams extra with the stored user id, the user key and the chosen name,
 * then sends it over the socket. The list is disabled while the request runs. It is enabled again
 * on a nonzero code or a thrown error.
 */
package com.obdevex.kids.ui.relationteamactivity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.RelationShip;
import com.obdevex.kids.network.request.AddTerminalParams;
import com.obdevex.kids.network.response.AddTerminalResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of adding a watch: the user picks the relation to the child and the watch in the
 * "param" extra is bound (addterminal). On success the watch list refreshes and home comes back.
 */
@EActivity(R.layout.activity_relation_team)
public class RelationTeamActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    ListView relation_lv;
    /**
     * Filled in and sent as received, so it must not be null when a row is tapped.
     */
    @Extra("param")
    AddTerminalParams param;
    /**
     * Filled once in afterViews; its order matches the list rows, which choose relies on to map a
     * position to a name.
     */
    private final List<RelationShip> relations = new ArrayList<>();

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.c_relation_title);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (String name : getResources().getStringArray(R.array.c_relations)) {
            relations.add(new RelationShip(name, R.drawable.default_icon));
        }
        relation_lv.setAdapter(new ArrayAdapter<RelationShip>(this, R.layout.item_line, relations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates item_line and its root is cast to TextView; the adapter's
                // default text is then replaced with the relation name.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(relations.get(position).name);
                // The icon goes on the left only; 0 for the other sides means no drawable there.
                view.setCompoundDrawablesWithIntrinsicBounds(relations.get(position).picture, 0, 0, 0);
                return view;
            }
        });
    }

    @ItemClick(R.id.relation_lv)
    void choose(int position) {
        AppDefault appDefault = new AppDefault();
        // The user key and id are read fresh on each tap.
        param.userkey = appDefault.getUserkey();
        param.userid = appDefault.getUserid();
        param.relation = relations.get(position).name;
        // Disabled before sending, so another tap cannot start a second addterminal request while
        // this one is pending.
        relation_lv.setEnabled(false);
        MyApplication.getInstance().getNetworkClient().socketRequest(AddTerminalResult.class, param)
                .compose(new ThreadTransformer<AddTerminalResult>())
                .subscribe(new Consumer<AddTerminalResult>() {
                    @Override
                    public void accept(@NonNull AddTerminalResult result) throws Exception {
                        if (result.code == 0) {
                            // The list refresh is posted before the back-to-home event.
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            EventBus.getDefault().post(Event.BACK_HOMEACTIVITY);
                            finish();
                        } else {
                            relation_lv.setEnabled(true);
                            // The server's desc is shown when present; otherwise the generic
                            // add-failed text is shown.
                            PromptUtil.toast(RelationTeamActivity.this, TextUtils.isEmpty(result.desc) ? getString(R.string.c_add_failed) : result.desc);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Any thrown error re-enables the list so the user can try again.
                        relation_lv.setEnabled(true);
                        PromptUtil.toast(RelationTeamActivity.this, R.string.app_no_connection);
                    }
                });
    }
}

/*
 * Shows group settings for the Terminal passed as the "terminal" extra: a grid of group members, a
 * mute switch and a clear-log action. The switch starts from the flag stored locally for that
 * watch. A tap sends the new state over the socket client, writes it locally only when the reply
 * code is 0, and flips the switch back on a refusal or an error. Clearing the log only posts
 * Event.CLEAR_CHAT_LOG on the default EventBus; nothing is deleted here.
 */
package com.obdevex.kids.ui.groupchatsettings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.network.request.UpdateUserDistrubParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Settings of a watch's family group: its members, muting its notifications (kept by the service
 * and in TerminalDefault, which PushManager reads) and clearing the chat log.
 */
@EActivity(R.layout.activity_group_chat_settings)
public class SettingsActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    GridView members_gv;
    @ViewById
    Switch mute_sw;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.g_group_settings);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The resource id 0 given to super is never used, because getView inflates
        // item_group_member itself. Rows show each member's icon from Controller.getUserIcon and
        // their relation text.
        members_gv.setAdapter(new ArrayAdapter<QueryGroupInfoResult.Data>(this, 0, terminal.groupInfos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.item_group_member, null);
                QueryGroupInfoResult.Data data = getItem(position);
                ((SimpleDraweeView) view.findViewById(R.id.icon_sdv)).setImageURI(Controller.getUserIcon(data));
                ((TextView) view.findViewById(R.id.name_tv)).setText(data.relation);
                return view;
            }
        });
        // The starting state is read from the local per-watch flag, not fetched from the server.
        mute_sw.setChecked(new TerminalDefault(terminal.terminalid).getGroupIsDistrub());
    }

    /**
     * The switch is put back when the service does not take the change.
     */
    @Click(R.id.mute_sw)
    void mute() {
        // This is read after the click has already toggled the switch, so it is the state the user
        // asked for. It is final so both callbacks can restore its opposite.
        final boolean isMuted = mute_sw.isChecked();
        AppDefault appDefault = new AppDefault();
        // The service takes 1 for muted and 0 for not muted, along with the user id, user key and
        // watch id.
        MyApplication.getInstance().getNetworkClient().socketRequestNew(BasicResult.class,
                new UpdateUserDistrubParams(appDefault.getUserid(), appDefault.getUserkey(), terminal.terminalid, isMuted ? 1 : 0))
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult result) throws Exception {
                        if (result.code == 0) {
                            // The stored flag changes only on code 0, so it tracks the last state
                            // the service accepted.
                            new TerminalDefault(terminal.terminalid).setGroupIsDistrub(isMuted);
                        } else {
                            // setChecked does not fire the click handler, so reverting the switch
                            // sends no second request.
                            mute_sw.setChecked(!isMuted);
                            PromptUtil.toast(getApplicationContext(), R.string.try_again_later);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mute_sw.setChecked(!isMuted);
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                });
    }

    @Click(R.id.clear_tv)
    void clearChatLog() {
        // The screen itself removes nothing; whatever is subscribed to this event does the
        // clearing.
        EventBus.getDefault().post(Event.CLEAR_CHAT_LOG);
    }
}

/*
 * Loads the child's grow-up entries for the Terminal extra once views are ready and lists them.
 * The query is a blocking HTTP call inside Observable.create, and voice entries get their duration
 * measured there before anything reaches the views. Each row shows either a photo or a voice
 * bubble, chosen by the .amr suffix. Voice taps play through one AudioService shared by all rows.
 * onDestroy disposes of the pending load and releases that player.
 */
package com.obdevex.kids.ui.growup;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.AudioService;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.request.QueryGrowUpParams;
import com.obdevex.kids.network.response.QueryGrowUpResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.chat.Listener;
import com.obdevex.kids.view.chat.VoiceMessageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The child's grow-up record as the service keeps it: each entry's words, time and its photo or
 * voice (a voice file's URL ends in .amr). Tapping a voice plays it.
 */
@EActivity(R.layout.activity_grow_up)
public class GrowUpActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    ListView list_view;
    @ViewById
    View empty_tv;
    /**
     * A single player serves every row for the life of the screen and is released in onDestroy.
     */
    private AudioService audioService = new AudioService();
    /**
     * Kept so onDestroy can cancel the load and the callbacks stop reaching views of a finished
     * screen.
     */
    private Disposable disposable;

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.g_growup_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final AppDefault appDefault = new AppDefault();
        disposable = Observable.create(new ObservableOnSubscribe<QueryGrowUpResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<QueryGrowUpResult> e) throws Exception {
                // A null result and a non-zero code both become a NetworkException, so either one
                // ends in the no-connection toast.
                QueryGrowUpResult result = MyApplication.getInstance().getNetworkClient().http(
                        new QueryGrowUpParams(appDefault.getUserid(), appDefault.getUserkey(), terminal.terminalid), null, false, QueryGrowUpResult.class);
                if (result == null || result.code != 0) {
                    e.onError(new NetworkException());
                } else {
                    // Durations are filled in here, before emitting, so getView only reads
                    // data.seconds. For example, an entry whose filelist ends in .amr gets its
                    // seconds from LoadChatResource, while a photo entry keeps its default.
                    for (QueryGrowUpResult.Data data : result.result) {
                        if (data.filelist.endsWith(".amr")) data.seconds = LoadChatResource.getDuration(data.filelist);
                    }
                    e.onNext(result);
                    e.onComplete();
                }
            }
        }).compose(new ThreadTransformer<QueryGrowUpResult>()).subscribe(new Consumer<QueryGrowUpResult>() {
            @Override
            public void accept(@NonNull QueryGrowUpResult result) throws Exception {
                // The empty view appears only when the service returns an empty list; a failed
                // load leaves it as the layout set it.
                empty_tv.setVisibility(result.result.isEmpty() ? View.VISIBLE : View.GONE);
                list_view.setAdapter(new Adapter(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable is null if afterViews never subscribed.
        if (disposable != null) disposable.dispose();
        audioService.release();
    }

    /**
     * Rows come from the result list. The layout id 0 passed to super is unused because getView
     * inflates item_grow_up itself.
     */
    private class Adapter extends ArrayAdapter<QueryGrowUpResult.Data> {
        Adapter(QueryGrowUpResult result) {
            super(GrowUpActivity.this, 0, result.result);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.item_grow_up, null);
            final QueryGrowUpResult.Data data = getItem(position);
            boolean isVoice = data.filelist.endsWith(".amr");
            ((TextView) view.findViewById(R.id.time_tv)).setText(data.time);
            ((TextView) view.findViewById(R.id.content_tv)).setText(data.content);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image_sdv);
            // Both visibilities are set on every bind because a recycled row that showed a photo
            // may now hold a voice, or the reverse.
            image.setVisibility(isVoice ? View.GONE : View.VISIBLE);
            VoiceMessageView voice = (VoiceMessageView) view.findViewById(R.id.voice_view);
            voice.setVisibility(isVoice ? View.VISIBLE : View.GONE);
            if (isVoice) {
                voice.setData(data.seconds, true);
                // A fresh listener is attached on each bind so a tap plays this row's file, not
                // that of the row the view showed before. A long click does nothing.
                voice.setListener(new Listener() {
                    @Override
                    public void onClick(View target) {
                        audioService.play(data.filelist);
                    }

                    @Override
                    public void onLongClick(View target) {
                    }
                });
            } else {
                image.setImageURI(Uri.parse(data.filelist));
            }
            return view;
        }
    }
}

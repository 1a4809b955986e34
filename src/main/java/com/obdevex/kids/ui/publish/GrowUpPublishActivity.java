/*
 * Shows the picture or voice clip to be published. On a tap, it uploads the file and then saves a
 * grow-up record holding the typed text and the uploaded file's server path. Both network calls
 * run one after the other inside Observable.create, on the threads ThreadTransformer sets. A
 * single Boolean tells whether both calls returned code 0. True closes the screen; false shows a
 * try-again toast and keeps the screen open.
 */
package com.obdevex.kids.ui.publish;

import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GrowUpFileUploadParams;
import com.obdevex.kids.network.request.SaveGrowUpParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.chat.VoiceMessageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Puts a chat photo (isImage 1, "path") or a watch's voice message into the child's grow-up
 * record with a few words: the file goes up first, then the record that names it. A group voice
 * comes as its row id ("voiceId"), a single-chat voice also with its "path".
 */
@EActivity(R.layout.activity_grow_up_publish)
public class GrowUpPublishActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    /**
     * Read only when path is null; it must then parse as a long and name a stored group chat row.
     */
    @Extra("voiceId")
    String voiceId;
    @Extra("path")
    String path;
    /**
     * Value 1 means image; any other value is handled as voice.
     */
    @Extra("isImage")
    int isImage;
    @ViewById
    Title title;
    @ViewById
    EditText content_et;
    @ViewById
    SimpleDraweeView image_sdv;
    @ViewById
    VoiceMessageView voice_view;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.g_publish);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (path == null) {
            // The group chat row's content is taken as the voice file's path.
            path = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao().load(Long.valueOf(voiceId)).getContent();
        }
        if (isImage == 1) {
            voice_view.setVisibility(View.GONE);
            image_sdv.setImageURI(ImageUris.getFileUri(path));
        } else {
            image_sdv.setVisibility(View.GONE);
            voice_view.setData(LoadChatResource.getDuration(path), true);
        }
    }

    @Click(R.id.publish_tv)
    void publish() {
        // The text is read here on the click thread, before the background work starts.
        final String content = content_et.getText().toString();
        final AppDefault appDefault = new AppDefault();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                // Upload parameters are the extension chosen by isImage (jpg or amr), isImage
                // itself as a string, and the constant "1"; the file is sent with them.
                FileUploadResult upload = networkClient.http(new GrowUpFileUploadParams(isImage == 1 ? "jpg" : "amr", String.valueOf(isImage), "1"),
                        new File(path), false, FileUploadResult.class);
                BasicResult saved = null;
                // The save runs only after an upload with code 0, because it needs
                // upload.result.syspathurl.
                if (upload != null && upload.code == 0) {
                    saved = networkClient.http(new SaveGrowUpParams(appDefault.getUserid(), appDefault.getUserkey(), terminal.terminalid, content, upload.result.syspathurl),
                            null, false, BasicResult.class);
                }
                // Example: upload code 0 and save code 0 give true; an upload code of 5 skips the
                // save, leaves saved null and gives false.
                e.onNext(saved != null && saved.code == 0);
                e.onComplete();
            }
        }).compose(new ThreadTransformer<Boolean>()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean ok) throws Exception {
                // The toast uses the application context, since finish may follow at once.
                PromptUtil.toast(getApplicationContext(), ok ? R.string.g_published : R.string.try_again_later);
                if (ok) finish();
            }
        });
    }
}

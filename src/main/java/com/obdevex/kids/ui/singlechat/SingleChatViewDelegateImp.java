/*
 * Runs the single-chat screen: it appends voice messages the user records, lists loaded history
 * and reacts to row actions. Recorded messages, and failed own messages to resend, go out on the
 * subject that onSendMessage returns. Camera and praise taps emit the watch on their own subjects.
 * setTerminal uses the adapter that afterViews creates, and getMessage reads the watch that
 * setTerminal stores. The delegate registers with EventBus and MessageEventHandler in afterViews
 * and releases both, along with the player and recorder, in onDestroy.
 */
package com.obdevex.kids.ui.singlechat;

import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.DisplayImageDialog;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.AudioService;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.RecoderService;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.ui.groupchat.ChatAdapter;
import com.obdevex.kids.ui.groupchat.GroupChatViewDelegateImp;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.HoldSpeakButton;
import com.obdevex.kids.view.HoldSpeakRecorder;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * The single chat screen's widgets: the message and notice list, hold-to-talk voice to the watch,
 * and the remote-camera and praise buttons. Rows are played, opened and updated through
 * MessageEventHandler and the ChatMessage posts on EventBus.
 */
@EBean
public class SingleChatViewDelegateImp extends SimpleViewDelegate implements SingleChatViewDelegate, MessageEventHandler.Handler {
    @RootContext
    BaseActivity context;
    @SystemService
    Vibrator vibrator;

    @ViewById
    RecyclerView recycler_view;
    @ViewById(R.id.title)
    Title title;
    @ViewById
    View place_holder;
    @ViewById
    HoldSpeakButton record_btn;
    @ViewById
    ImageView recording_state_iv;

    private AudioService audioService = new AudioService();
    private RecoderService recoderService = new RecoderService();
    private ChatAdapter adapter;
    PublishSubject<ChatMessage> subject = PublishSubject.create();
    PublishSubject<Object> remoteCamera = PublishSubject.create();
    PublishSubject<Object> praise = PublishSubject.create();
    private Terminal terminal;
    private String userid;
    private String userkey;
    private DisplayImageDialog displayImageDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_chat;
    }

    @AfterViews
    void afterViews() {
        // The user's id and key are read once here. getMessage and the reload of a failed watch
        // file both use them.
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChatAdapter(context);
        recycler_view.setAdapter(adapter);
        // Registering here lets onEventMainThread receive ChatMessage posts. onDestroy
        // unregisters, or the bus would keep this delegate after the screen closes.
        EventBus.getDefault().register(this);
        // The static handler set here is cleared again in onDestroy.
        MessageEventHandler.setHandler(this);

        // Caps one hold of the button at 15 seconds. HoldSpeakRecorder then passes the file path
        // and its duration to onRecorded.
        record_btn.setMaxSpeakSeconds(15);
        record_btn.setOnHoldSpeakListener(new HoldSpeakRecorder(context, recording_state_iv, vibrator, recoderService) {
            @Override
            protected void onRecorded(String filepath, int duration) {
                // Each finished recording becomes a message that is shown at once and emitted for
                // sending.
                add(getMessage(filepath, duration));
            }
        });
    }

    /**
     * A voice message from this user to the watch, in the row shape the DB queries match: from the
     * user to the terminal, already read.
     */
    private ChatMessage getMessage(String path, int seconds) {
        ChatMessage message = new ChatMessage();
        message.setFrom(userid);
        message.setTo(terminal.terminalid);
        // The time is the phone's local clock at the moment the message is built.
        message.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.setContent(path);
        message.setType(0);
        message.setExtraInfo(seconds);
        message.setIsProcessed(true);
        message.setIsRead(true);
        // The sender's name and icon come from the user's own entry in the watch's group, with its
        // relation used as the name.
        QueryGroupInfoResult.Data info = Controller.findByOpenId(terminal.groupInfos, userid);
        message.name = info.relation;
        message.icon = Controller.getUserIcon(info);
        return message;
    }

    private void add(ChatMessage message) {
        // The first message hides the empty-state placeholder.
        place_holder.setVisibility(View.INVISIBLE);
        adapter.addData(message);
        // Scrolls to the last index, the item count minus one, so the new message is in view.
        recycler_view.scrollToPosition(adapter.getItemCount() - 1);
        // Emitted after the row is added, so the row is already on screen when subscribers send
        // it.
        subject.onNext(message);
    }

    @Override
    public Observable<ChatMessage> onSendMessage() {
        return subject;
    }

    @Click(R.id.remote_camera_tv)
    void clickRemoteCamera() {
        remoteCamera.onNext(terminal);
    }

    @Click(R.id.praise_tv)
    void clickPraise() {
        praise.onNext(terminal);
    }

    @Override
    public Observable<Object> onClickRemoteCamera() {
        return remoteCamera;
    }

    @Override
    public Observable<Object> onClickPraise() {
        return praise;
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        adapter.setTerminal(terminal);
        title.setTitle(terminal.name);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    @Override
    public void setData(List list) {
        // An empty list leaves the adapter's rows as they are. The placeholder then follows
        // whatever the adapter holds, for example 0 rows shows it.
        if (list.size() != 0) {
            adapter.setData(list);
            recycler_view.scrollToPosition(adapter.getItemCount() - 1);
        }
        place_holder.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int clear() {
        // The placeholder is shown because no rows remain. The method returns whatever
        // adapter.clear returns.
        place_holder.setVisibility(View.VISIBLE);
        return adapter.clear();
    }

    @Override
    public void onMessageRemoved(Object target) {
        adapter.remove(target);
        // Removing the last row brings the placeholder back.
        if (adapter.getItemCount() == 0) {
            place_holder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessageUpdated(Object target) {
        adapter.update(target);
    }

    /**
     * EventBus: a message whose file was loaded or sent.
     */
    public void onEventMainThread(ChatMessage chatMessage) {
        adapter.update(chatMessage);
    }

    @Override
    public void playVoice(Object target) {
        // During a phone call nothing plays and a toast says so.
        if (GroupChatViewDelegateImp.phoneIsInUse(context)) {
            Toast.makeText(context, "正在通话中，暂时不能播放语音消息", Toast.LENGTH_SHORT).show();
        } else if (target instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) target;
            // The first play marks the message processed and writes that to the database. Later
            // plays skip the write.
            if (!message.getIsProcessed()) {
                message.setIsProcessed(true);
                MyApplication.getInstance().getDefaultSession().getChatMessageDao().update(message);
            }
            audioService.play(message.getContent());
        }
    }

    /**
     * A failed row is tried again: a watch's file is loaded again, an own voice is sent again.
     */
    @Override
    public void playImage(Object target) {
        if (target instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) target;
            // Any status other than 1 opens the image stored at the message's content path.
            if (message.getStatus() == 1) {
                if (message.isLeft) {
                    LoadChatResource.loadSingleResource(message, userkey, userid);
                } else {
                    subject.onNext(message);
                }
            } else {
                // One dialog is built on first use and reused for every later image.
                if (displayImageDialog == null) {
                    displayImageDialog = new DisplayImageDialog(context);
                }
                displayImageDialog.setImagePath(message.getContent());
                displayImageDialog.show();
            }
        }
    }

    @Override
    public void onStopPlay(Object target) {
        // The row is redrawn once playback of it stops.
        adapter.update(target);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in afterViews, then frees the player and recorder.
        MessageEventHandler.setHandler(null);
        EventBus.getDefault().unregister(this);
        audioService.release();
        recoderService.release();
    }
}

/*
 * Runs the group chat screen: it binds the injected views, lists messages through ChatAdapter, and
 * builds outgoing messages from typed text, emoji, voice recordings and picked photos. Every new
 * message is appended to the adapter, scrolled into view and published on subject, which callers
 * read through onSendMessage. afterViews registers with EventBus and MessageEventHandler, and
 * onDestroy unregisters both. setTerminal must run before any message is built, because getMessage
 * reads terminal and info. EventBus updates set moveEnd, so that a later size change of the last
 * row's image scrolls that row fully into view.
 */
package com.obdevex.kids.ui.groupchat;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.dialog.DisplayImageDialog;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.AudioService;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.RecoderService;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.ui.groupchatsettings.SettingsActivity_;
import com.obdevex.kids.ui.pickphoto.PickPhotoActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.BitmapUtil;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.UserTerminalDefault;
import com.obdevex.kids.view.HoldSpeakButton;
import com.obdevex.kids.view.HoldSpeakRecorder;
import com.obdevex.kids.view.MyFragmentPagerAdapter;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Besides the view contract, it receives play and image callbacks from MessageEventHandler, emoji
 * clicks from EmojiFragment, and image size changes.
 */
@EBean
public class GroupChatViewDelegateImp extends SimpleViewDelegate
        implements
        GroupChatViewDelegate,
        MessageEventHandler.Handler,
        EmojiFragment.OnEmojiconClickedListener,
        MessageEventHandler.ImageViewSizeChangeListener {
    @RootContext
    BaseActivity context;
    @SystemService
    InputMethodManager inputMethodManager;

    @SystemService
    Vibrator vibrator;

    @ViewById
    RecyclerView recycler_view;
    @ViewById(R.id.title)
    Title title;
    @ViewById
    View input_text_ll;
    @ViewById
    EditText edit;
    @ViewById
    View record_audio_ll;
    @ViewById
    View add_grow_up_rl;
    @ViewById
    View close_iv;
    @ViewById
    HoldSpeakButton record_btn;
    @ViewById
    ViewPager face_viewpager;
    @ViewById
    ImageView recording_state_iv;
    @ViewById
    View face_rl;
    @ViewById
    View dot1;
    @ViewById
    View dot2;
    @ViewById
    View dot3;
    @ViewById
    View place_holder;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Set by each EventBus update and cleared after one corrective scroll in
     * onImageViewSizeChanged.
     */
    private boolean moveEnd;

    private AudioService audioService = new AudioService();
    private RecoderService recoderService = new RecoderService();
    private ChatAdapter adapter;
    /**
     * Carries every message the user composes, plus tapped images with status 1.
     */
    PublishSubject<GroupChatMessage> subject = PublishSubject.create();
    /**
     * The current user's group entry, found in setTerminal; getMessage uses it for name and icon.
     */
    private QueryGroupInfoResult.Data info;
    private Terminal terminal;
    private String userid;
    private DisplayImageDialog displayImageDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_chat;
    }

    @AfterViews
    void afterViews() {
        userid = new AppDefault().getUserid();
        recycler_view.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        recycler_view.setLayoutManager(linearLayoutManager);
        // The adapter is created before EventBus registration, so onEventMainThread always has an
        // adapter to update.
        adapter = new ChatAdapter(context);
        recycler_view.setAdapter(adapter);
        EventBus.getDefault().register(this);

        MessageEventHandler.setHandler(this);
        // A touch on the list closes the emoji panel and the keyboard. Returning false leaves
        // scrolling and item clicks to the RecyclerView.
        recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (face_rl.getVisibility() != View.GONE) {
                        face_rl.setVisibility(View.GONE);
                    }

                    //隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Three emoji pages, indexed 0 to 2, each matched by one indicator dot below.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(EmojiFragment.newInstance(0, false));
        fragments.add(EmojiFragment.newInstance(1, false));
        fragments.add(EmojiFragment.newInstance(2, false));
        face_viewpager.setAdapter(new MyFragmentPagerAdapter(context.getSupportFragmentManager(), fragments));
        face_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 1 darkens dot2 and leaves dot1 and dot3 gray.
                dot1.setBackgroundResource(position == 0 ? R.drawable.dot_dark_gray : R.drawable.dot_gray);
                dot2.setBackgroundResource(position == 1 ? R.drawable.dot_dark_gray : R.drawable.dot_gray);
                dot3.setBackgroundResource(position == 2 ? R.drawable.dot_dark_gray : R.drawable.dot_gray);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The button limits a recording to 15 seconds.
        record_btn.setMaxSpeakSeconds(15);
        record_btn.setOnHoldSpeakListener(new HoldSpeakRecorder(context, recording_state_iv, vibrator, recoderService) {
            @Override
            protected void onRecorded(String filepath, int duration) {
                // A finished recording becomes a type 0 message, with the file path as content and
                // the duration as extra info.
                GroupChatMessage message = getMessage();
                message.setContent(filepath);
                message.setExtraInfo(duration);
                message.setType(0);
                add(message);
            }
        });

        //listen image size change
        MessageEventHandler.setOnImageViewSizeChangeListener(this);
    }

    @Override
    public void setTerminal(final Terminal terminal) {
        this.terminal = terminal;
        adapter.setTerminal(terminal);

        // Looks up the current user among the terminal's group members; getMessage depends on this
        // result.
        info = Controller.findByOpenId(terminal.groupInfos, userid);

        String string = context.getString(R.string.group_chat_title);
        // The count in the title is the number of guardians plus one; with 3 guardians it shows 4.
        String format = String.format(string, terminal.name, terminal.guardians.size() + 1);
        title.setTitle(format);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        title.setRightButton(R.drawable.icon_group_chat_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsActivity_.class);
                intent.putExtra("terminal", terminal);
                context.startActivity(intent);
            }
        });

        // The tip is stored per user terminal; closing it saves false, so it stays hidden on later
        // visits.
        final UserTerminalDefault up = new UserTerminalDefault(terminal.userterminalid);
        if (up.isShowGroupChatTip()) {
            add_grow_up_rl.setVisibility(View.VISIBLE);
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_grow_up_rl.setVisibility(View.GONE);
                    up.setIsShowGroupChatTip(false);
                }
            });
        } else {
            add_grow_up_rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(List list) {
        // An empty list leaves the current rows untouched. The placeholder below still depends on
        // what the adapter holds.
        if (list.size() != 0) {
            adapter.setData(list);
            recycler_view.scrollToPosition(adapter.getItemCount() - 1);
        }

        if (adapter.getItemCount() == 0) {
            place_holder.setVisibility(View.VISIBLE);
        } else {
            place_holder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int clear() {
        // Returns whatever the adapter's clear reports.
        place_holder.setVisibility(View.VISIBLE);
        return adapter.clear();
    }

    /**
     * EventBus calls this on the main thread for each posted GroupChatMessage. Setting moveEnd
     * lets a later image resize of the last row scroll it fully into view.
     */
    public void onEventMainThread(GroupChatMessage chatMessage) {
        moveEnd = true;
        adapter.update(chatMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handlers so MessageEventHandler holds no reference to this delegate
        // after the screen is gone.
        MessageEventHandler.setHandler(null);
        MessageEventHandler.setOnImageViewSizeChangeListener(null);
        EventBus.getDefault().unregister(this);
        audioService.release();
        recoderService.release();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        //输入模式为文字
        if (input_text_ll.getVisibility() == View.VISIBLE) {
            if (emojicon != null)
                edit.append(emojicon.getEmoji());
            else
                sendKeyCode(KeyEvent.KEYCODE_DEL);
        } else {//输入模式为语音
            if (emojicon != null) {
                GroupChatMessage message = getMessage();
                message.setContent(emojicon.getEmoji());
                message.setType(2);
                add(message);
            }
        }
    }

    /**
     * Instrumentation key injection must not run on the main thread, so it runs on a new thread;
     * any exception is swallowed.
     */
    private void sendKeyCode(final int keyCode) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void playVoice(Object target) {
        if (phoneIsInUse(context)) {
            Toast.makeText(context, "正在通话中，暂时不能播放语音消息", Toast.LENGTH_SHORT).show();
        } else {
            if (target instanceof GroupChatMessage) {
                GroupChatMessage msg = (GroupChatMessage) target;
                if (!msg.getIsProcessed()) {
                    msg.setIsProcessed(true);
                    GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession()
                            .getGroupChatMessageDao();
                    dao.update(msg);
                }
                audioService.play(msg.getContent());
            }
        }
    }

    @Override
    public void onStopPlay(Object target) {
        // Refreshes the row so it stops showing playback.
        adapter.update(target);
    }

    @Override
    public void playImage(Object target) {
        if (target instanceof GroupChatMessage) {
            GroupChatMessage message = (GroupChatMessage) target;
            // An image with status 1 is published on subject, the same stream as new messages; any
            // other image opens in a dialog that is created once and then reused.
            if (message.getStatus() == 1) {
                subject.onNext(message);
            } else {
                String path = ((GroupChatMessage) target).getContent();
                if (displayImageDialog == null) {
                    displayImageDialog = new DisplayImageDialog(context);
                }
                displayImageDialog.setImagePath(path);
                displayImageDialog.show();
            }
        }
    }

    @Override
    public Observable<GroupChatMessage> onSendMessage() {
        return subject;
    }

    @Click(R.id.gc_voice_input_iv)
    void switchToVoiceInput() {
        // Switching to voice input also closes the emoji panel and the keyboard.
        input_text_ll.setVisibility(View.INVISIBLE);
        record_audio_ll.setVisibility(View.VISIBLE);

        if (face_rl.getVisibility() != View.GONE) {
            face_rl.setVisibility(View.GONE);
        }

        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    @Click(R.id.gc_text_input_iv)
    void switchToTextInput() {
        record_audio_ll.setVisibility(View.INVISIBLE);
        input_text_ll.setVisibility(View.VISIBLE);

        if (face_rl.getVisibility() != View.GONE) {
            face_rl.setVisibility(View.GONE);
        }

        //打开软键盘
        edit.requestFocus();
        // SHOW_FORCED opens the keyboard even though the focus change came from code.
        inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
    }

    @Click(R.id.send_btn)
    void sendTextMessage() {
        String string = edit.getText().toString();
        // Empty text sends nothing. The box is cleared before the message is built.
        if (string.length() != 0) {
            edit.getText().clear();

            GroupChatMessage message = getMessage();
            message.setContent(string);
            message.setType(2);
            add(message);
        }
    }

    @Click({R.id.pick_image_iv, R.id.pick_image_iv1})
    void showPickPictureLayout() {
        Intent intent = new Intent(context, PickPhotoActivity_.class);
        intent.putExtra("show_capture", true);
        // The request code 12345 is matched in onActivityResult; show_capture asks the picker to
        // offer the camera as well.
        context.startActivityForResult(intent, 12345);
    }

    @Click({R.id.emoji_iv, R.id.emoji_iv1})
    void showPickEmojiLayout() {
        // Toggles the emoji panel, closing the keyboard only when the panel opens.
        if (face_rl.getVisibility() == View.GONE) {
            //隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            face_rl.setVisibility(View.VISIBLE);
        } else {
            face_rl.setVisibility(View.GONE);
        }
    }

    @Click(R.id.edit)
    void clickEditText() {
        if (face_rl.getVisibility() != View.GONE) {
            face_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a message from the current user with the current time, already marked read and
     * processed. It reads terminal and info, so setTerminal must have run first.
     */
    private GroupChatMessage getMessage() {
        GroupChatMessage message = new GroupChatMessage();
        message.setIsRead(true);
        message.setUserid(userid);
        message.setTerminalid(terminal.terminalid);

        message.setSender(userid);

        message.setTime(System.currentTimeMillis());
        message.setIsProcessed(true);

        message.name = info.relation;
        message.icon = Controller.getUserIcon(info);
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo picker's request 12345 with result 123 is handled here; other results are
        // ignored.
        if (requestCode == 12345 && resultCode == 123) {
            String path = data.getStringExtra("photo_path");
            GroupChatMessage message = getMessage();
            String newPath = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
            // The picked photo is compressed into a new file named from the current time, and that
            // new path becomes the content.
            BitmapUtil.compress(path, newPath);

            message.setContent(newPath);
            // The type in extra info comes from the original file's extension: for a path ending
            // in b.png, the text after the last dot, png, goes to extName2Type.
            message.setExtraInfo(Controller.extName2Type(path.substring(path.lastIndexOf(".") + 1)));
            message.setType(1);
            add(message);
        }
    }

    /**
     * Hides the placeholder and scrolls to the new last row, then publishes the message once the
     * adapter already holds it.
     */
    private void add(GroupChatMessage message) {
        place_holder.setVisibility(View.INVISIBLE);
        adapter.addData(message);
        recycler_view.scrollToPosition(adapter.getItemCount() - 1);
        subject.onNext(message);
    }

    @Override
    public void onMessageUpdated(Object target) {
        adapter.update(target);
    }

    @Override
    public void onMessageRemoved(Object target) {
        adapter.remove(target);
        // The placeholder comes back once the last row is removed.
        if (adapter.getItemCount() == 0) {
            place_holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only after an EventBus update, and only when the resized view is the image in the last
     * visible row.
     */
    @Override
    public void onImageViewSizeChanged(final View view) {
        if (moveEnd) {
            View child = recycler_view.getChildAt(recycler_view.getChildCount() - 1);
            View imageView = child.findViewById(R.id.image_view);
            if (imageView == view) {
                // How far the last row reaches past the list's bottom; with a row bottom of 1200
                // and a list height of 1000 the list scrolls by 200. moveEnd is cleared only when
                // a scroll happens, so a row that already fits keeps waiting.
                int offsetY = child.getBottom() - recycler_view.getHeight();
                if (offsetY > 0) {
                    moveEnd = false;
                    recycler_view.smoothScrollBy(0, offsetY);
                }
            }
        }
    }

    /**
     * Uses TelecomManager, which is why callers carry the same API level requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean phoneIsInUse(Context context) {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return tm.isInCall();
    }
}

/*
 * Runs a one-to-one chat screen for the single terminal passed in the launching intent. afterViews
 * wires view events to model calls through RxJava subscriptions collected in one
 * CompositeDisposable, and feeds model data back into the view. Push callbacks, EventBus events
 * and static MessageEventHandler callbacks route into the same model and view. Everything
 * registered in afterViews is undone in onDestroy, which also disposes every subscription. Long
 * presses open a shared popup: delete removes a message from both view and model, and add launches
 * GrowUpPublishActivity_ with the message's media.
 */
package com.obdevex.kids.ui.singlechat;

import android.content.Intent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.ui.publish.GrowUpPublishActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.chat.LongPressPop;

import de.greenrobot.event.EventBus;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class SingleChatActivity extends BaseActivity implements PushManager.Listener, MessageEventHandler.AuthPhoneHandler, MessageEventHandler.LongPressHandler {

    /**
     * Injected as SingleChatViewDelegateImp; getViewDelegate and getModel hand this view delegate
     * and the model below to BaseActivity.
     */
    @Bean(SingleChatViewDelegateImp.class)
    SingleChatViewDelegate viewDelegate;
    @Bean(SingleChatModelImp.class)
    SingleChatModel model;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }


    /**
     * Read from the "terminal" intent extra. Its terminalid filters pushes and keys most model
     * calls, so it must be non-null by the time afterViews runs.
     */
    @Extra("terminal")
    Terminal terminal;
    /**
     * Created on the first long press and then reused by all three onLongPress overloads.
     */
    private LongPressPop longPressPop;

    @AfterViews
    void afterViews() {
        PushManager.registerListener(this, terminal.terminalid, 0);
        EventBus.getDefault().register(this);
        viewDelegate.setTerminal(terminal);
        // Built before any subscription is added. onAuthPhone also adds to it, so that method
        // relies on afterViews having run.
        compositeDisposable = new CompositeDisposable();
        PermissionsUtil.checkRecordAudioPermission(this, true);
        Disposable disposable;
        // These handlers are static, which is why onDestroy sets them back to null.
        MessageEventHandler.setAuthPhoneHandler(this);
        MessageEventHandler.setLongPressHandler(this);
        disposable = model.getData(terminal).subscribe(new Consumer<List<?>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull List<?> objects) throws Exception {
                viewDelegate.setData(objects);
            }
        });
        compositeDisposable.add(disposable);
        disposable = viewDelegate.onSendMessage().subscribe(new Consumer<ChatMessage>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ChatMessage chatMessage) throws Exception {
                model.send(chatMessage);
            }
        });
        compositeDisposable.add(disposable);
        // retry resubscribes to the click stream after a failed request. One network error
        // therefore shows the no-connection toast without ending later clicks; without retry the
        // chain would terminate on the first error.
        disposable = viewDelegate.onClickRemoteCamera()
                .flatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return model.remoteCamera(terminal.terminalid);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                })
                .retry()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        PromptUtil.toast(getApplicationContext(), R.string.wait);
                    }
                });
        compositeDisposable.add(disposable);
        // Uses the same error handling as the remote camera chain. The Boolean picks the toast:
        // true shows the praise-added message, false the full-star message.
        disposable = viewDelegate.onClickPraise()
                .flatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return model.addPraise(terminal.terminalid);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                })
                .retry()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        if(aBoolean) {
                            PromptUtil.toast(getApplicationContext(), R.string.add_praise);
                        }else{
                            PromptUtil.toast(getApplicationContext(), R.string.aizhishi_full_star);
                        }
                    }
                });
        compositeDisposable.add(disposable);
        // Runs last, after every subscription is in place, and passes null because no push flag
        // array exists at this point.
        model.onNewMessage(null);
    }
    private CompositeDisposable compositeDisposable;

    /**
     * CLEAR_CHAT_LOG empties the view first. The model is cleared only when the view reported
     * items, so clearing an already empty chat (count 0) makes no model call.
     */
    public void onEvent(Event event) {
        switch (event){
            case CLEAR_CHAT_LOG:
                int itemCount = viewDelegate.clear();
                if(0 != itemCount) {
                    model.clear(terminal.terminalid);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != compositeDisposable) compositeDisposable.dispose();
        MessageEventHandler.setAuthPhoneHandler(null);
        MessageEventHandler.setLongPressHandler(null);
        // Passing a null listener and a null id detaches this screen from push delivery.
        PushManager.registerListener(null, null, 0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewSingleMessage(String terminalid, int count, final int[] values) {
        if(0 != values[7]){
            String userid = new AppDefault().getUserid();
            terminal.isowner = 1;
            for(QueryGroupInfoResult.Data data : terminal.groupInfos){
                if(data.openuserid.equals(userid)){
                    data.isowner = 1;
                }else{
                    data.isowner = 0;
                }
            }
            for(QueryWatcherListResult.Data data : terminal.guardians){
                if(data.careuserid.equals(userid)){
                    data.isowner = 1;
                }else{
                    data.isowner = 0;
                }
            }
            RxBus.getInstance().post(terminal);
        }
        // A nonzero values[8] refreshes the terminal list and closes the screen. Otherwise the
        // flags reach the model only when the push is for this screen's terminal.
        if(0 != values[8]){
            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
            finish();
        }else {
            if (terminalid.equals(terminal.terminalid)) {
                model.onNewMessage(values);
            }
        }
    }

    /**
     * Group messages take no action on this screen.
     */
    @Override
    public void onNewGroupMessage(String terminalid, int count) {

    }

    @Override
    public void onAuthPhone(final AuthPhone authPhone, boolean isPass) {
       // The subscription is added to compositeDisposable in onSubscribe, so onDestroy disposes
       // it. The view updates only on true; errors and completion take no action.
       model.onAuthPhone(authPhone, isPass, terminal)
               .subscribe(new Observer<Boolean>() {
                   @Override
                   public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                       compositeDisposable.add(d);
                   }

                   @Override
                   public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                       if(aBoolean){
                           viewDelegate.onMessageUpdated(authPhone);
                       }
                   }

                   @Override
                   public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                   }

                   @Override
                   public void onComplete() {

                   }
               });
    }

    @Override
    public void onLongPress(View anchor, boolean addable, final Object obj, final String voiceId) {
        // Each call replaces the popup listener, so the buttons act on the message from the latest
        // long press.
        if(null == longPressPop) longPressPop = LongPressPop.getInstance(getApplicationContext());
        longPressPop.show(anchor, addable);
        longPressPop.setListener(new LongPressPop.Listener() {
            @Override
            public void onClickDelete() {
                // The message is removed from the view before the model deletes it.
                viewDelegate.onMessageRemoved(obj);
                model.delete(obj);
            }

            @Override
            public void onClickAdd() {
                Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
                intent.putExtra("terminal", terminal);
                intent.putExtra("voiceId", voiceId);
                // Voice variant: sends voiceId with isImage 0, and the file, since voiceId is a
                // local row id that group chat rows share.
                intent.putExtra("path", ((ChatMessage) obj).getContent());
                intent.putExtra("isImage", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLongPress(View anchor, boolean addable, final Object obj, final String path, final boolean isImage) {
        if(null == longPressPop) longPressPop = LongPressPop.getInstance(getApplicationContext());
        longPressPop.show(anchor, addable);
        longPressPop.setListener(new LongPressPop.Listener() {
            @Override
            public void onClickDelete() {
                viewDelegate.onMessageRemoved(obj);
                model.delete(obj);
            }

            @Override
            public void onClickAdd() {
                Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
                intent.putExtra("terminal", terminal);
                intent.putExtra("path", path);
                // Media variant: sends path with its isImage flag (1 for an image).
                intent.putExtra("isImage", isImage ? 1 : 0);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLongPress(View anchor, boolean addable, final Object obj) {
        if(null == longPressPop) longPressPop = LongPressPop.getInstance(getApplicationContext());
        longPressPop.show(anchor, addable);
        longPressPop.setListener(new LongPressPop.Listener() {
            @Override
            public void onClickDelete() {
                viewDelegate.onMessageRemoved(obj);
                model.delete(obj);
            }

            @Override
            public void onClickAdd() {
                Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
                intent.putExtra("terminal", terminal);
                intent.putExtra("isImage", 0);
                startActivity(intent);
            }
        });
    }
}

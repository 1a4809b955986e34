/*
 * Connects the phone book's view delegate to its model through RxJava streams that afterViews
 * creates and holds in one CompositeDisposable. The contact list loads on every refresh event from
 * the delegate and on every value pushed into reload. Each editing action (add, update, delete,
 * hand over admin, allow others to follow) runs its dialog and request in its own stream through
 * change(), which pushes into reload on success. Errors reach the delegate tagged with an
 * OPERATION_ code, and retry keeps each stream subscribed afterwards. All streams are disposed in
 * onDestroy.
 */
package com.obdevex.kids.ui.phonebook;

import android.content.Intent;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The phone book of a watch: wires the delegate's streams to the model and reloads the list after
 * every change the service accepts.
 */
@EActivity
public class PhoneBookActivity extends BaseActivity {

    /**
     * Operation codes passed to onNetworkError and onServerError; the delegate stops its refresh
     * spinner on OPERATION_LIST.
     */
    static final int OPERATION_LIST = 100;
    /**
     * The remaining codes tag the five editing streams, one code per stream.
     */
    static final int OPERATION_ADD = 101;
    static final int OPERATION_UPDATE = 102;
    static final int OPERATION_DELETE = 103;
    static final int OPERATION_CHANGE_OWNER = 104;
    static final int OPERATION_CONFIRM_STATE = 105;

    @Extra("terminal")
    Terminal terminal;

    @Bean(PhoneBookViewDelegateImp.class)
    PhoneBookViewDelegate viewDelegate;

    @Bean(PhoneBookModelImp.class)
    PhoneBookModel model;

    /**
     * Created in afterViews, so it is still null if the screen is destroyed before its views are
     * bound; onDestroy checks for that.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Emits the operation code of each accepted change; the list stream uses it only as a trigger
     * and ignores the value.
     */
    PublishSubject<Object> reload = PublishSubject.create();

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @AfterViews
    void afterViews() {
        compositeDisposable = new CompositeDisposable();
        // The delegate gets the terminal before any stream starts, and again after a successful
        // admin handover.
        viewDelegate.setTerminal(terminal);

        compositeDisposable.add(Observable.merge(viewDelegate.onRefresh(), reload)
                .flatMap(new Function<Object, ObservableSource<List<Contact>>>() {
                    @Override
                    public ObservableSource<List<Contact>> apply(@NonNull Object o) throws Exception {
                        // Each event starts a fresh load of all contacts; the event's own value is
                        // not used.
                        return model.getContacts(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // This also fires when the model rejects a non-zero result code, since
                        // that arrives as an error rather than as a list.
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<Contact>>() {
                    @Override
                    public void accept(@NonNull List<Contact> contacts) throws Exception {
                        // only the watch's own list counts against its places
                        int surplus = terminal.whitenum;
                        for (Contact contact : contacts) {
                            if (contact.phoneid != null && contact.category != Contact.CATEGORY_FRIEND) {
                                surplus--;
                            }
                        }
                        viewDelegate.setContacts(contacts);
                        viewDelegate.setSurplus(surplus);
                    }
                }));

        // 添加: {relation, number, area}, the number is saved with its area code
        change(viewDelegate.onAdd()
                .flatMap(new Function<Object, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(@NonNull Object o) throws Exception {
                        return viewDelegate.showAddDialog();
                    }
                })
                .flatMap(new Function<String[], ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull String[] strings) throws Exception {
                        // For example, the dialog result {"Mum", "5550100", "+1"} is sent as
                        // relation "Mum" with number "+15550100".
                        return model.add(terminal, strings[0], strings[2] + strings[1]);
                    }
                }), OPERATION_ADD);

        // 修改
        change(viewDelegate.onUpdate()
                .flatMap(new Function<Contact, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull final Contact contact) throws Exception {
                        // The dialog is chained inside this flatMap so the tapped contact stays in
                        // scope for model.update, next to the edited relation and number.
                        return viewDelegate.showUpdateDialog(contact)
                                .flatMap(new Function<String[], ObservableSource<BasicResult>>() {
                                    @Override
                                    public ObservableSource<BasicResult> apply(@NonNull String[] strings) throws Exception {
                                        return model.update(terminal, contact, strings[0], strings[1]);
                                    }
                                });
                    }
                }), OPERATION_UPDATE);

        // 删除
        change(viewDelegate.onDelete()
                .flatMap(new Function<Contact, ObservableSource<Contact>>() {
                    @Override
                    public ObservableSource<Contact> apply(@NonNull Contact contact) throws Exception {
                        // Only the contact that the confirm dialog emits reaches model.delete,
                        // which picks the request by the contact's kind.
                        return viewDelegate.showConfirmKickUserDialog(contact);
                    }
                })
                .flatMap(new Function<Contact, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull Contact contact) throws Exception {
                        return model.delete(terminal, contact);
                    }
                }), OPERATION_DELETE);

        // 移交管理员: this user is no longer the owner
        change(viewDelegate.onChangeOwner()
                .flatMap(new Function<Contact, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull Contact contact) throws Exception {
                        // No dialog here: the handover is sent as soon as the delegate emits the
                        // chosen contact.
                        return model.changeOwner(terminal, contact);
                    }
                }), OPERATION_CHANGE_OWNER);

        // 允许他人关注
        change(viewDelegate.onUpdateConfirmState()
                .flatMap(new Function<Boolean, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull Boolean allow) throws Exception {
                        // terminal.confirmstate is updated here as the request is built, not in
                        // change()'s success branch.
                        terminal.confirmstate = allow ? 1 : 0;
                        return model.updateConfirmState(terminal, allow);
                    }
                }), OPERATION_CONFIRM_STATE);
    }

    /**
     * A network error is reported and the stream goes on; an accepted change reloads the list.
     */
    private void change(Observable<BasicResult> results, final int operation) {
        compositeDisposable.add(results
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        viewDelegate.onNetworkError(operation);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult basicResult) throws Exception {
                        // A non-zero code goes to onServerError with that code, and the list is
                        // not reloaded.
                        if (basicResult.code != 0) {
                            viewDelegate.onServerError(operation, basicResult.code);
                            return;
                        }
                        // After a handover this user becomes a non-owner on the local terminal,
                        // and the delegate is given the terminal again before the reload.
                        if (operation == OPERATION_CHANGE_OWNER) {
                            terminal.isowner = 0;
                            viewDelegate.setTerminal(terminal);
                        }
                        // Feeding reload makes the list stream fetch the contacts again.
                        reload.onNext(operation);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to the delegate.
        viewDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}

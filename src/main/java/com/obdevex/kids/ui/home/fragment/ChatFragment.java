/*
 * Shows the chat tab: it subscribes to the host's HomeModel for the terminal list, picks a one-,
 * two- or many-terminal view by list size, and drives the tab's red dot from unread counts. It is
 * registered as the push listener from onStart until onDestroyView. While registered, it turns
 * pending approval, ownership and removal notices stored in the local database into confirmation
 * dialogs shown one after another. It forwards the remaining message counts to whichever terminal
 * views have been created. The model, view delegate and CompositeDisposable are shared by the list
 * subscription, the push callbacks and the dialogs.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.DoubleTerminalView2;
import com.obdevex.kids.view.MultiTerminalView2;
import com.obdevex.kids.view.SingleTerminalView2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment implements PushManager.Listener {

    /**
     * Each view is built the first time a list of its size arrives and is cached until
     * onDestroyView. Once created, it keeps receiving start and push callbacks even after the list
     * size moves to another layout.
     */
    private SingleTerminalView2 singleTerminalView;
    private DoubleTerminalView2 doubleTerminalView;
    private MultiTerminalView2 multiTerminalView;

    /**
     * Both come from the hosting activity in onAttach. The delegate owns the tab's red dot; the
     * model supplies terminals, unread counts and the approve and refresh actions.
     */
    private HomeViewDelegate viewDelegate;
    private HomeModel model;

    /**
     * Database session and user id used by the push handlers to query pending notices. userid is
     * reloaded in onStart so it follows whatever AppDefault holds at each start.
     */
    private DaoSession defaultSession;
    private String userid;

    /**
     * Holds the terminal-list subscription and every dialog chain started by push. It is disposed
     * in onDestroyView and recreated in onCreateView.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Loading animation returned by LoadingDialog; it is ended once the first terminal list
     * arrives.
     */
    private Animator animator;

    private View loading_iv;
    private View loading_ll;

    public ChatFragment() {
    }

    @Override
    public int getTabTextId() {
        return R.string.chat;
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_chat;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host is a BaseActivity whose delegate and model are a HomeViewDelegate
        // and a HomeModel. Any other host fails here with a ClassCastException.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read here so they are ready before onStart registers the push listener whose handlers
        // query with them.
        defaultSession = MyApplication.getInstance().getDefaultSession();
        userid = new AppDefault().getUserid();

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        loading_iv = view.findViewById(R.id.loading_iv);
        loading_ll = view.findViewById(R.id.loading_ll);
        // The spinner stays up until the first emission from getTerminals, where hideProgress
        // removes it.
        showProgress();

        View place_holder = view.findViewById(R.id.place_holder);
        ViewGroup rootView = (ViewGroup) view.findViewById(R.id.content_view);

        // 获取term列表
        compositeDisposable = new CompositeDisposable();
        // getTerminals may emit more than once. Each emission updates the cached terminal view in
        // place and only swaps rootView's child when the count changes.
        Disposable disposable = model.getTerminals()
                .subscribe(new Consumer<List<Terminal>>() {

                    // Last non-empty list size seen. It starts at 0, so the first non-empty list
                    // always installs its view. An empty list returns before updating it, so sizes
                    // 1, 0, 1 leave the single view attached, merely hidden with rootView.
                    private int terminalCount;

                    @Override
                    public void accept(@NonNull List<Terminal> terminals) throws Exception {
                        hideProgress();

                        int size = terminals.size();
                        // No terminals: the placeholder replaces the content and the red dot is
                        // cleared.
                        if (size == 0) {
                            viewDelegate.setChatRedPointVisiable(false);
                            place_holder.setVisibility(View.VISIBLE);
                            rootView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        place_holder.setVisibility(View.INVISIBLE);
                        rootView.setVisibility(View.VISIBLE);

                        View terminalView;
                        // Layout by count: 1 gives the single view, 2 the double view, and 3 or
                        // more the multi view, which receives the whole list.
                        if (size == 1) {
                            terminalView = showSingleTerminal(terminals.get(0));
                        } else if (size == 2) {
                            terminalView = showDoubleTerminal(terminals.get(0), terminals.get(1));
                        } else {
                            terminalView = showMultiTerminal(terminals);
                        }

                        // Re-adding depends on size alone. Going from 3 to 4 terminals detaches
                        // and re-adds the same multi view, while a new list of equal size only
                        // refreshes the already attached view through setTerminal above.
                        if (size != terminalCount) {
                            terminalCount = size;

                            rootView.removeAllViews();
                            rootView.addView(terminalView);
                        }

                        // 检查未读消息数
                        viewDelegate.setChatRedPointVisiable(checkUnreadMsgCount() != 0);
                    }

                });
        compositeDisposable.add(disposable);

        view.findViewById(R.id.add_watch_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scanning needs the camera; if the permission check fails, the click does nothing
                // more.
                if (!PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    return;
                }

                Intent scanActivity = new Intent(getActivity(), ScanActivity_.class);

                startActivity(scanActivity);
            }
        });

        return view;
    }

    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    /**
     * The visibility guard keeps later emissions from ending the animator again. The animator is
     * null-checked because startLoadingAnimation may return none.
     */
    private void hideProgress() {
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            if (animator != null) {
                animator.end();
            }
        }
    }

    /**
     * Each show method reuses the cached view when present, pushes the new data into it and
     * returns it for the subscriber to attach.
     */
    private View showSingleTerminal(Terminal terminal) {

        if (singleTerminalView == null) {
            singleTerminalView = new SingleTerminalView2(getContext());
        }
        singleTerminalView.setTerminal(terminal);
        return singleTerminalView;
    }

    private View showDoubleTerminal(Terminal terminal1, Terminal terminal2) {

        if (doubleTerminalView == null) {
            doubleTerminalView = new DoubleTerminalView2(getContext());
        }
        doubleTerminalView.setTerminal(terminal1, terminal2);
        return doubleTerminalView;
    }

    private View showMultiTerminal(List<Terminal> data) {
        if (multiTerminalView == null) {
            multiTerminalView = new MultiTerminalView2(getContext());
        }
        multiTerminalView.setTerminal(data);
        return multiTerminalView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the terminal subscription and any dialog chain still waiting. Their dismiss
        // handlers then skip onComplete because the emitter is disposed.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        // Cleared because these views are still children of the old rootView, and adding a view
        // that already has a parent throws. The next onCreateView's subscription starts with
        // terminalCount 0 and builds and attaches fresh ones.
        singleTerminalView = null;
        doubleTerminalView = null;
        multiTerminalView = null;

        // Passes null to registerListener, undoing the registration made in onStart.
        PushManager.registerListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDefault appDefault = new AppDefault();
        // Reloaded on each start so the database queries in the push handlers use the currently
        // stored user id.
        userid = appDefault.getUserid();

        if (singleTerminalView != null) {
            singleTerminalView.onActivityStart();
        }
        if (doubleTerminalView != null) {
            doubleTerminalView.onActivityStart();
        }
        if (multiTerminalView != null) {
            multiTerminalView.onActivityStart();
        }

        // 检查未读消息数
        viewDelegate.setChatRedPointVisiable(checkUnreadMsgCount() != 0);

        // Registration comes last, after the red dot has been set from the model's unread count,
        // so pushes then update that state.
        PushManager.registerListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding and showing a fragment does not run onStart, so the views are restarted here when
        // the tab becomes visible again.
        if (!hidden) {
            if (singleTerminalView != null) {
                singleTerminalView.onActivityStart();
            }
            if (doubleTerminalView != null) {
                doubleTerminalView.onActivityStart();
            }
            if (multiTerminalView != null) {
                multiTerminalView.onActivityStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Delegates to the model; a nonzero result turns the red dot on.
     */
    private int checkUnreadMsgCount() {
        return model.checkUnreadMsgCount();
    }

    //region push

    @Override
    public void onNewSingleMessage(String terminalid, int count, int[] promptmsgCounts) {

        // Slots 5 to 8 of promptmsgCounts mark pending notices of the four kinds handled here:
        // AuthPass, AuthPhone, OwnerChange and KickUser. The array must therefore have at least 9
        // slots. For each nonzero slot, the matching rows for this user and terminal are loaded.
        // The slot is then zeroed in the caller's array, so those notices are not counted as chat
        // messages below.
        List<Object> data = new ArrayList<>();

        if (promptmsgCounts[5] != 0) {
            List<AuthPass> list = DbManager.queryAuthPass(defaultSession.getAuthPassDao(), userid, terminalid, false);
            data.addAll(list);
            promptmsgCounts[5] = 0;
        }
        if (promptmsgCounts[6] != 0) {
            List<AuthPhone> list = DbManager.queryAuthPhone(defaultSession.getAuthPhoneDao(), userid, terminalid, false);
            data.addAll(list);
            promptmsgCounts[6] = 0;
        }
        if (promptmsgCounts[7] != 0) {
            List<OwnerChange> list = DbManager.queryOwnerChange(defaultSession.getOwnerChangeDao(), userid, terminalid, false);
            data.addAll(list);
            promptmsgCounts[7] = 0;
        }
        if (promptmsgCounts[8] != 0) {
            List<KickUser> list = DbManager.queryKickUser(defaultSession.getKickUserDao(), userid, terminalid, false);
            data.addAll(list);
            promptmsgCounts[8] = 0;
        }

        // concatMap subscribes to one dialog observable at a time, and each completes only when
        // its dialog is dismissed, so notices appear one after another. All AuthPass rows come
        // first, then AuthPhone, OwnerChange and KickUser. A notice whose terminal is not cached
        // yields an empty observable and is skipped at once.
        compositeDisposable.add(Observable.fromIterable(data)
                .concatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Object o) throws Exception {
                        if (o instanceof AuthPass) {
                            return showDialog((AuthPass) o);
                        } else if (o instanceof AuthPhone) {
                            return showDialog((AuthPhone) o);
                        } else if (o instanceof OwnerChange) {
                            return showDialog((OwnerChange) o);
                        } else {
                            return showDialog((KickUser) o);
                        }
                    }
                }).subscribe());

        // Sums the slots left after clearing. For example, counts {0,2,0,0,0,1,0,0,0} have slot 5
        // zeroed once its rows load, leaving sum 2: the red dot turns on and each view is given 2.
        // If only slots 5 to 8 were set, the sum is 0 and nothing else changes.
        int sum = 0;
        for (int i = 0; i < promptmsgCounts.length; i++) {
            sum += promptmsgCounts[i];
        }

        if (sum != 0) {
            viewDelegate.setChatRedPointVisiable(true);

            // Every cached view is notified, whether attached or not.
            if (singleTerminalView != null) {
                singleTerminalView.onNewSingleMessage(terminalid, sum);
            }
            if (doubleTerminalView != null) {
                doubleTerminalView.onNewSingleMessage(terminalid, sum);
            }
            if (multiTerminalView != null) {
                multiTerminalView.onNewSingleMessage(terminalid, sum);
            }
        }
    }

    @Override
    public void onNewGroupMessage(String terminalid, int count) {
        // Group messages always light the red dot without checking count, and pass count on
        // unchanged.
        viewDelegate.setChatRedPointVisiable(true);
        if (singleTerminalView != null) {
            singleTerminalView.onNewGroupMessage(terminalid, count);
        }
        if (doubleTerminalView != null) {
            doubleTerminalView.onNewGroupMessage(terminalid, count);
        }
        if (multiTerminalView != null) {
            multiTerminalView.onNewGroupMessage(terminalid, count);
        }
    }

    /**
     * The dialog field lets the button listener dismiss its own dialog. A local variable would not
     * yet be assigned where the listener is created.
     */
    private ObservableSource<Boolean> showDialog(final AuthPass authPass) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> e) throws Exception {

                // The text is the time, then the granted or refused message chosen by getIspass,
                // then the IMEI.
                String desc = getContext().getString(authPass.getIspass() ? R.string.push_authpass_pass_desc : R.string.push_authpass_refused_desc);
                dialog = new CustomDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setText(authPass.getTime() + "\n" + desc + "\n" + authPass.getImei())
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).build();

                dialog.show();

                // Completing the emitter on dismiss lets concatMap move on to the next notice;
                // once disposed, the completion is skipped. A granted request also refreshes the
                // model's list.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }

                        if (authPass.getIspass()) {
                            model.refreshList();
                        }
                    }
                });
            }
        });
    }

    private ObservableSource<Boolean> showDialog(final AuthPhone authPhone) {

        // Without a cached terminal there is nothing to decide against, so the notice is dropped
        // with an empty observable that completes immediately.
        final Terminal terminal = model.getTerminal(authPhone.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> e) throws Exception {
                // Refuse and pass both dismiss first, which completes the chain, then send the
                // decision together with the terminal looked up above.
                dialog = new CustomDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setText(authPhone.getTime() + "\n" + authPhone.getPhone() + "\n申请关注\n" + authPhone.getImei())
                        .setNegativeButton(R.string.refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                model.authPhone(authPhone, false, terminal);
                            }
                        }).setPositiveButton(R.string.pass, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                model.authPhone(authPhone, true, terminal);
                            }
                        }).build();

                dialog.show();

                // Completion is tied to dismissal, not to a button. If the dialog closes without a
                // button press, no decision is sent.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
            }
        });
    }

    private ObservableSource<Boolean> showDialog(final OwnerChange ownerChange) {

        // Same empty-observable skip as for AuthPhone when the terminal is not cached.
        final Terminal terminal = model.getTerminal(ownerChange.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> e) throws Exception {
                // With a single button, every dismissal leads to the same ownership update below.
                dialog = new CustomDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setText(ownerChange.getTime() + "\n您被指定为\n" + ownerChange.getImei() + "的管理员")
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).build();

                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }

                        // Makes the current user the owner locally. The terminal is flagged, and
                        // in groupInfos and guardians exactly the entries whose id equals userid
                        // get isowner 1 while all others get 0. Both lists and their id fields
                        // must be non-null, since equals is called on each id. The updated
                        // terminal is then posted on RxBus for its subscribers.
                        terminal.isowner = 1;
                        for (QueryGroupInfoResult.Data d : terminal.groupInfos) {
                            if (d.openuserid.equals(userid)) {
                                d.isowner = 1;
                            } else {
                                d.isowner = 0;
                            }
                        }
                        for (QueryWatcherListResult.Data d : terminal.guardians) {
                            if (d.careuserid.equals(userid)) {
                                d.isowner = 1;
                            } else {
                                d.isowner = 0;
                            }

                        }
                        RxBus.getInstance().post(terminal);
                    }
                });
            }
        });
    }

    private ObservableSource<Boolean> showDialog(final KickUser kickUser) {

        // Same skip for a notice whose terminal is not cached.
        final Terminal terminal = model.getTerminal(kickUser.getTerminalid());
        if (terminal == null) {
            return Observable.empty();
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            CustomDialog dialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> e) throws Exception {
                dialog = new CustomDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setText(kickUser.getTime() + "\n" + kickUser.getImei() + "的管理员\n将您移除家庭成员")
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).build();

                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }

                        // Refreshes the model's list once the user has dismissed the removal
                        // notice.
                        model.refreshList();
                    }
                });
            }
        });
    }

    //endregion
}

/*
 * Runs two user-confirmed ways of removing a terminal, each as a chain of CustomDialogs where a
 * positive button dismisses the current dialog and opens the next. delete() shows a warning, then
 * a second confirmation, then sends one delete request. changeOwnerAndDelete() asks for
 * confirmation, lists terminal.guardians so the user can pick a new owner, confirms that pick,
 * then sends an owner-change request followed by the same delete request. Each dialog is kept in a
 * field so its own click listener can dismiss it. On a success code both flows post
 * REFRESH_TERMINAL_LIST and BACK_HOMEACTIVITY on the EventBus and finish the hosting activity.
 */
package com.obdevex.kids.logic;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.ChangeTerminalOwnerParams;
import com.obdevex.kids.network.request.DeleteTerminalParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.ui.phonebook.ChangeOwnerAdapter;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.DividerItemDecoration;
import com.obdevex.kids.view.RecyclerItemClickListener;

import de.greenrobot.event.EventBus;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class DeleteTerminal {

    /**
     * An Activity is required rather than a plain Context because the flows call finish() and
     * getLayoutInflater() on it.
     */
    public DeleteTerminal(Activity context) {
        this.context = context;
    }

    private Activity context;

    /**
     * Each dialog field is assigned just before show(), and its listener only runs after that, so
     * the listener can read the field to dismiss its own dialog.
     */
    private CustomDialog confirmDialog;//改变手表所有者确认对话框
    private CustomDialog changeOwnerDialog;//选择新所有者对话框
    private CustomDialog confirmChangeOwnerDialog;//确认新所有者对话框

    private CustomDialog deleteDialog;//删除警告对话框
    private CustomDialog confirmDeleteDialog;//删除确认对话框


    /**
     * 删除手表
     *
     * @param terminal
     */
    public void delete(final Terminal terminal) {
        // The Cancel button has no listener attached, so the flow does not go any further from
        // that button.
        deleteDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.tool_delete)
                .setText(R.string.delete_terminal_warning)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The warning is dismissed before the confirmation opens, so only one
                        // dialog of the chain is on screen at a time.
                        deleteDialog.dismiss();
                        showConfirmDeleteDialog(terminal);
                    }
                })
                .build();
        deleteDialog.show();
    }

    private void showConfirmDeleteDialog(final Terminal terminal) {
        confirmDeleteDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.tool_delete)
                .setText(R.string.confirm_delete_terminal)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteDialog.dismiss();
                        // Nothing is sent to the server until the user has confirmed twice: once
                        // on the warning and once here.
                        doDelete(terminal);
                    }
                })
                .build();
        confirmDeleteDialog.show();
    }

    /**
     * Builds the request from the stored userkey and userid plus the terminal's id, and sends it
     * through the application-wide NetworkClient.
     */
    private void doDelete(Terminal terminal) {
        final AppDefault appDefault = new AppDefault();
        DeleteTerminalParams params = new DeleteTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
        final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        networkClient.socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Observer<BasicResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull BasicResult basicResult) {
                        // Only code 0 counts as success; any other code is ignored here with no
                        // message, unlike doChangeOwner, which shows the server's desc.
                        if (basicResult.code == 0) {
                            // The events are posted before finish(), so listeners can refresh the
                            // list and return to the home screen while this activity closes.
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            EventBus.getDefault().post(Event.BACK_HOMEACTIVITY);
                            context.finish();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Every request error shows the same no-connection toast, whatever caused
                        // it.
                        PromptUtil.toast(context, R.string.app_no_connection);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 变更手表所有者
     *
     * @param terminal
     */
    public void changeOwnerAndDelete(final Terminal terminal) {
        confirmDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.notice)
                .setText(R.string.change_owner_and_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        showChangeOwnerDialog(terminal);
                    }
                })
                .build();
        confirmDialog.show();
    }

    private void showChangeOwnerDialog(final Terminal terminal) {
        // The root of the dialog_invite layout must itself be a RecyclerView, otherwise this cast
        // throws ClassCastException.
        RecyclerView recycler_view = (RecyclerView) View.inflate(context, R.layout.dialog_invite, null);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setHasFixedSize(true);
        recycler_view.addItemDecoration(new DividerItemDecoration(context));
        final ChangeOwnerAdapter adapter = new ChangeOwnerAdapter(context.getLayoutInflater());
        // List positions follow the order of terminal.guardians, and getItemData(position) maps a
        // tapped row back to its guardian entry.
        adapter.setData(terminal.guardians);
        recycler_view.setAdapter(adapter);
        recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, recycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // changeOwnerDialog is only assigned below, after this listener is attached. The
                // check skips a tap while the field is still null, and dismissing the picker first
                // stops it from staying under the confirmation.
                if (changeOwnerDialog != null) {
                    changeOwnerDialog.dismiss();
                    showConfirmChangeOwnerDialog(terminal, adapter.getItemData(position));
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        }));

        changeOwnerDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.change_owner_dialog_title)
                .setCustomView(recycler_view)
                .setNegativeButton(R.string.cancel, null)
                .build();

        changeOwnerDialog.show();
    }

    private void showConfirmChangeOwnerDialog(final Terminal terminal, final QueryWatcherListResult.Data itemData) {
        // The confirm_change_owner format takes two arguments, in this order: the new owner's
        // username, then the terminal's name.
        String text = String.format(context.getString(R.string.confirm_change_owner), itemData.username, terminal.name);
        confirmChangeOwnerDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.tips)
                .setText(text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmChangeOwnerDialog.dismiss();
                        doChangeOwner(terminal, itemData);
                    }
                })
                .build();
        confirmChangeOwnerDialog.show();
    }

    /**
     * Both parameter objects are built up front from the same stored credentials. deleteParams is
     * final so the flatMap callback can use it after the owner change returns.
     */
    private void doChangeOwner(Terminal terminal, QueryWatcherListResult.Data contact) {
        AppDefault appDefault = new AppDefault();
        ChangeTerminalOwnerParams params = new ChangeTerminalOwnerParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, terminal.imei, contact.username, contact.careuserid, contact.careuserkey);
        final DeleteTerminalParams deleteParams = new DeleteTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);

        final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // The filter stops the chain when the owner change fails. For example, if it returns code
        // 3, the filter passes nothing, the delete request is never sent, and the observer gets
        // only onComplete, so no toast is shown.
        networkClient.socketRequest(BasicResult.class, params)
                .filter(new Predicate<BasicResult>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull BasicResult basicResult) throws Exception {
                        return basicResult.code == 0;
                    }
                })
                .flatMap(new Function<BasicResult, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@io.reactivex.annotations.NonNull BasicResult basicResult) throws Exception {
                        return networkClient.socketRequest(BasicResult.class, deleteParams);
                    }
                })
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Observer<BasicResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull BasicResult basicResult) {
                        // This code comes from the delete request. A failed delete after a
                        // successful owner change shows the server's message.
                        if (basicResult.code == 0) {
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            EventBus.getDefault().post(Event.BACK_HOMEACTIVITY);
                            context.finish();
                        } else {
                            // TextUtils.isEmpty covers both null and "" for desc. In either case
                            // the generic try-again text is shown instead.
                            PromptUtil.toast(context, TextUtils.isEmpty(basicResult.desc) ? context.getString(R.string.try_again_later) : basicResult.desc);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A network error from either request lands here, so the toast does not
                        // tell whether the owner change has already gone through.
                        PromptUtil.toast(context, R.string.app_no_connection);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}

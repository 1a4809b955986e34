/*
 * Runs the phone book screen for one terminal. It fills the header from the terminal, sorts the
 * contact list into admin, backup-admin, relative and friend sections, and turns taps into RxJava
 * streams. Owners of this delegate subscribe to onAdd, onUpdate, onDelete, onChangeOwner,
 * onUpdateConfirmState and onRefresh, and push data back through setTerminal, setContacts and
 * setSurplus. The show*Dialog methods return cold observables that emit the confirmed input and
 * complete when the dialog is dismissed. The fields terminal and listContact are shared state, as
 * are the add-dialog views, which onActivityResult fills from the contact and area pickers.
 */
package com.obdevex.kids.ui.phonebook;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.utils.ContactUtil;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.SwipeRefreshObservable;
import com.obdevex.kids.view.CustomEditText;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.internal.Notification;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Also acts as the adapter listener for the relative and friend lists, so taps on those rows come
 * back through onClick(Contact) below.
 */
@EBean
public class PhoneBookViewDelegateImp extends SimpleViewDelegate implements PhoneBookViewDelegate, Phonebook_Adapter.Listener {
    @RootContext
    BaseActivity context;
    @ViewById
    View admin_rl;
    @ViewById(R.id.admin_label_tv)
    TextView admin_label_tv;
    @ViewById
    TextView chat_btn;
    @ViewById
    SimpleDraweeView icon_sdv;
    @ViewById(R.id.num_leave)
    TextView num_leave;
    @ViewById(R.id.pb_title)
    Title pb_title;
    @ViewById
    TextView pb_backup_admin;
    @ViewById
    TextView pb_relative;
    @ViewById
    TextView pb_friend;
    @ViewById
    TextView pb_allow_otherscare;
    @ViewById(R.id.pb_recy_backup_admin)
    RecyclerView pb_recy_backup_admin;
    @ViewById(R.id.pb_recy_relative)
    RecyclerView pb_recy_relative;
    @ViewById(R.id.pb_recy_friend)
    RecyclerView pb_recy_friend;
    @ViewById
    Switch allow_bind_switch;
    @ViewById
    SwipeRefreshLayout swipe_refresh_ly;
    /**
     * PublishSubjects pass on only the events sent after a subscriber attaches, so taps made
     * before the streams are subscribed are lost.
     */
    PublishSubject<Object> addSubject = PublishSubject.create();
    PublishSubject<Contact> updateSubject = PublishSubject.create();
    PublishSubject<Contact> deleteSubject = PublishSubject.create();
    /**
     * Only the owner's switch listener set in setTerminal emits here, so non-owners never produce
     * a confirm-state change.
     */
    PublishSubject<Boolean> confirmStateSubject = PublishSubject.create();
    PublishSubject<Contact> changeOwnerSubject = PublishSubject.create();
    /**
     * One adapter per section; setContacts replaces the data of all three on every call.
     */
    private Phonebook_Adapter backupAdminAdapter;
    private Phonebook_Adapter relativeAdapter;
    private Phonebook_Adapter friendAdapter;
    /**
     * Wraps admin_rl in the adapter's ViewHolder so the single admin row is bound the same way as
     * the list rows.
     */
    private Phonebook_Adapter.ViewHolder adminViewHolder;
    private Terminal terminal;
    /**
     * Set only when setContacts meets an admin-category contact; until then a tap on the admin row
     * does nothing.
     */
    private Contact admin;
    /**
     * Holds the list from the last setContacts call; the add and edit dialogs check it for an
     * existing phone number.
     */
    List<Contact> listContact = new ArrayList<>();
    /**
     * Both labels are built from the terminal name in setTerminal and swapped into
     * pb_allow_otherscare when the switch changes.
     */
    String allowStr;
    String disAllowStr;
    /**
     * Created once in onStart and reused, so onStop clears the same instance that was registered.
     */
    private CallViewDelegate callViewDelegate;
    /**
     * Kept as a field because the confirm button's listener is created before build() returns; a
     * local variable would not yet be assigned when the listener refers to it.
     */
    private CustomDialog changeOwnerDialog;
    /**
     * Assigned only when the add dialog is shown, and read by onActivityResult to fill in picker
     * results; they stay null until the add dialog has been opened once.
     */
    CustomEditText number_et;
    TextView area_tv;
    CustomEditText relation_et;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_book1;
    }

    @AfterViews
    void afterViews() {
        // The admin row offers edit and delete only, since it always passes false for the
        // change-owner option.
        adminViewHolder = new Phonebook_Adapter.ViewHolder(admin_rl);
        admin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that come before setContacts has found an admin contact.
                if (admin != null)
                    showActionDialog(admin, false);
            }
        });
        LayoutInflater inflater = LayoutInflater.from(context);
        pb_recy_backup_admin.setHasFixedSize(true);
        pb_recy_backup_admin.setLayoutManager(new LinearLayoutManager(context));
        backupAdminAdapter = new Phonebook_Adapter(inflater);
        backupAdminAdapter.setListener(new Phonebook_Adapter.Listener() {
            @Override
            public void onDelete(Contact data) {
            }

            @Override
            public void onClick(Contact data) {
                // Backup admins get the extra change-owner action, but only when the current user
                // owns the terminal (isowner == 1). This reads terminal, so setTerminal must have
                // been called first.
                showActionDialog(data, terminal.isowner == 1);
            }
        });
        pb_recy_backup_admin.setAdapter(backupAdminAdapter);
        pb_recy_relative.setHasFixedSize(true);
        pb_recy_relative.setLayoutManager(new LinearLayoutManager(context));
        relativeAdapter = new Phonebook_Adapter(inflater);
        // Relatives and friends use this class as listener, which opens the action dialog without
        // the change-owner option.
        relativeAdapter.setListener(this);
        pb_recy_relative.setAdapter(relativeAdapter);
        pb_recy_friend.setHasFixedSize(true);
        pb_recy_friend.setLayoutManager(new LinearLayoutManager(context));
        friendAdapter = new Phonebook_Adapter(inflater);
        friendAdapter.setListener(this);
        pb_recy_friend.setAdapter(friendAdapter);
    }

    private void showActionDialog(final Contact data, boolean showChangeOwner) {
        View view = View.inflate(context, R.layout.dialog_phone_book, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The change-owner row and its divider are made visible only in this branch.
        if (showChangeOwner) {
            view.findViewById(R.id.change_owner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.change_owner_divider).setVisibility(View.VISIBLE);
        }
        final CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(data.relation)
                .setNoPadding(true)
                .setCustomView(view)
                .setNegativeButton(R.string.cancel, null)
                .build();
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action first dismisses the sheet and then hands the contact to the matching
                // stream or to the confirmation dialog.
                dialog.dismiss();
                updateSubject.onNext(data);
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSubject.onNext(data);
            }
        });
        view.findViewById(R.id.change_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showConfirmChangeOwnerDialog(data);
            }
        });
        dialog.show();
    }

    private void showConfirmChangeOwnerDialog(final Contact contact) {
        // Falls back to the phone number when the contact has no display name, both here and in
        // the delete confirmation.
        String displayName = TextUtils.isEmpty(contact.displayName) ? contact.phonenumber : contact.displayName;
        changeOwnerDialog = new CustomDialog.Builder(context)
                .setTitle(R.string.push_ownerchange_title)
                .setText(String.format(context.getString(R.string.ensure_change_owner), displayName))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contact is emitted on changeOwnerSubject only after this second
                        // confirmation; cancelling emits nothing.
                        changeOwnerSubject.onNext(contact);
                        changeOwnerDialog.dismiss();
                    }
                }).build();
        changeOwnerDialog.show();
    }

    @Override
    public Observable<Boolean> onUpdateConfirmState() {
        return confirmStateSubject;
    }

    @Override
    public void onDelete(Contact data) {
    }

    @Override
    public void onClick(Contact data) {
        // Called by the relative and friend adapters; the change-owner action is never offered for
        // these sections.
        showActionDialog(data, false);
    }

    @Override
    public void setContacts(List<Contact> contacts) {
        // Keeps the caller's list itself, not a copy, for the duplicate-number checks in the
        // dialogs.
        listContact = contacts;
        // A new contact list marks the end of a pull-to-refresh, so the spinner stops here.
        swipe_refresh_ly.setRefreshing(false);
        List<Contact> backupAdmins = new ArrayList<>();
        List<Contact> relatives = new ArrayList<>();
        List<Contact> friends = new ArrayList<>();
        // category: 1 admin, 2 backup admin, 3 relative, 4 friend
        for (Contact contact : contacts) {
            // Categories other than the four cases are skipped. If several contacts carry the
            // admin category, the last one wins the admin row.
            switch (contact.category) {
                case Contact.CATEGORY_ADMIN:
                    admin = contact;
                    adminViewHolder.bindData(contact);
                    // The admin label and row are only ever made visible here; with no admin
                    // contact their visibility is left unchanged.
                    admin_label_tv.setVisibility(View.VISIBLE);
                    admin_rl.setVisibility(View.VISIBLE);
                    admin_rl.setBackgroundResource(R.drawable.white_corner_10);
                    break;
                case Contact.CATEGORY_BACKUP_ADMIN:
                    backupAdmins.add(contact);
                    break;
                case Contact.CATEGORY_OTHERS:
                    relatives.add(contact);
                    break;
                case Contact.CATEGORY_FRIEND:
                    friends.add(contact);
                    break;
            }
        }
        // A section header is hidden when its list is empty; for example, with no friends
        // pb_friend becomes GONE while the empty friend list is still set on its adapter.
        if (backupAdmins.size() == 0) {
            pb_backup_admin.setVisibility(View.GONE);
        } else {
            pb_backup_admin.setVisibility(View.VISIBLE);
        }
        if (relatives.size() == 0) {
            pb_relative.setVisibility(View.GONE);
        } else {
            pb_relative.setVisibility(View.VISIBLE);
        }
        if (friends.size() == 0) {
            pb_friend.setVisibility(View.GONE);
        } else {
            pb_friend.setVisibility(View.VISIBLE);
        }
        backupAdminAdapter.setData(backupAdmins);
        relativeAdapter.setData(relatives);
        friendAdapter.setData(friends);
    }

    @Click(R.id.call)
    public void call() {
        // Passes the current terminal to CallManager, so setTerminal must have run before the call
        // button is used.
        CallManager.checkVideoPayState(terminal);
    }

    @Override
    public void onStart() {
        // The delegate is built lazily once per screen and registered again on every start.
        if (callViewDelegate == null)
            callViewDelegate = new CallViewDelegate(context);
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    public void onStop() {
        // Pairs with onStart, so CallManager holds this screen's delegate only while the screen is
        // started.
        CallManager.clearCallViewDelegate(callViewDelegate);
    }

    @Click(R.id.chat_btn)
    public void chat() {
        // The terminal is passed as a Serializable or Parcelable extra under the key "terminal",
        // the same key the avatar click uses for the profile screen.
        Intent intent = new Intent(context, SingleChatActivity_.class);
        intent.putExtra("terminal", terminal);
        context.startActivity(intent);
    }

    @Override
    public void onNetworkError(int what) {
        // Only OPERATION_LIST stops the refresh spinner; other codes leave it as is.
        if (what == PhoneBookActivity.OPERATION_LIST) {
            swipe_refresh_ly.setRefreshing(false);
        }
    }

    @Override
    public Observable<Object> onRefresh() {
        // Each call wraps the refresh layout in a new observable, so each subscriber gets its own
        // binding.
        return new SwipeRefreshObservable(swipe_refresh_ly);
    }

    @Override
    public void setSurplus(int surplus) {
        num_leave.setText(String.valueOf(surplus));
        // The add button is shown only when surplus is positive; for example, surplus 0 shows "0"
        // and hides it. setTerminal hides the button again, so setSurplus must run after
        // setTerminal for its choice to hold.
        pb_title.setRightButtonVisiable(surplus > 0);
    }

    @Override
    public void setTerminal(final Terminal terminal) {
        this.terminal = terminal;
        String defaultTitle = context.getString(R.string.pb_book_default);
        // Every header string is a format pattern filled with the terminal name.
        pb_title.setTitle(String.format(defaultTitle, terminal.name));
        icon_sdv.setImageURI(terminal.icon);
        // A gender of 1 picks the "him" wording; any other value picks the "her" wording.
        chat_btn.setText(terminal.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);
        String de_admin = context.getString(R.string.de_admin);
        admin_label_tv.setText(String.format(de_admin, terminal.name));
        String backup_admin = context.getString(R.string.backup_admin);
        pb_backup_admin.setText(String.format(backup_admin, terminal.name));
        String backup_relative = context.getString(R.string.backup_relative);
        pb_relative.setText(String.format(backup_relative, terminal.name));
        String backup_friend = context.getString(R.string.backup_friend);
        pb_friend.setText(String.format(backup_friend, terminal.name));
        String allow_others_care = context.getString(R.string.allow_others_care);
        allowStr = String.format(allow_others_care, terminal.name);
        String disallow_others_care = context.getString(R.string.disallow_others_care);
        disAllowStr = String.format(disallow_others_care, terminal.name);

        // The switch state is set before the new listener is attached, so showing the initial
        // state emits nothing to confirmStateSubject.
        if (terminal.confirmstate == 1) {
            allow_bind_switch.setChecked(true);
            pb_allow_otherscare.setText(allowStr);
        } else {
            allow_bind_switch.setChecked(false);
            pb_allow_otherscare.setText(disAllowStr);
        }
        /*only admin can update*/
        if (terminal.isowner == 1) {
            // For the owner, each toggle updates the label and emits the new state right away; the
            // request itself is left to the subscriber.
            allow_bind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pb_allow_otherscare.setText(isChecked ? allowStr : disAllowStr);
                    confirmStateSubject.onNext(isChecked);
                }
            });
        } else {
            // For a non-owner, each toggle is undone in the listener and a toast explains that
            // only the admin can change it.
            allow_bind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flips the switch back so a non-owner cannot change the displayed state, and
                    // nothing is emitted to confirmStateSubject.
                    allow_bind_switch.setChecked(!isChecked);
                    PromptUtil.toast(context, R.string.only_admin_can_update);
                }
            });
        }
        /*标题栏*/
        pb_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        pb_title.setRightButton(R.drawable.title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add stream carries no data; the Notification singleton only marks that the
                // add button was tapped.
                addSubject.onNext(Notification.INSTANCE);
            }
        });
        // Hidden until setSurplus reports that places are left.
        pb_title.setRightButtonVisiable(false);
        icon_sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the terminal's profile screen with the same "terminal"
                // extra.
                Intent intent = new Intent(context, PersonalInfoActivity_.class);
                intent.putExtra("terminal", terminal);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public Observable<Contact> onUpdate() {
        return updateSubject;
    }

    @Override
    public Observable<String[]> showUpdateDialog(final Contact contact) {
        // The observable is cold: each subscription inflates and shows a new edit dialog.
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            CustomDialog customDialog;
            // These fields belong to the anonymous class and hide the delegate's fields of the
            // same names, so onActivityResult never writes into the edit dialog.
            EditText relation_et, number_et;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {
                View view = View.inflate(context, R.layout.dialog_update_contact, null);
                relation_et = (EditText) view.findViewById(R.id.relation_et);
                number_et = (EditText) view.findViewById(R.id.number_et);
                relation_et.setText(contact.relation);
                // Puts the cursor at the end of the prefilled relation text.
                relation_et.setSelection(relation_et.length());


                number_et.setText(contact.phonenumber);

                customDialog = new CustomDialog.Builder(context)
                        .setTitle(contact.relation)
                        .setCustomView(view)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String relation = relation_et.getText().toString().trim();
                                String number = number_et.getText().toString().trim();
                                // Both fields must be non-empty after trimming. Unlike the add
                                // dialog, spaces and hyphens inside the number are kept.
                                if (!TextUtils.isEmpty(relation) && !TextUtils.isEmpty(number)) {
                                    for (Contact item : listContact) {
                                        // the edited contact itself does not count as a duplicate
                                        if (item != contact && item.phonenumber.equals(number)) {
                                            // On a duplicate the dialog is dismissed without
                                            // emitting, so the subscriber sees completion with no
                                            // value.
                                            Toast.makeText(context, "成员号码已存在!", Toast.LENGTH_SHORT).show();
                                            customDialog.dismiss();
                                            return;
                                        }
                                    }
                                    // The dialog is dismissed and the pair [relation, number] is
                                    // emitted only if the subscriber has not disposed.
                                    customDialog.dismiss();
                                    if (!e.isDisposed()) {
                                        e.onNext(new String[]{relation, number});
                                    }
                                } else {
                                    // This branch does not call dismiss, so it only shows a toast
                                    // asking for both fields.
                                    PromptUtil.toast(context, R.string.input_relation_and_number);
                                }
                            }
                        })
                        .build();
                // Every dismissal (cancel, duplicate or confirm) completes the stream, which lets
                // subscribers end their chain once the dialog closes.
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();
            }
        });
    }

    @Override
    public Observable<Contact> onDelete() {
        return deleteSubject;
    }

    @Override
    public Observable<Contact> showConfirmKickUserDialog(final Contact contact) {
        return Observable.create(new ObservableOnSubscribe<Contact>() {
            CustomDialog customDialog;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Contact> e) throws Exception {
                // Each subscription shows its own confirmation dialog for this contact.
                String displayName = TextUtils.isEmpty(contact.displayName) ? contact.phonenumber : contact.displayName;
                customDialog = new CustomDialog.Builder(context)
                        .setTitle(R.string.delete_contact)
                        .setText(String.format(context.getString(R.string.ensure_delete_contact), displayName))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When the subscriber has already disposed, the confirm tap
                                // neither emits nor dismisses the dialog.
                                if (!e.isDisposed()) {
                                    e.onNext(contact);
                                    customDialog.dismiss();
                                }
                            }
                        }).build();
                // Cancelling or confirming both end in completion, so a cancel shows up as an
                // empty stream.
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();
            }
        });

    }

    @Override
    public Observable<Contact> onChangeOwner() {
        return changeOwnerSubject;
    }

    @Override
    public Observable<Object> onAdd() {
        return addSubject;
    }

    @Override
    public Observable<String[]> showAddDialog() {
        // Cold as well: each subscription builds a new add dialog, and its views replace the
        // shared fields.
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            CustomDialog customDialog;
            CheckedTextView show_area_checked_tv, hide_area_checked_tv;

            @Override
            public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {
                View view = View.inflate(context, R.layout.dialog_add_contact, null);
                // These delegate fields are overwritten on each subscription so that
                // onActivityResult can fill the most recently opened add dialog.
                relation_et = (CustomEditText) view.findViewById(R.id.relation_et);
                number_et = (CustomEditText) view.findViewById(R.id.number_et);
                area_tv = (TextView) view.findViewById(R.id.area_tv);
                area_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                        // Request code 200 matches the area branch in onActivityResult.
                        intent.putExtra("show_no_area", "1");
                        context.startActivityForResult(intent, 200);
                    }
                });
                show_area_checked_tv = (CheckedTextView) view.findViewById(R.id.show_area_checked_tv);
                hide_area_checked_tv = (CheckedTextView) view.findViewById(R.id.hide_area_checked_tv);
                show_area_checked_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two checked views act as a radio pair. Choosing "show area" switches
                        // the number hint to mobile and shows the area picker, and choosing the
                        // other hides it.
                        if (!show_area_checked_tv.isChecked()) {
                            show_area_checked_tv.setChecked(true);
                            hide_area_checked_tv.setChecked(false);
                            number_et.setHintt(R.string.mobile_phone_number);
                            area_tv.setVisibility(View.VISIBLE);
                        }
                    }
                });
                hide_area_checked_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hide_area_checked_tv.isChecked()) {
                            hide_area_checked_tv.setChecked(true);
                            show_area_checked_tv.setChecked(false);
                            number_et.setHintt(R.string.num);
                            area_tv.setVisibility(View.GONE);
                        }
                    }
                });
                customDialog = new CustomDialog.Builder(context)
                        .setTitle(R.string.add_contact)
                        .setTopRightButton(R.drawable.phonebook_ondialogtitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request code 100 matches the contact-pick branch in
                                // onActivityResult. Without read-contacts permission only a toast
                                // is shown.
                                if (PermissionsUtil.checkReadContactsPermission(context, false)) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                                        context.startActivityForResult(intent, 100);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                } else {
                                    PromptUtil.toast(context, R.string.read_phone_book_failed);
                                }
                            }
                        })
                        .setCustomView(view).setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String relation = relation_et.getText().toString().trim();
                                // Spaces and hyphens are removed after trimming; for example, " 12
                                // 34-56 " becomes "123456".
                                String number = number_et.getText().toString().trim().replaceAll(" ", "").replaceAll("-", "");
                                if (!TextUtils.isEmpty(relation) && !TextUtils.isEmpty(number)) {
                                    String area = "";
                                    // An area prefix is used only when the area option is checked
                                    // and the area text differs from the literal compared below.
                                    if(show_area_checked_tv.isChecked()) {
                                        if(!area_tv.getText().toString().equals("无")) {
                                            // A leading plus becomes a "00" prefix, so "+86" turns
                                            // into "0086".
                                            area = area_tv.getText().toString().replace("+", "00");
                                        }
                                    }

                                    // The duplicate check compares the stored number with the area
                                    // and number joined; with area "0086" and number "123456" it
                                    // looks for "0086123456".
                                    for(Contact contact : listContact) {
                                        if(contact.phonenumber.equals(area + number)) {
                                            Toast.makeText(context, "成员号码已存在!", Toast.LENGTH_SHORT).show();
                                            customDialog.dismiss();
                                            return;
                                        }
                                    }

                                    customDialog.dismiss();
                                    if (!e.isDisposed()) {
                                        // Number and area are emitted as separate items, and area
                                        // is empty when no prefix applies.
                                        e.onNext(new String[]{relation, number, area});
                                    }
                                } else {
                                    // As in the edit dialog, this branch does not call dismiss; it
                                    // only shows a toast.
                                    PromptUtil.toast(context, R.string.input_relation_and_number);
                                }
                            }
                        }).build();
                // Completion on dismissal matches the other dialogs, so a cancel leaves the
                // subscriber with an empty stream.
                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                customDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the contact picker that was started with request code 100 from the add dialog.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String phoneNumber = null;
            Uri contactData = data.getData();
            // Looks up phone rows whose contact id is the id parsed from the picked contact URI.
            Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContentUris.parseId(contactData),
                    null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    // Only the first matching number is used, with its spaces removed.
                    phoneNumber = phone.getString(0).replaceAll(" ", "");
                }
                phone.close();
                if (phoneNumber != null) {
                    // Checked because these fields stay null until the add dialog has been shown.
                    if (number_et != null) {
                        number_et.setText(phoneNumber);
                    }
                    if (relation_et != null) {
                        // The relation field is filled with whatever ContactUtil.lookup returns
                        // for that number, and the cursor is moved to its end.
                        relation_et.setText(ContactUtil.lookup(context, phoneNumber));
                        relation_et.setSelection(relation_et.length());
                    }
                }
            }
        }
        // The area chooser reports success with result code 10001 and passes the chosen prefix in
        // the "number" extra.
        if (requestCode == 200 && resultCode == 10001 ) {
            if(area_tv != null) {
                area_tv.setText(data.getStringExtra("number"));
            }
        }
    }
}

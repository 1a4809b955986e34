package com.obdevex.kids.ui.phonebook;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

/**
 * The phone book screen: the watch's guardians and contacts by role, and the dialogs that add,
 * edit and delete them. Each on... stream emits what the user asked for; each show... dialog
 * emits what the user confirmed.
 */
public interface PhoneBookViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal);

    /**
     * Contacts by category (Contact.CATEGORY_...); surplus is how many more the watch can hold.
     */
    void setContacts(List<Contact> contacts);

    void setSurplus(int surplus);

    Observable<Object> onRefresh();

    Observable<Object> onAdd();

    /**
     * {relation, number, area}; area is "" or the area code with "00" for "+".
     */
    Observable<String[]> showAddDialog();

    Observable<Contact> onUpdate();

    /**
     * {relation, number}
     */
    Observable<String[]> showUpdateDialog(Contact contact);

    Observable<Contact> onDelete();

    Observable<Contact> showConfirmKickUserDialog(Contact contact);

    Observable<Contact> onChangeOwner();

    Observable<Boolean> onUpdateConfirmState();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

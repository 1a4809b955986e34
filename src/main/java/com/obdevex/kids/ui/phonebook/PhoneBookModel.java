package com.obdevex.kids.ui.phonebook;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;

import io.reactivex.Observable;

import java.util.List;

public interface PhoneBookModel extends Model {

    /**
     * The watch's contacts (querywhitelist) with its guardians (querywatcherlist) by role, and its
     * friends (queryfriend), whose friend id is the contact's phoneid.
     */
    Observable<List<Contact>> getContacts(Terminal terminal);

    Observable<BasicResult> add(Terminal terminal, String relation, String number);

    /**
     * A friend takes only the new relation (updatefriend).
     */
    Observable<BasicResult> update(Terminal terminal, Contact contact, String relation, String number);

    /**
     * A guardian is unbound from the watch (kickterminaluser); a friend leaves the watch's friends
     * (deletefriend); another contact is deleted.
     */
    Observable<BasicResult> delete(Terminal terminal, Contact contact);

    Observable<BasicResult> changeOwner(Terminal terminal, Contact contact);

    Observable<BasicResult> updateConfirmState(Terminal terminal, boolean allow);
}

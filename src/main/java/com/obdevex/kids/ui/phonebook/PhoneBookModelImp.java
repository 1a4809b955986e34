/*
 * Turns each phone-book action into one request through the application's NetworkClient socket
 * call, using a user id and key read once at construction. getContacts runs three queries together
 * and merges them in order: list entries, each tagged as a relative or, when its number equals a
 * guardian's user name, as admin or backup admin; then guardians with no list entry; then friends.
 * Every write method builds a params object and shares request(); update and delete choose their
 * params by the contact's category or guardian id. Server codes are checked only in getContacts,
 * where any non-zero code becomes an error; the write methods hand back the BasicResult for the
 * caller to check.
 */
package com.obdevex.kids.ui.phonebook;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.request.ChangeTerminalOwnerParams;
import com.obdevex.kids.network.request.DeleteFriendParams;
import com.obdevex.kids.network.request.DeleteWhiteListParams;
import com.obdevex.kids.network.request.KickTermimalUserParams;
import com.obdevex.kids.network.request.QueryFriendParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.request.QueryWhiteListParams;
import com.obdevex.kids.network.request.SaveWhiteListParams;
import com.obdevex.kids.network.request.UpdateConfirmStateParams;
import com.obdevex.kids.network.request.UpdateFriendParams;
import com.obdevex.kids.network.request.UpdateWhiteListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryFriendResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.network.response.QueryWhiteListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class PhoneBookModelImp extends SimpleModel implements PhoneBookModel {

    /**
     * Read once in the constructor and used by every request this bean builds.
     */
    private final String userid;
    private final String userkey;

    public PhoneBookModelImp() {
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
    }

    @Override
    public Observable<List<Contact>> getContacts(Terminal terminal) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // zip emits only after each of the three requests has returned one result, and an error
        // from any of them fails the whole load.
        return Observable.zip(networkClient.socketRequest(QueryWatcherListResult.class, new QueryWatcherListParams(userkey, terminal.terminalid)),
                networkClient.socketRequest(QueryWhiteListResult.class, new QueryWhiteListParams(userkey, terminal.terminalid)),
                networkClient.socketRequest(QueryFriendResult.class, new QueryFriendParams(userid, userkey, terminal.terminalid, terminal.imei)),
                new Function3<QueryWatcherListResult, QueryWhiteListResult, QueryFriendResult, List<Contact>>() {
                    @Override
                    public List<Contact> apply(@NonNull QueryWatcherListResult watchers, @NonNull QueryWhiteListResult whiteList,
                                               @NonNull QueryFriendResult friends) throws Exception {
                        // Any one non-zero code fails the load with that response's desc, even
                        // when the other two responses succeeded.
                        for (BasicResult result : new BasicResult[]{watchers, whiteList, friends}) {
                            if (result.code != 0) {
                                throw new NetworkException(result.desc);
                            }
                        }
                        List<Contact> contacts = toContacts(watchers.result, whiteList.result);
                        // A missing friends result or friends list simply adds no friend contacts.
                        if (friends.result != null && friends.result.friends != null) {
                            for (QueryFriendResult.Friend friend : friends.result.friends) {
                                Contact contact = new Contact();
                                // The friend id is stored as phoneid, which update and delete
                                // later send back as the friend's id.
                                contact.phoneid = friend.friendid;
                                contact.relation = friend.relation;
                                contact.phonenumber = friend.phonenumber;
                                contact.category = Contact.CATEGORY_FRIEND;
                                contacts.add(contact);
                            }
                        }
                        return contacts;
                    }
                })
                .compose(new ThreadTransformer<List<Contact>>());
    }

    /**
     * A guardian's number is in the watch's list too: that entry shows as the guardian (admin or
     * backup admin); the other entries are relatives.
     */
    private static List<Contact> toContacts(List<QueryWatcherListResult.Data> watchers, List<QueryWhiteListResult.Data> whiteList) {
        // A mutable copy, so each guardian can be removed once matched and the leftovers found
        // after the loop.
        List<QueryWatcherListResult.Data> guardians = new ArrayList<>();
        if (watchers != null) {
            guardians.addAll(watchers);
        }
        List<Contact> contacts = new ArrayList<>();
        if (whiteList != null) {
            for (QueryWhiteListResult.Data data : whiteList) {
                Contact contact = new Contact();
                contact.phoneid = data.phoneid;
                // data.phone is read without a null check, so every list entry must carry a phone.
                contact.relation = data.phone.phonename;
                contact.phonenumber = data.phone.phonenumber;
                contact.category = Contact.CATEGORY_OTHERS;
                // The first guardian whose user name equals the number claims this entry, and
                // removing it stops a second entry from claiming the same guardian. For example,
                // entries 111 and 222 with guardians 222 (owner) and 333 give a relative for 111
                // and the admin for 222, then 333 as a backup admin with no phoneid.
                for (Iterator<QueryWatcherListResult.Data> iterator = guardians.iterator(); iterator.hasNext(); ) {
                    QueryWatcherListResult.Data guardian = iterator.next();
                    if (contact.phonenumber.equals(guardian.username)) {
                        setGuardian(contact, guardian);
                        iterator.remove();
                        break;
                    }
                }
                contacts.add(contact);
            }
        }
        // a guardian whose number is not in the list
        for (QueryWatcherListResult.Data guardian : guardians) {
            // Without a list entry there is no phoneid; the user name fills both relation and
            // number, and delete still reaches this contact through careuserid.
            Contact contact = new Contact();
            contact.relation = guardian.username;
            contact.phonenumber = guardian.username;
            setGuardian(contact, guardian);
            contacts.add(contact);
        }
        return contacts;
    }

    private static void setGuardian(Contact contact, QueryWatcherListResult.Data guardian) {
        contact.username = guardian.username;
        contact.careuserid = guardian.careuserid;
        contact.careuserkey = guardian.careuserkey;
        // isowner 1 marks the admin; any other value gives backup admin.
        contact.category = guardian.isowner == 1 ? Contact.CATEGORY_ADMIN : Contact.CATEGORY_BACKUP_ADMIN;
    }

    @Override
    public Observable<BasicResult> add(Terminal terminal, String relation, String number) {
        return request(new SaveWhiteListParams(userkey, userid, terminal.terminalid, number, relation));
    }

    @Override
    public Observable<BasicResult> update(Terminal terminal, Contact contact, String relation, String number) {
        if (contact.category == Contact.CATEGORY_FRIEND) {
            // For a friend the number argument is not sent; phoneid goes as the friend id.
            return request(new UpdateFriendParams(userid, userkey, terminal.terminalid, terminal.imei, contact.phoneid, relation));
        }
        return request(new UpdateWhiteListParams(userkey, userid, terminal.terminalid, number, relation, contact.phoneid));
    }

    @Override
    public Observable<BasicResult> delete(Terminal terminal, Contact contact) {
        // careuserid is checked first, so a guardian matched to a list entry is unbound as a user
        // rather than removed from the list, even though it has a phoneid.
        if (contact.careuserid != null) {
            return request(new KickTermimalUserParams(contact.username, userkey, userid, terminal.terminalid, contact.careuserid, contact.careuserkey));
        }
        if (contact.category == Contact.CATEGORY_FRIEND) {
            return request(new DeleteFriendParams(userid, userkey, terminal.terminalid, terminal.imei, contact.phoneid));
        }
        return request(new DeleteWhiteListParams(userkey, userid, terminal.terminalid, contact.phoneid));
    }

    @Override
    public Observable<BasicResult> changeOwner(Terminal terminal, Contact contact) {
        return request(new ChangeTerminalOwnerParams(userkey, userid, terminal.terminalid, terminal.imei, contact.username, contact.careuserid, contact.careuserkey));
    }

    @Override
    public Observable<BasicResult> updateConfirmState(Terminal terminal, boolean allow) {
        return request(new UpdateConfirmStateParams(userkey, userid, terminal.terminalid, allow ? 1 : 0));
    }

    /**
     * Shared by every write method; the result code is left for the caller, and
     * PhoneBookActivity.change() checks it.
     */
    private static Observable<BasicResult> request(Object params) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>());
    }
}

/*
 * Builds the chat timeline for one terminal and carries out the chat screen's actions. Each int[]
 * passed to onNewMessage goes through subject into getData's flatMap, which runs query. query
 * reads the flagged record kinds for this user and terminal from the local database, fills in
 * display details on chat messages, sorts everything by parsed timestamp and emits the list on the
 * Android main thread. The first emitted result clears queryAll, so every later refresh passes
 * false to DbManager. The other methods send socket requests (remote camera, praise, phone
 * authorization) that report true only for result code 0, or delete stored records.
 */
package com.obdevex.kids.ui.singlechat;

import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.AuthPhoneParams;
import com.obdevex.kids.network.request.GetChatImageMsgParams;
import com.obdevex.kids.network.request.GetTerminalAskData;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.request.SetAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class SingleChatModelImp extends SimpleModel implements SingleChatModel {

    /**
     * Carries refresh requests from onNewMessage to getData subscribers. A PublishSubject delivers
     * only values pushed after a subscription exists, so onNewMessage calls made before getData is
     * subscribed produce no query.
     */
    PublishSubject<int[]> subject = PublishSubject.create();

    /**
     * Passed to every DbManager query in query(). It is true until the first non-disposed result
     * is emitted and false for every later refresh of this instance; clear() ignores it and always
     * passes true.
     */
    boolean queryAll = true;
    private final String userid;
    private final String userkey;
    private final String apiUsername;
    /**
     * Shared by every parseDate call, so all record time strings are expected in this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * All three values are read once into final fields, so this instance keeps the user it was
     * built with; UserDefault is keyed by the userid read just above.
     */
    public SingleChatModelImp() {
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        UserDefault userDefault = new UserDefault(userid);
        apiUsername = userDefault.getApiUsername();
    }

    @Override
    public void onNewMessage(int[] type) {
        // 0:IsChager;
        // 1:IsLowbat;
        // 2:SosMsg;
        // 3:IsDetached;
        // 4:PushFencing;
        // 5:AuthPass;
        // 6:AuthPhone;
        // 7:OwnerChange;
        // 9:ChatMessage;
        if (type == null) {
            // Null means refresh every kind: ten ones make indexes 0 through 9 nonzero, and query
            // reads all of them except index 8.
            type = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        }
        // Each value pushed here makes every current getData subscriber run a new query.
        subject.onNext(type);
    }

    @Override
    public Observable<List<? extends Object>> getData(final Terminal terminal) {
        // Each int[] starts a fresh query for the same terminal, and flatMap merges the resulting
        // lists into one stream. That stream never completes on its own, because subject is never
        // completed in this class.
        return subject.flatMap(new Function<int[], ObservableSource<List<? extends Object>>>() {
            @Override
            public ObservableSource<List<? extends Object>> apply(@NonNull int[] type) throws Exception {
                return query(terminal, type);
            }
        });
    }

    /**
     * type needs at least ten entries because index 9 is read; a shorter array throws
     * ArrayIndexOutOfBoundsException inside subscribe. A zero entry skips that record kind. No
     * subscribeOn is applied, so the database reads and the sort run on the subscribing thread,
     * and only delivery moves to other threads.
     */
    private ObservableSource<List<? extends Object>> query(final Terminal terminal, final int[] type) {
        return Observable.create(new ObservableOnSubscribe<List<? extends Object>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<? extends Object>> e) throws Exception {
                DaoSession session = MyApplication.getInstance().getDefaultSession();
                ArrayList<Object> objects = new ArrayList<>();
                if (type[0] != 0) {
                    List<IsChager> chagers = DbManager.queryIsChager(session.getIsChagerDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(chagers);
                }
                if (type[1] != 0) {
                    List<IsLowbat> isLowbats = DbManager.queryIsLowbat(session.getIsLowbatDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(isLowbats);
                }
                if (type[2] != 0) {
                    List<SosMsg> sosMsgs = DbManager.querySosMsg(session.getSosMsgDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(sosMsgs);
                }
                if (type[3] != 0) {
                    List<IsDetached> isDetacheds = DbManager.queryIsDetached(session.getIsDetachedDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(isDetacheds);
                }
                if (type[4] != 0) {
                    List<PushFencing> pushFencings = DbManager.queryPushFencing(session.getPushFencingDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(pushFencings);
                }
                if (type[5] != 0) {
                    List<AuthPass> authPasses = DbManager.queryAuthPass(session.getAuthPassDao(), userid, terminal.terminalid, queryAll);
                    for (AuthPass authPass : authPasses) {
                        // Only pass records whose ispass is true are shown; the others stay in the
                        // database and are just left out of the list.
                        if (authPass.getIspass()) objects.add(authPass);
                    }
                }
                if (type[6] != 0) {
                    List<AuthPhone> authPhones = DbManager.queryAuthPhone(session.getAuthPhoneDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(authPhones);
                }
                if (type[7] != 0) {
                    List<OwnerChange> ownerChanges = DbManager.queryOwnerChange(session.getOwnerChangeDao(), userid, terminal.terminalid, queryAll);
                    objects.addAll(ownerChanges);
                }
                if (type[9] != 0) {
                    List<ChatMessage> messages = DbManager.queryChatMessage(session.getChatMessageDao(), userid, terminal.terminalid, queryAll);
                    // 标记左右两边显示，加载内容
                    process(terminal, messages);
                    objects.addAll(messages);
                }
                // 排序
                Collections.sort(objects, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        long time1 = getTime(o1);
                        long time2 = getTime(o2);
                        // Compares the values directly rather than subtracting, so large
                        // millisecond differences cannot overflow an int result.
                        return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
                    }
                });
                // If the subscriber has already disposed, nothing is emitted and queryAll keeps
                // its value, so the next query still loads with the same flag.
                if (!e.isDisposed()) {
                    queryAll = false;
                    e.onNext(objects);
                    e.onComplete();
                }
            }
        }).observeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns epoch milliseconds. For every listed kind the parsed Date is cached in the entity's
     * date field, so a record is parsed at most once across comparisons and later queries that
     * reuse the same object. Objects of any other class get the current clock time on each call.
     */
    private long getTime(Object o) {
        long time;
        if (o instanceof ChatMessage) {
            ChatMessage temp = (ChatMessage) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof SosMsg) {
            SosMsg temp = (SosMsg) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof IsLowbat) {
            IsLowbat temp = (IsLowbat) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof IsChager) {
            IsChager temp = (IsChager) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof IsDetached) {
            IsDetached temp = (IsDetached) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof PushFencing) {
            PushFencing temp = (PushFencing) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof AuthPass) {
            AuthPass temp = (AuthPass) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof AuthPhone) {
            AuthPhone temp = (AuthPhone) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else if (o instanceof OwnerChange) {
            OwnerChange temp = (OwnerChange) o;
            if (temp.date == null) {
                temp.date = parseDate(temp.getTime());
            }
            time = temp.date.getTime();
        } else {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * On a ParseException it prints the stack trace and returns the current time. The malformed
     * record then sorts as if it had just arrived, and getTime caches that fallback in the
     * record's date field.
     */
    private Date parseDate(String time) {
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * A message whose from equals the terminal id goes on the left and takes the terminal's name
     * and icon. Every other message goes on the right and takes the relation and icon from the
     * group-info entry that Controller.findByOpenId finds for this userid.
     */
    private void process(Terminal terminal, List<ChatMessage> messages) {
        QueryGroupInfoResult.Data info = Controller.findByOpenId(terminal.groupInfos, userid);
        for (ChatMessage message : messages) {
            if (message.getFrom().equals(terminal.terminalid)) {
                message.isLeft = true;
                message.name = terminal.name;
                message.icon = terminal.icon;
            } else {
                message.isLeft = false;
                message.name = info.relation;
                message.icon = Controller.getUserIcon(info);
            }
            // Status 0 messages are handed to LoadChatResource.loadSingleResource each time query
            // processes them.
            if (message.getStatus() == 0) {
                LoadChatResource.loadSingleResource(message, userkey, userid);
            }
        }
    }

    /**
     * Sends one GetChatImageMsgParams request for the given terminal and maps the reply to true
     * only when its code is 0.
     */
    @Override
    public Observable<Boolean> remoteCamera(String terminalid) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, new GetChatImageMsgParams(userkey, userid, terminalid, apiUsername))
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult basicResult) throws Exception {
                        return basicResult.code != 0 ? false : true;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }

    /**
     * Hands the message to SendChatResource with this user's key and id; nothing is returned, so
     * any outcome has to come from there.
     */
    @Override
    public void send(ChatMessage message) {
        SendChatResource.sendMessage(message, userkey, userid);
    }

    /**
     * Runs two requests in sequence. It first fetches the terminal's ask data (the last argument
     * is 1); if code is 0 and currentnum is below totalnum, it sends the count plus one with the
     * returned reward. For example, currentnum 3 and totalnum 5 sends 4, while 5 of 5 sends
     * nothing.
     */
    @Override
    public Observable<Boolean> addPraise(final String terminalid) {
        final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(TerminalAskDataResult.class, new GetTerminalAskData(userid, userkey, terminalid, 1))
                .flatMap(new Function<TerminalAskDataResult, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull TerminalAskDataResult terminalAskDataResult) throws Exception {
                        if (terminalAskDataResult.code == 0 && terminalAskDataResult.result.currentnum < terminalAskDataResult.result.totalnum) {
                            SetAiZhiShiBlackboardDataParam param = new SetAiZhiShiBlackboardDataParam(userid, userkey, terminalid, 1, terminalAskDataResult.result.currentnum + 1, terminalAskDataResult.result.reward);
                            return networkClient.socketRequest(BasicResult.class, param);
                        }
                        // When no update is sent, a default-constructed BasicResult goes
                        // downstream, and its code decides the boolean returned to the caller.
                        return Observable.just(new BasicResult());
                    }
                })
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult basicResult) throws Exception {
                        return basicResult.code != 0 ? false : true;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }

    /**
     * Deletes every stored record of every kind for this user and terminal, including KickUser
     * rows that query never shows. Each kind is deleted in its own transaction, and kinds with no
     * rows are skipped.
     */
    @Override
    public void clear(String terminalid) {
        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();
        List<IsChager> isChagers = DbManager.queryIsChager(daoSession.getIsChagerDao(), userid, terminalid, true);
        if (isChagers.size() != 0) daoSession.getIsChagerDao().deleteInTx(isChagers);
        List<IsLowbat> isLowbats = DbManager.queryIsLowbat(daoSession.getIsLowbatDao(), userid, terminalid, true);
        if (isLowbats.size() != 0) daoSession.getIsLowbatDao().deleteInTx(isLowbats);
        List<SosMsg> sosMsgs = DbManager.querySosMsg(daoSession.getSosMsgDao(), userid, terminalid, true);
        if (sosMsgs.size() != 0) daoSession.getSosMsgDao().deleteInTx(sosMsgs);
        List<IsDetached> isDetacheds = DbManager.queryIsDetached(daoSession.getIsDetachedDao(), userid, terminalid, true);
        if (isDetacheds.size() != 0) daoSession.getIsDetachedDao().deleteInTx(isDetacheds);
        List<PushFencing> pushFencings = DbManager.queryPushFencing(daoSession.getPushFencingDao(), userid, terminalid, true);
        if (pushFencings.size() != 0) daoSession.getPushFencingDao().deleteInTx(pushFencings);
        List<AuthPass> authPasses = DbManager.queryAuthPass(daoSession.getAuthPassDao(), userid, terminalid, true);
        if (authPasses.size() != 0) daoSession.getAuthPassDao().deleteInTx(authPasses);
        List<AuthPhone> authPhones = DbManager.queryAuthPhone(daoSession.getAuthPhoneDao(), userid, terminalid, true);
        if (authPhones.size() != 0) daoSession.getAuthPhoneDao().deleteInTx(authPhones);
        List<OwnerChange> ownerChanges = DbManager.queryOwnerChange(daoSession.getOwnerChangeDao(), userid, terminalid, true);
        if (ownerChanges.size() != 0) daoSession.getOwnerChangeDao().deleteInTx(ownerChanges);
        List<KickUser> kickUsers = DbManager.queryKickUser(daoSession.getKickUserDao(), userid, terminalid, true);
        if (kickUsers.size() != 0) daoSession.getKickUserDao().deleteInTx(kickUsers);
        List<ChatMessage> messages = DbManager.queryChatMessage(daoSession.getChatMessageDao(), userid, terminalid, true);
        if (messages.size() != 0) {
            for (ChatMessage message : messages) {
                // status 2: content holds a local file path
                if (message.getStatus() == 2) {
                    File file = new File(message.getContent());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // The files are removed before the rows, because the rows hold the paths needed to
            // find those files.
            daoSession.getChatMessageDao().deleteInTx(messages);
        }
    }

    /**
     * Sends the approve or reject decision as 1 or 0 together with the record's phone, imei and
     * logid. The local update happens inside map, so the record is marked processed only after the
     * server returns code 0; any other code leaves it untouched and returns false.
     */
    @Override
    public Observable<Boolean> onAuthPhone(final AuthPhone authPhone, final boolean isPass, final Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, new AuthPhoneParams(
                userkey, userid, authPhone.getPhone(), authPhone.getImei(), isPass ? 1 : 0, authPhone.getLogid()))
                .map(new Function<BasicResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull BasicResult basicResult) throws Exception {
                        Boolean success = true;
                        AuthPhoneDao authPhoneDao = MyApplication.getInstance().getDefaultSession().getAuthPhoneDao();
                        if (basicResult.code != 0) {
                            success = false;
                        } else {
                            authPhone.setIsProcessed(true);
                            authPhone.setIsauth(isPass);
                            authPhoneDao.update(authPhone);
                            // Only an approval triggers the background refresh of the terminal's
                            // guardians and group info.
                            if (isPass) refreshGuardians(terminal);
                        }
                        return success;
                    }
                })
                .compose(new ThreadTransformer<Boolean>());
    }

    /**
     * Runs two blocking requests on a new plain thread. Only when both replies are non-null with
     * code 0 does it overwrite guardians and groupInfos on the same Terminal object and post that
     * object on RxBus; otherwise it does nothing and reports nothing.
     */
    private void refreshGuardians(final Terminal terminal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                QueryWatcherListResult watcherListResult = networkClient.socketBlockingRequest(QueryWatcherListResult.class, new QueryWatcherListParams(userkey, terminal.terminalid));
                QueryGroupInfoResult infoResult = networkClient.socketBlockingRequestNew(QueryGroupInfoResult.class, new QueryGroupInfoParams(userkey, terminal.terminalid));
                if (watcherListResult != null && watcherListResult.code == 0 && infoResult != null && infoResult.code == 0) {
                    terminal.guardians = watcherListResult.result;
                    terminal.groupInfos = infoResult.result;
                    RxBus.getInstance().post(terminal);
                }
            }
        }).start();
    }

    /**
     * Removes one record by picking the DAO from its runtime class; objects of any class not
     * listed here, such as KickUser, are ignored without error.
     */
    @Override
    public void delete(Object item) {
        DaoSession defaultSession = MyApplication.getInstance().getDefaultSession();
        if (item instanceof ChatMessage) {
            defaultSession.getChatMessageDao().delete((ChatMessage) item);
        } else if (item instanceof SosMsg) {
            defaultSession.getSosMsgDao().delete((SosMsg) item);
        } else if (item instanceof IsLowbat) {
            defaultSession.getIsLowbatDao().delete((IsLowbat) item);
        } else if (item instanceof IsChager) {
            defaultSession.getIsChagerDao().delete((IsChager) item);
        } else if (item instanceof IsDetached) {
            defaultSession.getIsDetachedDao().delete((IsDetached) item);
        } else if (item instanceof PushFencing) {
            defaultSession.getPushFencingDao().delete((PushFencing) item);
        } else if (item instanceof AuthPass) {
            defaultSession.getAuthPassDao().delete((AuthPass) item);
        } else if (item instanceof AuthPhone) {
            defaultSession.getAuthPhoneDao().delete((AuthPhone) item);
        } else if (item instanceof OwnerChange) {
            defaultSession.getOwnerChangeDao().delete((OwnerChange) item);
        }
    }

}

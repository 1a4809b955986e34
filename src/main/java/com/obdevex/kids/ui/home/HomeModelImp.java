/*
 * Keeps the watch list in a BehaviorSubject and relays location, step and weather updates from
 * CoreService through PublishSubjects. It binds to CoreService right after injection and talks to
 * it by Messenger. Every outgoing message carries replyTo, and replies reach handleMessage through
 * the StaticHandler wrapping this object. Binding is asynchronous, so sends made before the
 * connection are dropped, and onServiceConnected resends the current list and selected watch.
 * onDestroy sends the unregister message, then unbinds.
 */
package com.obdevex.kids.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.network.request.AuthPhoneParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Loads the watch list (LoadTerminalList, which logs in again when needed) and talks to the bound
 * CoreService: the list goes to it for the push timer, the selected watch for its location, steps
 * and weather, which come back as messages 1006-1008.
 */
@EBean
public class HomeModelImp extends SimpleModel implements HomeModel, IHandler, ServiceConnection {
    @RootContext
    Context context;

    /**
     * Holds the last list, so new subscribers get it at once and the getValue readers below can
     * use it. It is null until the first load succeeds.
     */
    private final BehaviorSubject<List<Terminal>> terminals = BehaviorSubject.create();
    /**
     * These subjects replay nothing: subscribers see only updates that arrive after they
     * subscribe.
     */
    private final PublishSubject<LocationResult.Data> location = PublishSubject.create();
    private final PublishSubject<QueryStepDayListResult.Data> stepCount = PublishSubject.create();
    private final PublishSubject<Weather> weather = PublishSubject.create();
    private final Messenger replyTo = new Messenger(new StaticHandler(this));
    /**
     * This is non-null only while bound, and send checks it before every message.
     */
    private Messenger service;
    /**
     * Remembered so that a later connection can send it again.
     */
    private Terminal currentTerminal;

    @AfterInject
    void afterInject() {
        // BIND_AUTO_CREATE creates the service if needed. The Messenger becomes usable only in
        // onServiceConnected.
        context.bindService(new Intent(context, CoreService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public Observable<List<Terminal>> getTerminals() {
        return terminals;
    }

    @Override
    public void refreshList() {
        // Each call starts a new load. A successful list is both published to subscribers and
        // passed to the service.
        Observable.create(new LoadTerminalList()).compose(new ThreadTransformer<List<Terminal>>())
                .subscribe(new Consumer<List<Terminal>>() {
                    @Override
                    public void accept(@NonNull List<Terminal> list) throws Exception {
                        terminals.onNext(list);
                        sendTerminalList();
                    }
                });
    }

    @Override
    public Terminal getTerminal(String terminalid) {
        // Does a linear search by id. It returns null when no list has loaded yet or no watch
        // matches.
        List<Terminal> list = terminals.getValue();
        if (list != null) {
            for (Terminal terminal : list) {
                if (terminal.terminalid.equals(terminalid)) {
                    return terminal;
                }
            }
        }
        return null;
    }

    @Override
    public int checkUnreadMsgCount() {
        // Adds single and group unread counts for every watch. For example, watches with 3+1 and
        // 0+2 unread give 6. The result is 0 before the first list arrives.
        int count = 0;
        List<Terminal> list = terminals.getValue();
        if (list != null) {
            for (Terminal terminal : list) {
                count += DbManager.querySingleUnReadMessageCount(terminal.terminalid)
                        + DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
            }
        }
        return count;
    }

    /**
     * Like the chat screen's: the notice is marked processed once the server accepts the answer;
     * an approved phone adds a guardian, so the list is reloaded.
     */
    @Override
    public void authPhone(final AuthPhone authPhone, final boolean isPass, Terminal terminal) {
        AppDefault appDefault = new AppDefault();
        MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, new AuthPhoneParams(
                appDefault.getUserkey(), appDefault.getUserid(), authPhone.getPhone(), authPhone.getImei(), isPass ? 1 : 0, authPhone.getLogid()))
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult basicResult) throws Exception {
                        // Only a code 0 reply changes the stored notice; any other reply leaves it
                        // as it was.
                        if (basicResult.code == 0) {
                            authPhone.setIsProcessed(true);
                            authPhone.setIsauth(isPass);
                            MyApplication.getInstance().getDefaultSession().getAuthPhoneDao().update(authPhone);
                            if (isPass) {
                                refreshList();
                            }
                        }
                    }
                });
    }

    @Override
    public void setCurrentTerminal(Terminal terminal) {
        currentTerminal = terminal;
        // Sent now if bound; otherwise onServiceConnected sends it later.
        sendCurrentTerminal();
    }

    @Override
    public Observable<LocationResult.Data> onLocationChange() {
        return location;
    }

    @Override
    public Observable<QueryStepDayListResult.Data> onStepCountChange() {
        return stepCount;
    }

    @Override
    public Observable<Weather> onWeatherChange() {
        return weather;
    }

    @Override
    public void onDestroy() {
        // The unregister message goes out while service is still set. Clearing it afterwards makes
        // every later send a no-op.
        send(CoreService.MSG_UN_REGISTER_LISTENER, null);
        context.unbindService(this);
        service = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each callback carries one Parcelable under PARAM_1; other message codes are ignored.
        switch (msg.what) {
            case CoreService.MSG_LOCATION_CALL_BACK:
                location.onNext((LocationResult.Data) msg.getData().getParcelable(CoreService.PARAM_1));
                break;
            case CoreService.MSG_PEDOMETER_CALL_BACK:
                stepCount.onNext((QueryStepDayListResult.Data) msg.getData().getParcelable(CoreService.PARAM_1));
                break;
            case CoreService.MSG_WEATHER_CALL_BACK:
                weather.onNext((Weather) msg.getData().getParcelable(CoreService.PARAM_1));
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        // Both are resent because anything sent before the connection was dropped by send.
        sendTerminalList();
        sendCurrentTerminal();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is cleared here; a reconnection comes back through
        // onServiceConnected.
        service = null;
    }

    private void sendTerminalList() {
        List<Terminal> list = terminals.getValue();
        if (list != null) {
            Bundle bundle = new Bundle();
            // The list is copied into an array so it fits a Parcelable-array entry in the Bundle.
            bundle.putParcelableArray(CoreService.PARAM_1, list.toArray(new Terminal[list.size()]));
            send(CoreService.MSG_WHAT_TERMINAL_LIST, bundle);
        }
    }

    private void sendCurrentTerminal() {
        if (currentTerminal != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CoreService.PARAM_1, currentTerminal);
            send(CoreService.MSG_SET_SELECTED_TERMINAL, bundle);
        }
    }

    /**
     * Does nothing until the service is bound; onServiceConnected sends what is known by then.
     */
    private void send(int what, Bundle data) {
        if (service != null) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = replyTo;
            if (data != null) {
                msg.setData(data);
            }
            // Failures such as a dead remote are only printed, and the message is lost.
            try {
                service.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Builds the socket requests for each watch command. Every request carries the watch's terminal id
 * and the user's key and id, read once at construction. The single-step commands share send, which
 * adds ThreadTransformer to a BasicResult request. Checking the bill takes two requests in a row.
 * The check is sent first, and only if it succeeds are the answers fetched and saved as the
 * watch's bill log.
 */
package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetCheckBillParams;
import com.obdevex.kids.network.request.ResetParams;
import com.obdevex.kids.network.request.ResetWatchParams;
import com.obdevex.kids.network.request.SearchParams;
import com.obdevex.kids.network.request.SendCheckBillParams;
import com.obdevex.kids.network.request.SetLocModeParams;
import com.obdevex.kids.network.request.SetWatchTimeParams;
import com.obdevex.kids.network.request.SetWatchVolumeParams;
import com.obdevex.kids.network.request.ShutDownParams;
import com.obdevex.kids.network.response.AllBillResult;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.EBean;

@EBean
public class ToolModelImp extends SimpleModel implements ToolModel {
    private final String userkey;
    private final String userid;
    private final String apiUsername;

    public ToolModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
        // The API user name is looked up by user id and used only by the bill check.
        apiUsername = new UserDefault(userid).getApiUsername();
    }

    private ObservableSource<BasicResult> send(Object params) {
        // Every reply is parsed as a BasicResult, whose code ToolActivity checks.
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<BasicResult> setLocMode(Terminal terminal, String workmode) {
        return send(new SetLocModeParams(userkey, userid, terminal.terminalid, workmode));
    }

    @Override
    public ObservableSource<BasicResult> setVolume(Terminal terminal, int ring, int call) {
        // Ring and call volumes are passed as given; the dialog supplies values from 1 to 10.
        return send(new SetWatchVolumeParams(userkey, userid, terminal.terminalid, ring, call));
    }

    @Override
    public ObservableSource<BasicResult> setTime(Terminal terminal) {
        // The phone's clock, in the date-time form the code sends elsewhere (yyyyMMddHHmmss).
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        return send(new SetWatchTimeParams(userkey, userid, terminal.terminalid, datetime));
    }

    @Override
    public ObservableSource<BasicResult> shutDown(Terminal terminal) {
        return send(new ShutDownParams(userkey, userid, terminal.terminalid));
    }

    @Override
    public ObservableSource<BasicResult> reset(Terminal terminal) {
        return send(new ResetWatchParams(userkey, userid, terminal.terminalid));
    }

    @Override
    public ObservableSource<BasicResult> restart(Terminal terminal) {
        // restart sends ResetParams, while reset above sends ResetWatchParams.
        return send(new ResetParams(userkey, userid, terminal.terminalid));
    }

    @Override
    public ObservableSource<BasicResult> search(Terminal terminal) {
        return send(new SearchParams(userkey, userid, terminal.terminalid));
    }

    @Override
    public ObservableSource<BasicResult> checkBill(final Terminal terminal) {
        // The client is fetched once so both steps of the chain use the same one.
        final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(BasicResult.class, new SendCheckBillParams(userkey, userid, terminal.terminalid, apiUsername, 0))
                .flatMap(new Function<BasicResult, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull BasicResult sent) throws Exception {
                        // A failed check is passed through as it is and no fetch is made. Its code
                        // then reaches onServerError.
                        if (sent.code != 0) {
                            return Observable.just(sent);
                        }
                        // The fetch's reply becomes the chain's result. So success here means the
                        // answers were fetched with code 0, not only that the check was sent.
                        return networkClient.socketRequest(AllBillResult.class, new GetCheckBillParams(userkey, userid, terminal.terminalid))
                                .doOnNext(new Consumer<AllBillResult>() {
                                    @Override
                                    public void accept(@NonNull AllBillResult bills) throws Exception {
                                        StringBuilder log = new StringBuilder();
                                        // With a nonzero code, no result or no sms list, the old
                                        // log is kept. With code 0 and an empty sms list, the log
                                        // is replaced by an empty string.
                                        if (bills.code == 0 && bills.result != null && bills.result.sms != null) {
                                            for (AllBillResult.Sms sms : bills.result.sms) {
                                                // Joins the bodies with newlines and no trailing
                                                // one. For example, bodies "A" and "B" give "A\nB".
                                                log.append(log.length() > 0 ? "\n" : "").append(sms.smsbody);
                                            }
                                            // Written before the result goes downstream, so
                                            // showBillLog in commandSuccess reads the new log.
                                            new TerminalDefault(terminal.terminalid).setCheckBillLog(log.toString());
                                        }
                                    }
                                })
                                .cast(BasicResult.class);
                    }
                })
                .compose(new ThreadTransformer<BasicResult>());
    }
}

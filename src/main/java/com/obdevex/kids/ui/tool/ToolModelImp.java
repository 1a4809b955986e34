package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.ResetWatchParams;
import com.obdevex.kids.network.request.SetLocModeParams;
import com.obdevex.kids.network.request.SetWatchTimeParams;
import com.obdevex.kids.network.request.SetWatchVolumeParams;
import com.obdevex.kids.network.request.ShutDownParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.ObservableSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.EBean;

@EBean
public class ToolModelImp extends SimpleModel implements ToolModel {
    private final String userkey;
    private final String userid;

    public ToolModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
    }

    private ObservableSource<BasicResult> send(Object params) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<BasicResult> setLocMode(Terminal terminal, String workmode) {
        return send(new SetLocModeParams(userkey, userid, terminal.terminalid, workmode));
    }

    @Override
    public ObservableSource<BasicResult> setVolume(Terminal terminal, int ring, int call) {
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
}

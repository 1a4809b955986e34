/*
 * Sends a push client id and its state to the server on a background thread and stores whether the
 * server accepted it in the application's server_ok flag. start queues the instance on one static
 * single-thread executor, so requests from all instances run one at a time in submission order.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.UpdatePushNotificationParams;
import com.obdevex.kids.network.response.BasicResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdatePushClientId implements Runnable {

    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private int state;
    private String clientId;
    private String userid;
    private String userkey;

    public UpdatePushClientId(String userid, String userkey, String clientId, int state) {
        this.userid = userid;
        this.userkey = userkey;
        this.clientId = clientId;
        this.state = state;
    }

    public void start() {
        executorService.execute(this);
    }

    @Override
    public void run() {
        MyApplication application = MyApplication.getInstance();
        NetworkClient networkClient = application.getNetworkClient();
        BasicResult result = networkClient.socketBlockingRequest(BasicResult.class,
                new UpdatePushNotificationParams(userkey, userid, clientId, state));
        // server_ok becomes false on no reply or a nonzero code, replacing any earlier value; it
        // is written from the executor thread.
        application.server_ok = result != null && result.code == 0;
    }
}

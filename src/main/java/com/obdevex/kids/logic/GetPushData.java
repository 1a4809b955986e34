/*
 * Polls the push-notification summary for the current user. For each terminal it pulls new single
 * and group chat messages on the calling thread and reports the counts to PushManager. The
 * credentials are read once in the constructor, so an instance keeps the login it was created
 * with.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetPushNotificationParams;
import com.obdevex.kids.network.response.GetPushNotificationResult;
import com.obdevex.kids.utils.AppDefault;

public class GetPushData implements Runnable {

    private final String userid;
    private final String userkey;

    public GetPushData() {
        AppDefault appDefault = new AppDefault();
        this.userid = appDefault.getUserid();
        this.userkey = appDefault.getUserkey();
    }

    @Override
    public void run() {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        GetPushNotificationParams getPushNotificationParams = new GetPushNotificationParams(userkey, userid);
        GetPushNotificationResult getPushNotificationResult = networkClient.socketBlockingRequest(GetPushNotificationResult.class, getPushNotificationParams);
        if (getPushNotificationResult != null && getPushNotificationResult.code == 0) {
            for (GetPushNotificationResult.MessageCount messageCount : getPushNotificationResult.result.terminallist) {

                // Single chat messages are fetched only when at least one of the four counters is
                // non-zero.
                if (messageCount.imgcount != 0 || messageCount.chatcount != 0 || messageCount.terminalcount != 0 || messageCount.usercount != 0) {
                    //checkout single chat message
                    GetSingleChatMessage getSingleChatMessage = new GetSingleChatMessage(userkey, userid, messageCount.terminalid);
                    getSingleChatMessage.run();

                    int count = 0;
                    // The per-category counts are added up. For example, {2, 0, 1} gives 3, and
                    // PushManager is told only when the total is non-zero.
                    int[] counts = getSingleChatMessage.counts;
                    for (int j = 0; j < counts.length; j++) {
                        count += counts[j];
                    }
                    if (count != 0) {
                        PushManager.onNewSingleMessage(messageCount.terminalid, count, counts);
                    }
                }


                //checkout group chat message
                GetGroupChatMessage getGroupChatMessage = new GetGroupChatMessage(userkey, userid, messageCount.terminalid);
                getGroupChatMessage.run();
                int groupCount = getGroupChatMessage.realCount;
                // realCount comes from a fresh instance, so 0 means nothing was inserted in this
                // poll.
                if (groupCount != 0) {
                    PushManager.onNewGroupMessage(messageCount.terminalid, groupCount);
                }
            }
        }
    }
}

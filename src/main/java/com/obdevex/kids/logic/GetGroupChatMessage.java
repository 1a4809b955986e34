/*
 * Fetches the pending group voice messages for one user and terminal with a blocking socket
 * request. Each entry is turned into a GroupChatMessage and all of them are inserted in one DAO
 * transaction. Callers run it on their own thread and then read realCount, as GetPushData does.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetGroupMessageParams;
import com.obdevex.kids.network.response.GetGroupMessageResult;

import java.util.ArrayList;

public class GetGroupChatMessage implements Runnable {

    private final String userid;
    private final String userkey;
    private final String terminalid;

    public GetGroupChatMessage(String userkey, String userid, String terminalid) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    /**
     * Set only after a successful insert. It keeps its old value when a run fails or finds no
     * messages, so a new instance is needed to get a fresh count.
     */
    public int realCount;

    @Override
    public void run() {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        GetGroupMessageParams getGroupMessageParams = new GetGroupMessageParams(userkey, userid, terminalid);
        GetGroupMessageResult getGroupMessageResult = networkClient.socketBlockingRequestNew(GetGroupMessageResult.class, getGroupMessageParams);
        if (getGroupMessageResult != null && getGroupMessageResult.code == 0) {
            if (getGroupMessageResult.result.voiceGroupList != null && getGroupMessageResult.result.voiceGroupList.size() != 0) {
                GroupChatMessageDao groupChatMessageDao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
                ArrayList<GroupChatMessage> inserts = new ArrayList<>();
                for (GetGroupMessageResult.Voice voice : getGroupMessageResult.result.voiceGroupList) {
                    GroupChatMessage groupChatMessage = new GroupChatMessage();
                    groupChatMessage.setUserid(userid);
                    groupChatMessage.setTerminalid(terminalid);
                    // The sender is set only when upType is 1; otherwise it is left unset.
                    if (voice.upType == 1) {
                        groupChatMessage.setSender(voice.openuserid);
                    }
                    // A longadddatetime that is not a number throws NumberFormatException here,
                    // which ends run() before the insert, so nothing from that batch is saved.
                    groupChatMessage.setTime(Long.parseLong(voice.longadddatetime));
                    // The message id is stored as the content, not the voice data.
                    groupChatMessage.setContent(voice.msgid);
                    // The server's fileType starts at 1 and the local type starts at 0: fileType 1
                    // becomes type 0 and stays unprocessed, while fileType 2 becomes type 1 and is
                    // marked processed.
                    final int type = voice.fileType - 1;
                    groupChatMessage.setType(type);
                    if (type != 0) {
                        groupChatMessage.setIsProcessed(true);//类型为0的消息保持未处理
                    }
                    inserts.add(groupChatMessage);
                }
                // insertInTx writes the whole batch in one database transaction.
                groupChatMessageDao.insertInTx(inserts);
                realCount = getGroupMessageResult.result.voiceGroupList.size();
            }
        }
    }


}

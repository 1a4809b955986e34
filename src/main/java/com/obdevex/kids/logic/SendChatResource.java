/*
 * Sends one single or group chat message on NetworkClient.ioExecutor so the caller does not block.
 * Each task builds a JSON header from the user's credentials, the target terminal and the message
 * time. It stores the message through its DAO, inserting it when it has no id, and sends the
 * content with a blocking NetworkClient call. It then saves status 2 on success or 1 on failure
 * and posts the message on the default EventBus. A caught header failure ends the task before
 * anything is stored or sent.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.utils.Logger;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatResource {

    public static void sendMessage(ChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new SendSingleMessage(message, userkey, userid));
    }

    public static void sendMessage(GroupChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new SendGroupMessage(message, userkey, userid));
    }

    static class SendSingleMessage implements Runnable {
        private ChatMessage chatMessage;
        private String userkey;
        private String userid;

        public SendSingleMessage(ChatMessage chatMessage, String userkey, String userid) {
            this.chatMessage = chatMessage;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {
            String headers = null;
            try {
                // The time string is parsed as yyyy-MM-dd HH:mm:ss in the device's default time
                // zone and sent as epoch milliseconds under time.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(chatMessage.getTime());
                JSONObject object = new JSONObject()
                        .put("userkey", userkey)
                        .put("userid", userid)
                        .put("terminalid", chatMessage.getTo())
                        .put("time", date.getTime());
                headers = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a time string in another format, returns here, so the
                // message is neither stored nor sent.
                return;
            }

            MyApplication application = MyApplication.getInstance();
            NetworkClient networkClient = application.getNetworkClient();
            ChatMessageDao chatMessageDao = application.getDefaultSession().getChatMessageDao();
            // A message without an id is new and is inserted; one with an id is a resend, set back
            // to status 0 only in memory until the update after the send writes it.
            if (chatMessage.get_id() == null) {
                chatMessageDao.insert(chatMessage);
            } else {
                chatMessage.setStatus(0);
            }
            // Blocks this executor thread until the send ends; group sends pass the same byte
            // 0x04.
            boolean result = networkClient.sendFileBlocking(headers, (byte) 0x04, chatMessage.getContent());
            Logger.i("send message result: " + result);
            if (result) {
                chatMessage.setStatus(2);
            } else {
                chatMessage.setStatus(1);
            }
            // Both steps run on failure too, so a failed message is saved as 1 and subscribers see
            // the final status either way.
            chatMessageDao.update(chatMessage);
            EventBus.getDefault().post(chatMessage);
        }
    }

    static class SendGroupMessage implements Runnable {
        private GroupChatMessage chatMessage;
        private String userkey;
        private String userid;

        public SendGroupMessage(GroupChatMessage chatMessage, String userkey, String userid) {
            this.chatMessage = chatMessage;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {
            String headers = null;
            try {
                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Group messages hold time as a long, so the conversion runs the other way: epoch
                // milliseconds formatted as yyyy-MM-dd HH:mm:ss in the default zone and sent as
                // timestr.
                String time = inFormat.format(new Date(chatMessage.getTime()));
                // filetype is the stored type plus one, e.g. type 2 is sent as filetype 3.
                JSONObject object = new JSONObject()
                        .put("userkey", userkey)
                        .put("userid", userid)
                        .put("filetype", chatMessage.getType() + 1)
                        .put("terminalid", chatMessage.getTerminalid())
                        .put("timestr", time);

                headers = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // Only JSONException is caught here; any other exception ends the task uncaught.
                return;
            }

            MyApplication application = MyApplication.getInstance();
            NetworkClient networkClient = application.getNetworkClient();
            GroupChatMessageDao chatMessageDao = application.getDefaultSession().getGroupChatMessageDao();
            if (chatMessage.get_id() == null) {
                chatMessageDao.insert(chatMessage);
            } else {
                chatMessage.setStatus(0);
            }
            boolean result = false;
            // 类型2的内容为文本，按字节发送
            if (chatMessage.getType() == 2) {
                // getBytes encodes with the platform default charset.
                result = networkClient.sendFileBlockingNew(headers, (byte) 0x04, chatMessage.getContent().getBytes());
            } else {
                // Other types pass the content string unchanged to the String overload of
                // sendFileBlockingNew.
                result = networkClient.sendFileBlockingNew(headers, (byte) 0x04, chatMessage.getContent());
            }
            Logger.i("send message result: " + result);
            if (result) {
                chatMessage.setStatus(2);
            } else {
                chatMessage.setStatus(1);
            }
            chatMessageDao.update(chatMessage);
            EventBus.getDefault().post(chatMessage);
        }
    }
}

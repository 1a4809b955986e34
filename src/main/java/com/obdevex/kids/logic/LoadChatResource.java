/*
 * Downloads the file behind a chat message on NetworkClient.ioExecutor and replaces the message's
 * content, a server message id, with a local file path. Before the download the status is reset to
 * 0; afterwards it is 2 on success or 1 on failure, and voice messages also get a duration in
 * whole seconds. The row is then updated and the same message object is posted on EventBus. Single
 * and group messages use separate tasks and separate download calls; getDuration is shared by
 * both.
 */
package com.obdevex.kids.logic;

import android.media.MediaPlayer;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadChatResource {
    public static void loadGroupResource(GroupChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new LoadGroupResource(message, userkey, userid));
    }

    public static void loadSingleResource(ChatMessage message, String userkey, String userid) {
        NetworkClient.ioExecutor.execute(new LoadSingleResource(message, userkey, userid));
    }

    /**
     * Returns seconds rounded up and capped at 15, e.g. 4200 ms gives 5 and 20000 ms gives 15. A
     * null path or any MediaPlayer failure leaves the 1000 ms default, giving 1. The player is
     * released in finally on both paths.
     */
    public static int getDuration(String path) {
        double millis = 1000;

        if (path != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                millis = player.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player.release();
            }
        }
        return Math.min((int) Math.ceil(millis / 1000), 15);
    }

    static class LoadSingleResource implements Runnable {
        /**
         * The message is changed in place and posted, so subscribers receive the same object the
         * caller passed in.
         */
        private ChatMessage message;
        private String userkey;
        private String userid;

        public LoadSingleResource(ChatMessage message, String userkey, String userid) {
            this.message = message;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {

            boolean isSuccess = false;

            String json = null;
            try {
                // The msgid is read from content, so content must still hold the server id when
                // the task runs.
                json = new JSONObject().put("userkey", userkey)
                        .put("userid", userid)
                        .put("msgid", message.getContent()).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            MyApplication instance = MyApplication.getInstance();
            NetworkClient networkClient = instance.getNetworkClient();
            ChatMessageDao dao = instance.getDefaultSession().getChatMessageDao();
            // This status reset changes only the object; it reaches the database with the final
            // update.
            if (message.getStatus() != 0) {
                message.setStatus(0);
            }
            String filepath;
            byte[] cmd;
            // Type 0 is voice, saved as .amr; any other type is treated as an image. Both byte
            // pairs are passed unchanged to loadFileBlocking.
            if (message.getType() == 0) {
                filepath = IOUtil.randomFilePath(System.currentTimeMillis() + ".amr");
                cmd = new byte[]{3, 5};
            } else {
                filepath = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
                cmd = new byte[]{6, 7};
            }
            // Success means only that the return value is non-null. The path stored in content is
            // the one chosen here, not the returned value.
            if (networkClient.loadFileBlocking(json, cmd[0], cmd[1], filepath) != null) {
                isSuccess = true;
            }
            Logger.i("load resource with msgid: " + message.getContent() + ", result: " + isSuccess);
            if (isSuccess) {
                message.setContent(filepath);
                message.setStatus(2);
                if (message.getType() == 0) {
                    message.setExtraInfo(getDuration(filepath));
                }

            } else {
                message.setStatus(1);
            }
            // The update and post also run on failure, so listeners see status 1.
            dao.update(message);


            EventBus.getDefault().post(message);

        }
    }

    static class LoadGroupResource implements Runnable {
        private GroupChatMessage message;
        private String userkey;
        private String userid;

        public LoadGroupResource(GroupChatMessage message, String userkey, String userid) {
            this.message = message;
            this.userkey = userkey;
            this.userid = userid;
        }

        @Override
        public void run() {

            boolean isSuccess = false;

            String json;
            try {
                json = new JSONObject().put("userkey", userkey)
                        .put("userid", userid)
                        .put("msgid", message.getContent()).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            MyApplication instance = MyApplication.getInstance();
            NetworkClient networkClient = instance.getNetworkClient();
            GroupChatMessageDao dao = instance.getDefaultSession().getGroupChatMessageDao();
            if (message.getStatus() != 0) {
                message.setStatus(0);
            }
            String result;
            // Type 0 downloads to an .amr path, type 1 to a .jpg path, and any other type passes a
            // null path.
            if (message.getType() == 0) {
                String filepath = IOUtil.randomFilePath(System.currentTimeMillis() + ".amr");
                result = networkClient.loadFileBlockingNew(json, (byte) 3, (byte) -1, filepath);
            } else if (message.getType() == 1) {
                String filepath = IOUtil.randomFilePath(System.currentTimeMillis() + ".jpg");
                result = networkClient.loadFileBlockingNew(json, (byte) 6, (byte) -1, filepath);
            } else {
                result = networkClient.loadFileBlockingNew(json, (byte) 6, (byte) -1, null);
            }
            if (result != null) {
                isSuccess = true;
            }
            Logger.i("load resource with msgid: " + message.getContent() + ", result: " + isSuccess);
            if (isSuccess) {
                // Unlike the single-chat task, content becomes whatever loadFileBlockingNew
                // returned, and that same value is used for the voice duration.
                message.setContent(result);
                message.setStatus(2);
                if (message.getType() == 0) {
                    message.setExtraInfo(getDuration(result));
                }
            } else {
                message.setStatus(1);
            }
            dao.update(message);
            EventBus.getDefault().post(message);

        }
    }
}

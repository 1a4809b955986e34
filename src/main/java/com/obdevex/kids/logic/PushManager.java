/*
 * Connects the app to a push SDK and turns its wake-ups into chat notifications and listener
 * callbacks. start and stop switch the SDK on and off and record the state in
 * MyApplication.push_state_local (1 running, 2 stopped). updatePushClientId, retry and stop send
 * the stored client id through UpdatePushClientId with action 1 or 2. getPushData queues a
 * GetPushData fetch on a one-thread executor. onNewSingleMessage and onNewGroupMessage, callable
 * within the package, move to the main thread, post a system notification and pass the event to at
 * most one registered Listener. All state is static and shared by every caller.
 */
package com.obdevex.kids.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;

import com.obdevex.kids.R;
import com.obdevex.kids.components.GetuiIntentService;
import com.obdevex.kids.components.GetuiPushService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.UserDefault;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushManager {
    /**
     * With one worker, one fetch runs and at most two wait; a fourth submitted while those are
     * pending makes execute throw RejectedExecutionException, which getPushData catches and
     * prints, so that request is dropped.
     */
    private static final int MAX_CACHED_TASK_COUNT = 2;
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(MAX_CACHED_TASK_COUNT);
    /**
     * 线程池初始化：单个线程，缓存队列的大小为MAX_CACHED_TASK_COUNT
     */
    private static ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, workQueue);
    /**
     * showNotification pre-increments this and wraps 101 back to 1, so ids cycle through 100
     * values: the 101st notification reuses the first one's id 2 and replaces it if it is still
     * shown.
     */
    private static int notifyId = 1;

    /**
     * General listener, used only when the chat-page listener does not take the event.
     */
    private static Listener mListener;
    /**
     * The chat-page listener, the terminal id it watches and its type (0 for single chat, 1 for
     * group chat, as the two dispatch methods check) are set together by the three-argument
     * registerListener.
     */
    private static Listener mListenerSpecial;
    private static String ignoreTerminalid;
    private static int ignoreType;
    /**
     * elapsedRealtime of the last accepted fetch; it starts at 0, so the first throttled call
     * passes once the device has been up 55 s.
     */
    private static long timeMillis;

    public interface Listener {
        void onNewSingleMessage(String terminalid, int count, int[] msgs);

        void onNewGroupMessage(String terminalid, int count);
    }

    /**
     * Marks push as running (1) and clears server_ok, which lets retry register the stored client
     * id again.
     */
    public static void start() {
        MyApplication application = MyApplication.getInstance();
        com.igexin.sdk.PushManager.getInstance().initialize(application, GetuiPushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(application, GetuiIntentService.class);
        application.push_state_local = 1;
        application.server_ok = false;
    }

    /**
     * Marks push as stopped (2); when a client id is stored it is sent with action 2 so the server
     * can drop it.
     */
    public static void stop(AppDefault app) {
        MyApplication application = MyApplication.getInstance();
        com.igexin.sdk.PushManager.getInstance().stopService(application);
        application.push_state_local = 2;
        application.server_ok = false;
        String cid = app.getPushClientId();
        if (cid != null) {
            new UpdatePushClientId(app.getUserid(), app.getUserkey(), cid, 2).start();
        }
    }

    /**
     * The id is stored before the state check, so retry and stop can read it even while push is
     * stopped; registration with action 1 happens only when the state is not 2.
     */
    public static void updatePushClientId(String cid) {
        AppDefault app = new AppDefault();
        app.setPushClientId(cid);
        MyApplication application = MyApplication.getInstance();
        if (application.push_state_local != 2) {
            application.server_ok = false;
            new UpdatePushClientId(app.getUserid(), app.getUserkey(), cid, 1).start();
        }
    }

    /**
     * Re-sends the stored id only while push is running, server_ok is still false and an id
     * exists; otherwise nothing happens.
     */
    public static void retry() {
        MyApplication application = MyApplication.getInstance();
        if (!application.server_ok && application.push_state_local == 1) {
            AppDefault app = new AppDefault();
            String cid = app.getPushClientId();
            if (cid != null) {
                new UpdatePushClientId(app.getUserid(), app.getUserkey(), cid, 1).start();
            }
        }
    }


    /**
     * The payload is not read; each call while push is not stopped queues a fetch and resets the
     * throttle time, bypassing the 55 s limit.
     */
    public static void getPushData(String payload) {
        if (MyApplication.getInstance().push_state_local != 2) {
            try {
                executorService.execute(new GetPushData());
                // Reached only when execute did not throw, so a rejected fetch leaves the throttle
                // time unchanged.
                timeMillis = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throttled variant: with the last fetch at 10000 ms, a call at 60000 ms (50000 elapsed) is
     * skipped and one at 65000 ms goes through.
     */
    public static void getPushData() {
        if (MyApplication.getInstance().push_state_local != 2) {
            long millis = SystemClock.elapsedRealtime();
            if (millis - timeMillis >= 55000) {
                try {
                    executorService.execute(new GetPushData());
                    timeMillis = millis;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //监听聊天页
    public static void registerListener(Listener listener, String terminalid, int type) {
        // Passing a null listener clears the chat-page route, so later events fall back to the
        // general listener.
        mListenerSpecial = listener;
        ignoreTerminalid = terminalid;
        ignoreType = type;
    }

    //监听其他页面
    public static void registerListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Work is posted to the Android main thread, so callers may be on any thread.
     */
    static void onNewSingleMessage(final String terminalid, final int count, final int[] msgs) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // Whether a notification is shown depends only on the application's count being 0,
                // not on which listener receives the event.
                if (MyApplication.getInstance().count == 0) {//防止多余通知
                    Logger.i("******333333333333333333333333333333");
                    showNotification(terminalid, count);
                }
                // While a type 0 chat-page listener is registered, the general listener is skipped
                // even for messages to another terminal; only a matching terminal id reaches the
                // chat page.
                if (mListenerSpecial != null && ignoreType == 0) {
                    Logger.i("******11111111111111111111111111111111");
                    if (terminalid.equals(ignoreTerminalid)) {//当前聊天页
                        mListenerSpecial.onNewSingleMessage(terminalid, count, msgs);
                    }

                } else if (mListener != null) {
                    Logger.i("******22222222222222222222");
                    mListener.onNewSingleMessage(terminalid, count, msgs);
                }


            }
        });

    }


    /**
     * Same routing as onNewSingleMessage but for type 1; the notification is also suppressed when
     * the group's TerminalDefault reports getGroupIsDistrub as true.
     */
    static void onNewGroupMessage(final String terminalid, final int count) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!new TerminalDefault(terminalid).getGroupIsDistrub()) {
                    if (MyApplication.getInstance().count == 0) {//防止多余通知
                        Logger.i("******666666666666666666666666666");
                        showNotification(terminalid, count);
                    }
                }
                if (mListenerSpecial != null && ignoreType == 1) {
                    Logger.i("******444444444444444444444444");
                    if (terminalid.equals(ignoreTerminalid)) {//当前聊天页
                        mListenerSpecial.onNewGroupMessage(terminalid, count);
                    }

                } else if (mListener != null) {
                    Logger.i("******555555555555555555555555555");
                    mListener.onNewGroupMessage(terminalid, count);
                }


            }
        });

    }

    //新消息通知
    private static void showNotification(String terminalid, int count) {

        // Per-user setting chosen in the switch below: 2 vibrate and sound, 1 vibrate only, 0
        // sound only, any other value neither.
        int msginfo = new UserDefault(new AppDefault().getUserid()).getNotication();
        MyApplication context = MyApplication.getInstance();
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, HomeActivity_.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, refreshed on each call; tapping any of them opens HomeActivity_ as a
        // launcher start.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The received_message string takes the message count as its format argument.
        String notificationStr = String.format(context.getString(R.string.received_message), count);

        Notification.Builder builder = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name)).setContentText(notificationStr).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(contentIntent);
        Notification notification = null;
        Logger.i("i=" + msginfo);
        switch (msginfo) {
            case 2:
                // In the vibrate pattern the first 1000 ms is the delay and the second the
                // vibration length; the sound is set on the built Notification's sound field, not
                // through the builder.
                notification = builder.setVibrate(new long[]{1000, 1000}).build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 1:
                notification = builder.setVibrate(new long[]{1000, 1000}).build();
                break;
            case 0:
                notification = builder.build();
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            default:
                notification = builder.build();
        }
        ++notifyId;
        if (notifyId > 100) {
            notifyId = 1;
        }
        nm.notify(notifyId, notification);
    }

}

package com.obdevex.kids;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.network.NetworkClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Store;
import stubserver.WatchService;

import static org.junit.Assert.assertTrue;

/**
 * Shared test steps: the stand-in service's seeded account, logging in through the app's own
 * AuthService, binding the real CoreService, and waiting until the app's IO pool and main looper
 * are idle or a condition holds.
 */
public final class TestSupport {
    public static final String PHONE = "13800138000";
    public static final String AREA = "86";
    public static final String PASSWORD = "123456";
    public static final String USERID = "10001";

    private TestSupport() {
    }

    public static Store store() {
        return WatchService.get().store();
    }

    /** Logs the seeded account in, as the login screen does. */
    public static void login() {
        assertTrue(new AuthService().eiotAuth(PHONE, PASSWORD, AREA, false).blockingFirst());
    }

    /** The service holds a request of phone 13700137000 to join the watch, as a push notice (authphone). */
    public static void addAuthPhoneNotice(String terminalid) {
        JsonObject request = new JsonObject();
        request.addProperty("phone", "13700137000");
        request.addProperty("imei", store().watch(terminalid).get("imei").getAsString());
        request.addProperty("logid", "L1");
        request.addProperty("version", true);
        store().addNotice(terminalid, "authphone", request);
    }

    /** Creates the real CoreService and lets the app bind it, as the app binds it; the caller destroys it. */
    public static ServiceController<CoreService> bindCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CoreService.class);
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class, intent).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CoreService.class), core.get().onBind(intent));
        return core;
    }

    /** Runs the main looper until the condition holds (10 s at most), and fails if it does not. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Runs the main looper and waits for NetworkClient's pool until both have nothing left to do (10 s at most). */
    public static void waitForIo() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkClient.ioExecutor;
        long end = System.currentTimeMillis() + 10000;
        int idleRounds = 0;
        while (idleRounds < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                idleRounds++;
            } else {
                idleRounds = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

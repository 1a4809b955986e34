package com.obdevex.kids;

import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.network.NetworkClient;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Store;
import stubserver.WatchService;

import static org.junit.Assert.assertTrue;

/**
 * Shared test steps: the stand-in service's seeded account, logging in through the app's own
 * AuthService, and waiting until the app's IO pool and main looper are idle.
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

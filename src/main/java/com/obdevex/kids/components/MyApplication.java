package com.obdevex.kids.components;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdevex.kids.dao.DaoMaster;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.logic.CopyDataToNewDb;
import com.obdevex.kids.logic.call.CallHandlerImp;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.NetworkClient;

/**
 * The application: holds the network client and the database session, and counts the started
 * activities (0 means the app is in the background, where push notifications are shown).
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static MyApplication instance;

    public boolean isLogin;
    /**
     * Push state: 1 started, 2 stopped (PushManager).
     */
    public int push_state_local;
    /**
     * Whether the server has the current push client id.
     */
    public boolean server_ok;
    /**
     * Number of started activities.
     */
    public int count;

    private NetworkClient networkClient;
    private DaoSession daoSession;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        networkClient = new NetworkClient(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "kids.db", null).getWritableDatabase()).newSession();
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(this);
        CallManager.setCallHandler(new CallHandlerImp(this));
        new CopyDataToNewDb().start();
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public DaoSession getDefaultSession() {
        return daoSession;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        count++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        count--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Hosts the home screen as a BaseActivity whose view and data come from injected delegate and
 * model beans. After views are ready it registers on the EventBus, starts push, feeds every list
 * the model emits into the delegate, then requests a reload. Bus events either send the user back
 * to login or reload the list. onDestroy undoes these steps: it unregisters, disposes of the list
 * subscription and lets the model unbind.
 */
package com.obdevex.kids.ui.home;

import android.content.Intent;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * The home screen: chat, watch, care, store and profile tabs over the watch list of HomeModel.
 */
@EActivity
public class HomeActivity extends BaseActivity {
    @Bean(HomeViewDelegateImp.class)
    HomeViewDelegate viewDelegate;
    @Bean(HomeModelImp.class)
    HomeModel model;
    private Disposable disposable;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @AfterViews
    void afterViews() {
        EventBus.getDefault().register(this);
        PushManager.start();
        // Subscribing before refreshList means the reloaded list reaches the delegate as soon as
        // it arrives.
        disposable = model.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            @Override
            public void accept(@NonNull List<Terminal> terminals) throws Exception {
                viewDelegate.setTerminals(terminals);
            }
        });
        // Loads after registering: a refused login is posted as Event.LOGIN_ERROR.
        model.refreshList();
    }

    /**
     * EventBus calls this on the main thread because of its name. Event values other than the two
     * below are ignored.
     */
    public void onEventMainThread(Event event) {
        switch (event) {
            case LOGIN_ERROR:
                // The stored credentials were refused: they are dropped and the login screen comes back.
                new UserDefault(new AppDefault().getUserid()).setLoginPassword(null);
                startActivity(new Intent(this, LoginActivity_.class));
                finish();
                break;
            case REFRESH_TERMINAL_LIST:
                model.refreshList();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the delegate alone decides what Back does, including whether the
        // activity closes.
        viewDelegate.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        disposable.dispose();
        // This lets the model tell CoreService to drop its listener and then unbind.
        model.onDestroy();
    }
}

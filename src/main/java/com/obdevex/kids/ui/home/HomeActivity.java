package com.obdevex.kids.ui.home;

import android.content.Intent;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * The home screen: chat, watch, care, store and profile tabs over the watch list of HomeModel.
 */
@EActivity
public class HomeActivity extends BaseActivity {
    // First version: the tabs (HomeViewDelegateImp) join when the screens they open are in the build.
    private final ViewDelegate viewDelegate = new SimpleViewDelegate() {
        @Override
        public int getLayoutId() {
            return R.layout.activity_home;
        }
    };
    @Bean(HomeModelImp.class)
    HomeModel model;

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
        // Loads after registering: a refused login is posted as Event.LOGIN_ERROR.
        model.refreshList();
    }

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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        model.onDestroy();
    }
}

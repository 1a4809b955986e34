/*
 * Runs the login screen: a tap on either button builds an authentication observable in
 * AuthService, and login subscribes to it and goes home on true. WeChat login may instead post
 * LoginOtherParams over EventBus, which opens a dialog that binds the typed number, either by
 * registering it or by joining an existing account. Every subscription sits in
 * compositeDisposable, and both it and the EventBus registration are released in onDestroy.
 */
package com.obdevex.kids.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.network.request.LoginOtherParams;
import com.obdevex.kids.ui.home.HomeActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The launcher: logs in with number, area and password, or with WeChat (AuthService), and opens
 * the home screen. With stored credentials it goes straight home, where LoadTerminalList logs in
 * again by itself.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    EditText area_et, number_et, password_et;

    private final AuthService authService = new AuthService();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Kept so login can tell whether the bind dialog is up, and so the dialog's buttons can
     * dismiss it.
     */
    private CustomDialog bindDialog;

    @AfterViews
    void afterViews() {
        String userid = new AppDefault().getUserid();
        // Both a stored user id and a stored password for that user are needed to skip the form;
        // with either one missing, the form shows.
        if (userid != null && new UserDefault(userid).getLoginPassword() != null) {
            toHome();
            return;
        }
        title.setTitle(R.string.app_name);
        // Registered only when the form shows, since on the early return toHome has already
        // finished the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending logins from calling toHome or showing a toast after the screen
        // is gone.
        compositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    @Click
    void login_btn() {
        if (checkFields(true)) {
            login(authService.eiotAuth(text(number_et), text(password_et), text(area_et), false));
        }
    }

    @Click
    void wechat_btn() {
        login(authService.doOauthVerifyWX(this));
    }

    /**
     * Posted by AuthService when the WeChat account has no phone yet: bind the number above to it,
     * or bind it to an existing account with that number and password.
     */
    public void onEventMainThread(final LoginOtherParams params) {
        bindDialog = new CustomDialog.Builder(this)
                .setTitle(R.string.login_bind_title)
                .setText(R.string.login_bind_text)
                .setNegativeButton(R.string.login_bind_account, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This path needs the password too, because it signs into an existing
                        // account.
                        if (checkFields(true)) {
                            bindDialog.dismiss();
                            login(authService.bindOldAccount(params.unnid, params.nickname, params.registtype, text(number_et), text(area_et), text(password_et)));
                        }
                    }
                })
                .setPositiveButton(R.string.login_bind_number, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Registering the number needs only area and number, so the password may
                        // be left empty.
                        if (checkFields(false)) {
                            bindDialog.dismiss();
                            login(authService.wxRegist(params.unnid, params.nickname, params.registtype, text(number_et), text(area_et)));
                        }
                    }
                }).build();
        bindDialog.show();
    }

    /**
     * An empty field is refused before any request is made.
     */
    private boolean checkFields(boolean withPassword) {
        // Area and number are checked after trimming, so a field holding only blanks counts as
        // empty.
        if (text(area_et).isEmpty() || text(number_et).isEmpty() || (withPassword && TextUtils.isEmpty(password_et.getText()))) {
            PromptUtil.toast(this, R.string.login_empty);
            return false;
        }
        return true;
    }

    private void login(Observable<Boolean> auth) {
        compositeDisposable.add(auth.compose(new ThreadTransformer<Boolean>()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean ok) throws Exception {
                // A false answer while the bind dialog is showing gets no failure toast, which
                // leaves the dialog as the only prompt.
                if (ok) {
                    toHome();
                } else if (bindDialog == null || !bindDialog.isShowing()) {
                    PromptUtil.toast(LoginActivity.this, R.string.login_failed);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Any error, whatever its cause, is reported as having no connection.
                PromptUtil.toast(LoginActivity.this, R.string.app_no_connection);
            }
        }));
    }

    private void toHome() {
        startActivity(new Intent(this, HomeActivity_.class));
        // Finishing keeps the login screen off the back stack behind home.
        finish();
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}

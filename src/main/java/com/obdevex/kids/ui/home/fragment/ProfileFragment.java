/*
 * Builds the profile tab's view and wires its actions. The name and icon are first drawn from what
 * UserDefault holds; GetMinorData then runs inside an Observable, and the header is redrawn from
 * the refreshed store if the fragment is still added. Log out stops push, clears the stored
 * password and the app's login flag, then replaces the host activity with the login screen. WeChat
 * binding asks UMShareAPI for the WeChat profile, saves its name and icon in AppDefault, and calls
 * AuthService.bindOldAccount with the stored login. bindResult reports the outcome.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.logic.GetMinorData;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.ui.about.AboutActivity_;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The profile tab: the account's name and icon as UserDefault keeps them (refreshed through
 * GetMinorData), About, binding WeChat to this account, and log out.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Set in onViewCreated; showUser needs both views, so it must not run before that.
     */
    private SimpleDraweeView icon_sdv;
    private TextView name_tv;

    /**
     * These two hooks supply the label and icon of this fragment's tab.
     */
    @Override
    public int getTabTextId() {
        return R.string.profile;
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_profile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        icon_sdv = (SimpleDraweeView) view.findViewById(R.id.icon_sdv);
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        view.findViewById(R.id.about_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity_.class));
            }
        });
        View bind_wx_tv = view.findViewById(R.id.bind_wx_tv);
        // An account signed in through WeChat has it bound already.
        bind_wx_tv.setVisibility(new UserDefault(new AppDefault().getUserid()).getAuthType() == 1 ? View.GONE : View.VISIBLE);
        bind_wx_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWechat();
            }
        });
        view.findViewById(R.id.logout_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // Drawn from stored data first, so the header is filled before the refresh finishes.
        showUser();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // GetMinorData runs synchronously inside the callable with a null argument. The
                // Boolean only signals that it finished.
                new GetMinorData(null).run();
                return true;
            }
        }).compose(new ThreadTransformer<Boolean>()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) throws Exception {
                // The fragment may have been removed while the refresh ran, and showUser touches
                // its views.
                if (isAdded()) showUser();
            }
        });
    }

    private void showUser() {
        UserDefault userDefault = new UserDefault(new AppDefault().getUserid());
        String info = userDefault.getUserInfo();
        // User info is stored as JSON; a null string means nothing has been saved yet.
        GetUserInfoResult userInfo = info == null ? null : new Gson().fromJson(info, GetUserInfoResult.class);
        // A missing or empty name falls back to getDisplayUsername(). For example, info with name
        // "" shows the display username.
        name_tv.setText(userInfo != null && !TextUtils.isEmpty(userInfo.name) ? userInfo.name : userDefault.getDisplayUsername());
        // With no stored URL, the icon view keeps whatever it showed before.
        if (!TextUtils.isEmpty(userDefault.getIconUrl())) {
            icon_sdv.setImageURI(userDefault.getIconUrl());
        }
    }

    /**
     * Stops push, drops the stored login (the launcher then stays on the login screen) and goes
     * back to the login screen.
     */
    private void logout() {
        AppDefault appDefault = new AppDefault();
        PushManager.stop(appDefault);
        new UserDefault(appDefault.getUserid()).setLoginPassword(null);
        // Clears the in-memory login flag in addition to the stored password above.
        MyApplication.getInstance().isLogin = false;
        startActivity(new Intent(getActivity(), LoginActivity_.class));
        getActivity().finish();
    }

    /**
     * Asks the WeChat app for its account, then binds it to this account and its stored login.
     */
    private void bindWechat() {
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                AppDefault appDefault = new AppDefault();
                // The WeChat name and icon are saved before the bind result is known, so they stay
                // even if binding fails.
                appDefault.setWXNickName(data.get("name"));
                appDefault.setWXUserHeadUrl(data.get("iconurl"));
                UserDefault userDefault = new UserDefault(appDefault.getUserid());
                // Sends the WeChat uid together with the stored username, country and password for
                // the current user.
                new AuthService().bindOldAccount(appDefault.getUserkey(), appDefault.getUserid(), data.get("uid"),
                        userDefault.getLoginUsername(), userDefault.getLoginCountry(), userDefault.getLoginPassword())
                        .compose(new ThreadTransformer<Boolean>())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean ok) throws Exception {
                                bindResult(ok);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                bindResult(false);
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // An authorization error is reported as a failed bind; a cancel shows nothing.
                bindResult(false);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    private void bindResult(boolean ok) {
        // The callbacks can arrive after the fragment has left its activity; in that case nothing
        // is shown.
        if (getActivity() == null) return;
        PromptUtil.toast(getActivity(), ok ? R.string.c_bind_wechat_done : R.string.c_bind_wechat_failed);
        // On success the bind row is hidden at once, without waiting for the auth type to be
        // re-read on a later view creation.
        if (ok) getView().findViewById(R.id.bind_wx_tv).setVisibility(View.GONE);
    }
}

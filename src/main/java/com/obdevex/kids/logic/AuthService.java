/*
 * Signs a user in, either with a username and password or through WeChat authorisation via the
 * UMeng share API, and records the outcome in local settings. For WeChat, OauthObservable yields
 * uid, name and avatar URL; doOauthVerifyWX stores the name and avatar and passes the uid to the
 * third-party login request. Each successful login writes userid and userkey to AppDefault and
 * per-user details to UserDefault, and sets MyApplication's isLogin flag. The static iconurl
 * carries the avatar URL from authorisation to the next successful login or binding, which uploads
 * it as the account icon and clears it. A third-party login whose account has no phone posts its
 * request params on EventBus and returns false, leaving bindOldAccount or wxRegist to finish the
 * job.
 */
package com.obdevex.kids.logic;

import android.app.Activity;
import android.text.TextUtils;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.BindUserRelationParams;
import com.obdevex.kids.network.request.BindUserRelationSetParams;
import com.obdevex.kids.network.request.LoginOtherParams;
import com.obdevex.kids.network.request.LoginOtherUpdateParams;
import com.obdevex.kids.network.request.LoginParams;
import com.obdevex.kids.network.request.UpdateUserInfoParams;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.network.response.LoginOtherResult;
import com.obdevex.kids.network.response.LoginResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class AuthService {
    /**
     * 授权认证
     */
    private static class OauthObservable implements ObservableOnSubscribe<String[]>{

        SHARE_MEDIA platform;
        Activity activity;
        /**
         * Slots hold uid, name and avatar URL in that order; any of them stays null when the
         * platform returns nothing for it.
         */
        String[] userInfo;

        public OauthObservable(SHARE_MEDIA platform, Activity activity) {
            this.activity = activity;
            this.platform = platform;
            userInfo = new String[3];
        }

        @Override
        public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {
            // Every callback except onStart emits the array once and completes, so this stream
            // never errors. Failure, cancellation or an empty map all arrive as an array whose uid
            // is null.
            UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    if (map == null || map.isEmpty()) {
                        if (!e.isDisposed()) {
                            e.onNext(userInfo);
                            e.onComplete();
                        }
                    } else {
                        userInfo[0] = map.get("uid");
                        userInfo[1] = map.get("name");
                        userInfo[2] = map.get("iconurl");

                        if (!e.isDisposed()) {
                            e.onNext(userInfo);
                            e.onComplete();
                        }
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    throwable.printStackTrace();
                    if (!e.isDisposed()) {
                        e.onNext(userInfo);
                        e.onComplete();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    if (!e.isDisposed()) {
                        e.onNext(userInfo);
                        e.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Set by doOauthVerifyWX and consumed by updateUserIcon; being static, it is shared by every
     * AuthService instance.
     */
    private static String iconurl;

    public Observable<Boolean> doOauthVerifyWX(final Activity activity){
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        return Observable.create(new OauthObservable(platform, activity))
                .flatMap(new Function<String[], ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull String[] userInfo) throws Exception {
                        // A null uid is how OauthObservable reports failure, cancellation or an
                        // empty reply.
                        if (userInfo[0] == null) {
                            return Observable.just(false);
                        }
                        userInfo[1] = userInfo[1] == null ?  "" : userInfo[1];
                        userInfo[2] = userInfo[2] == null ? "" : userInfo[2];
                        iconurl = userInfo[2];
                        AppDefault appDefault = new AppDefault();
                        appDefault.setWXUserHeadUrl(userInfo[2]);
                        appDefault.setWXNickName(userInfo[1]);
                        // The int argument 1 selects the third-party overload of eiotAuth, not the
                        // password one, which takes the country as a String.
                        return eiotAuth(userInfo[0], userInfo[1], 1, false).compose(new ThreadTransformer<Boolean>());
                    }
                });

    }

    /**
     * Password login. A nonzero code returns false and leaves stored settings untouched. With
     * isAutoLogin set, the stored auth type and credentials are not rewritten.
     */
    public Observable<Boolean> eiotAuth(final String username, final String password, final String country, final boolean isAutoLogin) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        LoginParams loginParams = new LoginParams(username, password, country);
        return networkClient.socketRequest(LoginResult.class, loginParams)
            .map(new Function<LoginResult, Boolean>() {
                @Override
                public Boolean apply(@NonNull LoginResult loginResult) throws Exception {
                    if (loginResult.code != 0) {
                        return false;
                    }
                    AppDefault appDefault = new AppDefault();
                    appDefault.setUserid(loginResult.result.userid);
                    appDefault.setUserkey(loginResult.result.userkey);
                    // Per-user settings are keyed by the userid the server just returned.
                    UserDefault userDefault = new UserDefault(loginResult.result.userid);
                    if (!isAutoLogin) {
                        userDefault.setAuthType(0);
                        userDefault.setLoginUsername(username);
                        userDefault.setLoginPassword(password);
                        userDefault.setLoginCountry(country);
                    }
                    userDefault.setDisplayUsername(loginResult.result.nickname);
                    userDefault.setApiUsername(loginResult.result.username);

                    userDefault.setProducts(loginResult.result.products);
                    userDefault.setVideoUserid(loginResult.result.videouserid);
                    MyApplication.getInstance().isLogin = true;
                    return true;
                }
            });
    }

    /**
     * Third-party login keyed by the platform unnid. It returns false for two reasons: a nonzero
     * code, or an account with no phone. In the second case it posts the LoginOtherParams on the
     * default EventBus so a subscriber can start binding or registration.
     */
    public Observable<Boolean> eiotAuth(final String unnid, final String nickname, final int registtype, final boolean isAutoLogin) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        final LoginOtherParams params = new LoginOtherParams(nickname, unnid, registtype);
        return networkClient.socketRequest(LoginOtherResult.class, params)
            .map(new Function<LoginOtherResult, Boolean>() {
                @Override
                public Boolean apply(@NonNull LoginOtherResult loginOtherResult) throws Exception {
                    if (loginOtherResult.code != 0) {
                        return false;
                    }
                    if (TextUtils.isEmpty(loginOtherResult.result.phone)) {
                        EventBus.getDefault().post(params);
                        return false;
                    }
                    saveUserInfo(unnid, loginOtherResult, isAutoLogin);
                    // Upload only when an avatar URL from authorisation is still pending.
                    if (!TextUtils.isEmpty(iconurl)) {
                        updateUserIcon(iconurl);
                    }
                    return true;
                }
            });
    }

    /**
     * Off the main thread, the WeChat avatar is fetched to a file in the app's cache and uploaded as
     * the account's icon, with the account's profile as the service has it.
     */
    private void updateUserIcon(final String iconurl) {
        // Cleared before the upload so a later login does not upload it again, even if this
        // download fails.
        AuthService.iconurl = null;
        AppDefault appDefault = new AppDefault();
        // Read on the calling thread, right after saveUserInfo stored them, so the background task
        // uses this login's ids.
        final String userid = appDefault.getUserid();
        final String userkey = appDefault.getUserkey();
        NetworkClient.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                File icon = new File(MyApplication.getInstance().getCacheDir(), "wechat_icon.jpg");
                // The response and the output file are both closed by try-with-resources; a
                // non-success status or any exception ends the task before the profile is touched.
                try (Response response = networkClient.okHttpClient().newCall(new Request.Builder().url(iconurl).build()).execute();
                     FileOutputStream out = new FileOutputStream(icon)) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    out.write(response.body().bytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A null query result skips the update. Otherwise the queried name, address and
                // other fields are passed back unchanged together with the new icon path.
                String info = UserInfoService.query(userid, userkey);
                if (info != null) {
                    GetUserInfoResult user = networkClient.getGson().fromJson(info, GetUserInfoResult.class);
                    UserInfoService.update(new UpdateUserInfoParams(userid, userkey, user.name, user.address, user.area,
                            user.description, user.sex, user.age, icon.getPath()));
                }
            }
        });
    }

    /**
     * Shared by every third-party path. isAutoLogin only decides whether auth type 1, the unnid as
     * stored password and the WeChat nickname as display name are written; the phone-binding flag,
     * login username, country, API username, products and video user id are always refreshed.
     */
    private void saveUserInfo(String unnid, LoginOtherResult loginOtherResult, boolean isAutoLogin) {
        AppDefault appDefault = new AppDefault();
        appDefault.setUserid(loginOtherResult.result.userid);
        appDefault.setUserkey(loginOtherResult.result.userkey);
        UserDefault userDefault = new UserDefault(loginOtherResult.result.userid);
        if (!isAutoLogin) {
            userDefault.setAuthType(1);
            userDefault.setLoginPassword(unnid);
            userDefault.setDisplayUsername(appDefault.getWXNickName());
        }

        // The account counts as phone-bound only when type is exactly the string "1".
        userDefault.setIsBindPhoneAccount("1".equals(loginOtherResult.result.type));
        // The login username is taken from phonea and the country from areacode, whatever the
        // isAutoLogin value.
        userDefault.setLoginUsername(loginOtherResult.result.phonea);
        userDefault.setLoginCountry(loginOtherResult.result.areacode);
        userDefault.setApiUsername(loginOtherResult.result.username);
        userDefault.setProducts(loginOtherResult.result.products);
        userDefault.setVideoUserid(loginOtherResult.result.videouserid);
        MyApplication.getInstance().isLogin = true;
    }

    /**
     * Links the third-party identity to an existing account given its user name, area and
     * password. Success always saves with isAutoLogin false and uploads a pending avatar.
     */
    public Observable<Boolean> bindOldAccount(final String unnid, final String nickname, final int registtype, String user_name, String area, String pwd) {
        BindUserRelationParams params = new BindUserRelationParams(nickname, unnid, registtype, area, user_name, pwd);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(LoginOtherResult.class, params)
                .map(new Function<LoginOtherResult, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull LoginOtherResult apiResult) throws Exception {
                        if (apiResult.code != 0) {
                            return false;
                        }
                        saveUserInfo(unnid, apiResult, false);
                        if (!TextUtils.isEmpty(iconurl)) {
                            updateUserIcon(iconurl);
                        }
                        return true;
                    }
                });
    }

    /**
     * Creates the account for a third-party identity that has none, using the given user name and
     * area; success is handled as in bindOldAccount.
     */
    public Observable<Boolean> wxRegist(final String unnid, final String nickname, final int registtype, String user_name, String area) {
        LoginOtherUpdateParams params = new LoginOtherUpdateParams(nickname, unnid, registtype, area, user_name);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(LoginOtherResult.class, params)
                .map(new Function<LoginOtherResult, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull LoginOtherResult apiResult) throws Exception {
                        if (apiResult.code != 0) {
                            return false;
                        }
                        saveUserInfo(unnid, apiResult, false);
                        if (!TextUtils.isEmpty(iconurl)) {
                            updateUserIcon(iconurl);
                        }
                        return true;
                    }
                });
    }

    /**
     * Binding for a user already identified by userid and userkey. The parameters come as userkey
     * then userid, while the params take userid then userkey. No avatar upload follows.
     */
    public Observable<Boolean> bindOldAccount(String userkey, String userid, final String unnid, String user_name, String area, String pwd) {
        BindUserRelationSetParams params = new BindUserRelationSetParams(userid, userkey, unnid, area, user_name, pwd);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(LoginOtherResult.class, params)
                .map(new Function<LoginOtherResult, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull LoginOtherResult apiResult) throws Exception {
                        if (apiResult.code != 0) {
                            return false;
                        }
                        saveUserInfo(unnid, apiResult, false);
                        return true;
                    }
                });
    }
}

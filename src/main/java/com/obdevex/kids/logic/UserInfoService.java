/*
 * Reads and updates user profile data by posting multipart forms to /serviceapi, naming the
 * command in a "cmd" header, sending the JSON in form part "j", and unpacking replies with
 * EntityDecoder. Both methods also keep the locally cached user icon URL current. query refreshes
 * that URL with a socket query after a successful fetch. update first uploads a new picture when
 * it is given a local file path. The host comes from the system property kids.serviceapi, with a
 * default.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.http.EntityDecoder;
import com.obdevex.kids.network.request.FileUploadParams;
import com.obdevex.kids.network.request.QueryUserImage;
import com.obdevex.kids.network.request.UpdateUserImage;
import com.obdevex.kids.network.request.UpdateUserInfoParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.network.response.QueryUserImageResult;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.UserDefault;

import java.io.File;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfoService {

    public static String query(String userid, String userkey) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        Request.Builder builder = new Request.Builder().url("http://" + System.getProperty("kids.serviceapi", "203.0.113.10") + "/serviceapi");
        builder.addHeader("cmd", "getuserinfo");
        builder.addHeader("version", "1.0");
        builder.addHeader("licence", "YOUR_LICENCE");

        // Built by string concatenation rather than Gson, with a fixed syschannel value.
        String json = "{\"userid\":\"" + userid + "\",\"userkey\":\"" + userkey + "\",\"syschannel\":\"小淘儿童手表-西瓜皮\"}";
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("j", json)
                .build();
        builder.post(body);

        String responseText = null;
        try {
            Call call = networkClient.okHttpClient().newCall(builder.build());
            Response response = call.execute();
            // Decoded JSON is returned only for a successful HTTP status; otherwise null is
            // returned.
            if (response.isSuccessful()) {
                EntityDecoder entity = new EntityDecoder().decode(response.body().bytes());
                responseText = entity.json;
                Logger.i("code: " + entity.stateCode + ", json: " + entity.json);
                response.close();

                //顺便更新Icon的url
                QueryUserImageResult result = networkClient.socketBlockingRequest(QueryUserImageResult.class, new QueryUserImage(userid, userkey));
                // The icon URL is cached only when this socket query succeeds, and its outcome
                // does not change the text returned.
                if (result != null && result.code == 0) {
                    UserDefault userDefault = new UserDefault(userid);
                    userDefault.setIconUrl(result.result.narrowimageurl);
                }
            } else {
                response.close();
            }
        } catch (Exception e) {
            // Exceptions from the icon query land here after responseText was set, so the profile
            // text is still returned.
            e.printStackTrace();
        }
        return responseText;
    }

    /**
     * Returns the decoded stateCode, or -1 on an unsuccessful HTTP status or any exception.
     */
    public static int update(UpdateUserInfoParams params) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        OkHttpClient okHttpClient = networkClient.okHttpClient();
        Request.Builder builder = new Request.Builder().url("http://" + System.getProperty("kids.serviceapi", "203.0.113.10") + "/serviceapi");
        builder.addHeader("cmd", "updateuserinfo");
        builder.addHeader("version", "1.0");
        builder.addHeader("licence", "YOUR_LICENCE");

        // The params are serialised before any upload, so the JSON carries the fields exactly as
        // passed in.
        String json = networkClient.getGson().toJson(params);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .addFormDataPart("j", json);

        // Only a value starting with "/" counts as a local file to upload; any other value is left
        // as it is in the JSON.
        if (params.filename != null && params.filename.startsWith("/")) {
            FileUploadParams fileUploadParams = new FileUploadParams(params.fileextraname, "2", "1", "");
            FileUploadResult uploadResult = networkClient.http(fileUploadParams, new File(params.filename), false, FileUploadResult.class);

            // On upload success the cached icon URL is updated before the server sync, whose
            // result is ignored; on upload failure both steps are skipped, but the profile update
            // is still posted.
            if (uploadResult != null && uploadResult.code == 0) {
                //更新本地缓存的Icon的Url
                UserDefault userDefault = new UserDefault(params.userid);
                userDefault.setIconUrl(uploadResult.result.narrowpathurl);

                //同步到服务器
                networkClient.socketBlockingRequest(BasicResult.class, new UpdateUserImage(params.userid, params.userkey, uploadResult.result.syspathurl, uploadResult.result.narrowpathurl));
            }
        }

        builder.post(bodyBuilder.build());

        // Stays -1 when the HTTP status is not successful.
        int code = -1;
        try {
            Call call = okHttpClient.newCall(builder.build());
            Response response = call.execute();
            if (response.isSuccessful()) {
                EntityDecoder entity = new EntityDecoder().decode(response.body().bytes());
                code = entity.stateCode;
                Logger.i("code: " + entity.stateCode + ", json: " + entity.json);
            }
            response.close();
        } catch (Exception e) {
            code = -1;
            e.printStackTrace();
        }
        return code;
    }
}

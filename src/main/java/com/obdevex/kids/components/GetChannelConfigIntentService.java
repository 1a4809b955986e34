/*
 * Worker-thread job that fetches the channel configuration and then looks for an app update. The
 * show-ad flag from the config is saved to AppDefault; when external storage is mounted and the
 * server offers an update URL, the APK is kept in the external cache under a name built from the
 * version. An APK already on disk is announced at once over EventBus, while a missing one is
 * downloaded first, only on Wi-Fi, and announced only if the download completes.
 */
package com.obdevex.kids.components;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.obdevex.kids.entities.NewAppAvailable;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetNewAppParams;
import com.obdevex.kids.network.request.QueryChannelConfigParams;
import com.obdevex.kids.network.response.GetNewAppResult;
import com.obdevex.kids.network.response.QueryChannelConfigResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.NetUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class GetChannelConfigIntentService extends IntentService {
    public GetChannelConfigIntentService() {
        super("GetChannelConfigIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        AppDefault appDefault = new AppDefault();
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        QueryChannelConfigResult queryChannelConfigResult = networkClient.socketBlockingRequest(QueryChannelConfigResult.class, new QueryChannelConfigParams());
        if (queryChannelConfigResult != null && queryChannelConfigResult.code == 0) {
            // The flag is written only on a successful reply; on failure the stored value is kept.
            appDefault.setIsShowAd(queryChannelConfigResult.result.showfifthhads == 1);
        }
        // The update check is skipped entirely unless external storage is mounted, since the APK
        // goes to the external cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            GetNewAppResult getNewAppResult = networkClient.socketBlockingRequest(GetNewAppResult.class, new GetNewAppParams());
            if (getNewAppResult != null && getNewAppResult.code == 0 && getNewAppResult.result.url != null) {
                String ver = getNewAppResult.result.ver;
                // Example: version 2.1 gives app_2.1.apk in the external cache, so each version is
                // downloaded at most once.
                String apkPath = getExternalCacheDir() + "/app_" + ver + ".apk";
                if (!new File(apkPath).exists()) {
                    if (download(getNewAppResult.result.url, apkPath)) {
                        // The event carries the path, the version and whether primary is "1".
                        EventBus.getDefault().post(new NewAppAvailable(apkPath, getNewAppResult.result.ver, "1".equals(getNewAppResult.result.primary)));
                    }
                } else {
                    EventBus.getDefault().post(new NewAppAvailable(apkPath, getNewAppResult.result.ver, "1".equals(getNewAppResult.result.primary)));
                }
            }
        }
    }

    /**
     * Returns true only when the device is on Wi-Fi, the response succeeds, the body is fully
     * written and the rename succeeds; an exception also yields false.
     */
    private boolean download(String url, String filePath) {
        boolean result = false;
        if (NetUtil.isWifi(this)) {//仅在wifi下下载
            NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
            OkHttpClient okHttpClient = networkClient.okHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call call = okHttpClient.newCall(request);
            //请求服务器下载
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    // Written beside the final path and moved there only when whole, so a cut-off
                    // download is never taken for a ready update
                    File part = new File(filePath + ".part");
                    BufferedSource source = response.body().source();
                    try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(part))) {
                        bufferedSink.writeAll(source);
                    }
                    // The rename's result becomes the return value, so an update is announced only
                    // once the file sits at its final path.
                    result = part.renameTo(new File(filePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

package com.obdevex.kids;

import android.support.v4.content.FileProvider;

import com.amap.api.services.core.ServiceSettings;
import com.facebook.soloader.SoLoader;
import com.obdevex.kids.components.MyApplication;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.WatchService;

/**
 * The app under Robolectric, with the stand-in watch service running in this JVM and freshly
 * seeded for every test. Fresco's SoLoader has no native library dir here, so it runs in test
 * mode before the real application starts.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        System.setProperty("stub.wechat.uid", "wx-unionid-0001");
        System.setProperty("stub.wechat.name", "微信家长");
        System.setProperty("stub.wechat.iconurl", WatchService.HTTP_URL + "/wechat/avatar.png");
        try {
            WatchService.get().store().reset();
        } catch (UncheckedIOException e) {
            // a test in another Robolectric sandbox of this JVM already runs the service
            WatchService.pointAppHere();
        }
        // the AMap search SDK asks its web service over plain HTTP, which the stand-in serves (MapApi)
        ServiceSettings.getInstance().setProtocol(ServiceSettings.HTTP);
        SoLoader.setInTestMode();
        // FileProvider caches its roots (data dirs) in a static map, but every test has its own data dir
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

package com.obdevex.kids;

import com.amap.api.services.core.ServiceSettings;
import com.facebook.soloader.SoLoader;
import com.obdevex.kids.components.MyApplication;

import java.io.UncheckedIOException;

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
        System.setProperty("stub.wechat.iconurl", "");
        try {
            WatchService.get().store().reset();
        } catch (UncheckedIOException e) {
            // a test in another Robolectric sandbox of this JVM already runs the service
            WatchService.pointAppHere();
        }
        // the AMap search SDK asks its web service over plain HTTP, which the stand-in serves (MapApi)
        ServiceSettings.getInstance().setProtocol(ServiceSettings.HTTP);
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

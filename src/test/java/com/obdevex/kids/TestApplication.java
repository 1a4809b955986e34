package com.obdevex.kids;

import com.facebook.soloader.SoLoader;
import com.obdevex.kids.components.MyApplication;

/**
 * The app under Robolectric: Fresco's SoLoader has no native library dir there, so it runs in
 * test mode before the real application starts.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

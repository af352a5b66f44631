/*
 * Application subclass for Robolectric runs: onCreate switches SoLoader into test mode, then runs
 * the normal start-up.
 */
package com.ixtador.slbuiness;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this instead of MyApplication: Fresco's SoLoader needs a native library dir that
 * Robolectric does not give, so it is put in test mode before MyApplication initialises Fresco.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

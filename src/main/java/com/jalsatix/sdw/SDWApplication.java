/*
 * Keeps the application context in a static field when the process starts, so code without a
 * Context can reach it, and starts Stetho only on stage builds.
 */
package com.jalsatix.sdw;

import android.app.Application;
import android.content.Context;

import com.facebook.stetho.Stetho;
import com.jalsatix.sdw.util.Utils;

public class SDWApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // ApiClientProvider adds the StethoInterceptor on stage builds
        if (Utils.isItStageBuildVariant()) {
            Stetho.initializeWithDefaults(this);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}

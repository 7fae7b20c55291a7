package com.jalsatix.sdw.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jalsatix.sdw.BuildConfig;

public class Utils {

    /**
     * True on stage builds, the default; a build with -Dflavor=production is not one.
     */
    public static boolean isItStageBuildVariant() {
        return "stage".equals(BuildConfig.FLAVOR);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}

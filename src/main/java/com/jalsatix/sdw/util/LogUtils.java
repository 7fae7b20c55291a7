/*
 * Thin helpers over android.util.Log. A tag is the class's simple name, for example
 * "ApiClientManager", and errors go to Log.e.
 */
package com.jalsatix.sdw.util;

import android.util.Log;

public class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGE(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

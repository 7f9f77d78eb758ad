package cn.fenbedex.corelib.core;

import android.util.Log;

/**
 * Debug logging to logcat.
 */
public class Logger {

    public static void debug(String msg) {
        Log.d("fensib", String.valueOf(msg));
    }
}

/*
 * Forwards each message to Logger.debug, which writes it to logcat.
 */
package cn.fenbedex.corelib.core;

/**
 * Same as Logger.debug.
 */
public class LogUtil {

    public static void debug(String msg) {
        Logger.debug(msg);
    }
}

/*
 * Forwards each message to Logger.debug, which writes it to logcat.
 */
package cn.fenbedex.corelib.core;

/**
 * Same as Logger.debug.
 */
public class DebugLog {

    public static void print(String msg) {
        Logger.debug(msg);
    }
}

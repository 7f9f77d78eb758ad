package cn.fenbedex.corelib.core;

import android.util.Log;

/**
 * A Runnable whose work never throws out of run(): subclasses override doRun() or safeRun(), and
 * an exception thrown there is logged.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Exception e) {
            Log.e("SafeRunnable", "task failed", e);
        }
    }

    public void safeRun() {
        doRun();
    }

    public void doRun() {
        // Nothing by default: subclasses that override safeRun() never reach this.
    }
}

package cn.fenbedex.corelib.core;

/**
 * A Runnable for UI work: run() calls onRun().
 */
public abstract class UiRunnable implements Runnable {

    @Override
    public void run() {
        onRun();
    }

    public abstract void onRun();
}

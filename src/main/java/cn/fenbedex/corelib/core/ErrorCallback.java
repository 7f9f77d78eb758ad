package cn.fenbedex.corelib.core;

/**
 * Receives a value or the exception that stopped it (either may be null).
 */
public interface ErrorCallback<T> {
    void onComplete(Exception e, T value);
}

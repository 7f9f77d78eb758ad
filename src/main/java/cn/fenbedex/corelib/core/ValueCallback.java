package cn.fenbedex.corelib.core;

/**
 * Receives one value.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}

package cn.fenbedex.corelib.core;

/**
 * Receives loaded data.
 */
public interface DataCallback<T> {
    void onValue(T data);
}

package cn.fenbedex.corelib.core;

/**
 * Receives two values at once.
 */
public interface PairCallback<A, B> {
    void onResult(A first, B second);
}

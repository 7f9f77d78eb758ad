package cn.fenbedex.fensib.common;

/**
 * Something placed in time, in milliseconds.
 */
public interface Timed {
    long getTime();
}

package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.DataCallback;

import java.util.ArrayList;

/**
 * Loads one page for a PagedProvider from lastId, the provider's cursor. A page is delivered
 * through the callback; null means the load failed.
 */
public abstract class PageLoader<T> {

    /** Delivers the page from local data and returns true, or returns false to go to load. */
    public abstract boolean loadLocal(long lastId, DataCallback<ArrayList<T>> listener);

    public abstract void load(long lastId, DataCallback<ArrayList<T>> listener);

    public abstract boolean hasLocalData();
}

package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;

/**
 * Fetches pages for a PagedListLoader. nextRef is "" for the first page, then the key of the last
 * item received; the callback gets the page, an empty page at the end, or null on failure.
 */
public abstract class ListRequestHandler<T> {

    public abstract void load(String nextRef, ResultCallback<ArrayList<T>> callback);

    public abstract String getKey(T item);
}

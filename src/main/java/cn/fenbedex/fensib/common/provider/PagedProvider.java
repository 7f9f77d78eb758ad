package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.DataCallback;

import java.util.ArrayList;

import unnamed.FeedItem;

/**
 * Loads a list page by page from a cursor. Each load() fetches the page at the cursor through
 * loadPage, hands it to the callback, then moves the cursor with nextCursor. An empty page or
 * setFinished(true) ends it; load() on a finished provider reports an empty page. A load while
 * another is in flight is dropped, and release() drops replies that arrive later.
 *
 * Subclasses that fetch pages themselves override loadPage (deliver the page, or null on failure,
 * through the callback; they may call setFinished(true) before delivering the last page) and
 * nextCursor (the cursor of the page after the given one). PageLoader-based providers keep the
 * defaults: loadPage asks the loader with lastId = the cursor; nextCursor takes the last item's
 * legoId for feed items, else the cursor plus the page size (an offset).
 */
public class PagedProvider<T> {

    private PageLoader<T> mLoader;
    private DataProvider.ListLoaderCallback<T> mCallback;
    /** Second receiver, used by WaUpdateAndFetchLayout next to the owner's callback. */
    DataProvider.ListLoaderCallback<T> mLayoutCallback;
    private long mStartCursor;
    private long mCursor;
    private boolean mLoading;
    private boolean mFinished;
    private boolean mHasLoaded;
    private int mGeneration;

    public void setLoader(PageLoader<T> loader) {
        mLoader = loader;
    }

    public void setStartCursor(long cursor) {
        mStartCursor = cursor;
        mCursor = cursor;
    }

    public void setCallback(DataProvider.ListLoaderCallback<T> callback) {
        mCallback = callback;
    }

    public void setListener(DataProvider.ListLoaderCallback<T> callback) {
        setCallback(callback);
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isFinished() {
        return mFinished;
    }

    boolean isLoading() {
        return mLoading;
    }

    public void load() {
        if (mLoading) {
            return;
        }
        if (mFinished) {
            deliver(new ArrayList<T>());
            return;
        }
        mLoading = true;
        final int generation = mGeneration;
        final long from = mCursor;
        loadPage(from, new DataCallback<ArrayList<T>>() {
            @Override
            public void onValue(ArrayList<T> page) {
                if (generation != mGeneration) {
                    return;
                }
                mLoading = false;
                if (page == null) {
                    fail();
                    return;
                }
                mCursor = nextCursor(page, from);
                if (page.isEmpty()) {
                    mFinished = true;
                }
                mHasLoaded = true;
                deliver(page);
            }
        });
    }

    /** Drops the page in flight and any later reply to it. */
    public void release() {
        mGeneration++;
        mLoading = false;
    }

    /** Back to the start cursor, dropping a page in flight. */
    void rewind() {
        release();
        mCursor = mStartCursor;
        mFinished = false;
    }

    /** Goes on after the given page, e.g. the first page another provider loaded. */
    void continueAfter(ArrayList<T> page) {
        release();
        mCursor = nextCursor(page, mStartCursor);
        mFinished = page.isEmpty();
    }

    protected void loadPage(long cursor, DataCallback<ArrayList<T>> callback) {
        if (mLoader == null) {
            callback.onValue(null);
        } else if (!mLoader.hasLocalData() || !mLoader.loadLocal(cursor, callback)) {
            mLoader.load(cursor, callback);
        }
    }

    protected long nextCursor(ArrayList<T> page, long cursor) {
        if (page.isEmpty()) {
            return cursor;
        }
        T last = page.get(page.size() - 1);
        if (last instanceof FeedItem) {
            return ((FeedItem) last).legoId;
        }
        return cursor + page.size();
    }

    private void deliver(ArrayList<T> page) {
        boolean finished = mFinished;
        for (DataProvider.ListLoaderCallback<T> cb : receivers()) {
            cb.onDataLoaded(page);
            cb.onStateChanged(mHasLoaded, false);
            if (finished) {
                cb.onComplete();
            }
        }
    }

    private void fail() {
        for (DataProvider.ListLoaderCallback<T> cb : receivers()) {
            cb.onStateChanged(mHasLoaded, true);
            cb.onLoadFailed();
        }
    }

    private ArrayList<DataProvider.ListLoaderCallback<T>> receivers() {
        ArrayList<DataProvider.ListLoaderCallback<T>> list = new ArrayList<>();
        if (mCallback != null) {
            list.add(mCallback);
        }
        if (mLayoutCallback != null) {
            list.add(mLayoutCallback);
        }
        return list;
    }
}

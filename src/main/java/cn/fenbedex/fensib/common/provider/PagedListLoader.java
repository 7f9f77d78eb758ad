package cn.fenbedex.fensib.common.provider;

import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;

/**
 * Walks a keyed list page by page. loadNext asks the handler for the page after the last item
 * received ("" at first) and hands it to the callback; once a page comes back empty no page is
 * left, and every later loadNext reports null. A failed page (null) can be asked for again;
 * reset() starts over from the first page.
 */
public class PagedListLoader<T> {

    private ListRequestHandler<T> mHandler;
    private DataProvider.ListLoaderCallback<T> mCallback;
    private String mNextRef = "";
    private boolean mLoading;
    private boolean mFinished;
    private boolean mHasLoaded;
    private int mGeneration;

    public void setRequestHandler(ListRequestHandler<T> handler) {
        mHandler = handler;
    }

    public void setCallback(DataProvider.ListLoaderCallback<T> callback) {
        mCallback = callback;
    }

    public void reset() {
        mGeneration++;
        mNextRef = "";
        mLoading = false;
        mFinished = false;
        mHasLoaded = false;
    }

    public void loadNext() {
        if (mHandler == null || mLoading) {
            return;
        }
        if (mFinished) {
            end();
            return;
        }
        mLoading = true;
        final int generation = mGeneration;
        mHandler.load(mNextRef, new ResultCallback<ArrayList<T>>() {
            @Override
            public void onResult(Exception e, ArrayList<T> page) {
                if (generation != mGeneration || !mLoading) {
                    return;
                }
                mLoading = false;
                if (e != null || page == null) {
                    if (mCallback != null) {
                        mCallback.onStateChanged(mHasLoaded, true);
                        mCallback.onLoadFailed();
                    }
                    return;
                }
                if (page.isEmpty()) {
                    mFinished = true;
                    end();
                    return;
                }
                // The state moves on before the page is handed over, so the callback may call
                // loadNext at once.
                mNextRef = mHandler.getKey(page.get(page.size() - 1));
                mHasLoaded = true;
                if (mCallback != null) {
                    mCallback.onDataLoaded(page);
                    mCallback.onStateChanged(true, false);
                }
            }
        });
    }

    private void end() {
        if (mCallback != null) {
            mCallback.onDataLoaded(null);
            mCallback.onComplete();
        }
    }
}

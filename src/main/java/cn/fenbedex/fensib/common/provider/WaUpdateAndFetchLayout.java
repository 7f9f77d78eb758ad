/*
 * Frames a WaRecycleView and drives two providers against it. setProviders hooks a layout callback
 * into each one. A first page from the refresh provider marks the layout as having data, moves the
 * paged provider on after that page, and reports onUpdate and then onFirstPage. Pages and errors
 * from the paged provider go to onNextPage and onNextErr. Scrolling to the bottom loads a next
 * page only after a first page has arrived. The touch handlers shift the list by half a downward
 * drag at the top and, on release past the trigger, update unless the RefreshListener takes the
 * pull.
 */
package cn.fenbedex.fensib.common.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.RetryLayout;

/**
 * Hosts a list fed by two providers: update() loads the first page through the refresh provider,
 * and reaching the end of the list loads the next page through the paged provider, which goes on
 * after the first page. Dragging down at the top of the list asks the RefreshListener and, unless it
 * handled the pull itself (returns true), updates.
 */
public class WaUpdateAndFetchLayout<T> extends FrameLayout {

    public interface RefreshListener {
        /** A pull was released; true when the listener handled it, false lets the layout update. */
        boolean onRefresh();
    }

    private final WaRecycleView mList;
    private final int mTouchSlop;
    /**
     * The shift in pixels (64dp) a release must reach to count as a pull; the shift itself is
     * capped at 1.5 times this.
     */
    private final int mPullTrigger;
    private RefreshListener mRefreshListener;
    private ProviderListener<T> mProviderListener;
    private RefreshProvider<T> mUpdateProvider;
    private PagedProvider<T> mNextProvider;
    /**
     * Stays false until the refresh provider delivers a page. It gates loadNext and the retry
     * display, and tells onFirstPage whether this page is an update.
     */
    private boolean mHasFirstPage;
    /**
     * Set once a downward move past the touch slop starts with the list at its top; cleared on
     * down and on release.
     */
    private boolean mPulling;
    /**
     * The reference y of the drag; it is reset when pulling starts, so the shift counts from that
     * point.
     */
    private float mDownY;

    public WaUpdateAndFetchLayout(Context context, WaRecycleView list) {
        super(context);
        mList = list;
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullTrigger = (int) (64 * getResources().getDisplayMetrics().density);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only for a downward scroll that leaves no room to scroll further, so an
                // upward scroll at the bottom does not load.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadNext();
                }
            }
        });
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setProviderListener(ProviderListener<T> listener) {
        mProviderListener = listener;
    }

    /**
     * Both providers must be set before update or scrolling can load. Each layout callback sits
     * beside the provider's own callback, which still receives every event.
     */
    public void setProviders(RefreshProvider<T> update, PagedProvider<T> next) {
        mUpdateProvider = update;
        mNextProvider = next;
        // Only onDataLoaded and onLoadFailed are overridden, so state and completion events sent
        // to this receiver fall to the no-op hooks.
        update.mLayoutCallback = new DataProvider.ListLoaderCallback<T>() {
            @Override
            public void onDataLoaded(ArrayList<T> page) {
                onFirstPageLoaded(page);
            }

            @Override
            public void onLoadFailed() {
                if (mProviderListener != null) {
                    mProviderListener.onUpdateErr();
                }
                // Nothing shown yet: the hosting RetryLayout offers its retry button.
                if (!mHasFirstPage && getParent() instanceof RetryLayout) {
                    ((RetryLayout) getParent()).showRetry();
                }
            }
        };
        next.mLayoutCallback = new DataProvider.ListLoaderCallback<T>() {
            @Override
            public void onDataLoaded(ArrayList<T> page) {
                if (mProviderListener != null) {
                    // An empty page gives noData true. The paged provider has then marked itself
                    // finished, so later scrolls no longer load.
                    mProviderListener.onNextPage(page, page.isEmpty());
                }
            }

            @Override
            public void onLoadFailed() {
                if (mProviderListener != null) {
                    mProviderListener.onNextErr();
                }
            }
        };
    }

    public void update() {
        if (mUpdateProvider != null) {
            mUpdateProvider.load();
        }
    }

    /** Loads the first page again after a failure. */
    public void retry() {
        // RefreshProvider rewinds to the start cursor on every load, so a retry fetches the first
        // page again.
        update();
    }

    private void onFirstPageLoaded(ArrayList<T> page) {
        boolean isUpdate = mHasFirstPage;
        mHasFirstPage = true;
        // True only when this page is empty and the adapter holds nothing; an empty refresh over
        // existing rows does not count as no data. The adapter is read before onUpdate changes it.
        boolean noData = page.isEmpty() && mList.getAdapter().size() == 0;
        // An empty first page leaves the paged provider alone, so it keeps its old cursor.
        if (mNextProvider != null && !page.isEmpty()) {
            // Drops any next page in flight and points the cursor after this page. Example: plain
            // items, start cursor 0 and a 20-item page give a next cursor of 20; for feed items
            // the cursor is the last item's legoId.
            mNextProvider.continueAfter(page);
        }
        if (mProviderListener != null) {
            // Always passes true, so every first page replaces the list instead of being appended
            // to it.
            mProviderListener.onUpdate(page, true);
            mProviderListener.onFirstPage(isUpdate, noData);
        }
    }

    private void loadNext() {
        // Skips before any first page has arrived, while a page is loading, or once the paged
        // provider is finished. A load on a finished provider would report one more empty page.
        if (mNextProvider != null && mHasFirstPage && !mNextProvider.isFinished() && !mNextProvider.isLoading()) {
            mNextProvider.load();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag counts only when it moves down by more than the touch slop while the list
                // cannot scroll up any further.
                if (ev.getY() - mDownY > mTouchSlop && !mList.canScrollVertically(-1)) {
                    mPulling = true;
                    // Restarts the drag from here, so the slop distance is not added to the shift.
                    mDownY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once pulling starts, returning true takes the rest of the gesture from the list and
        // sends it to onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claims the gesture when no child took the down event, so the later moves reach
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    // Half the drag distance, never negative. Example: a 300px drag gives 150px,
                    // which the next line caps at 1.5 times the trigger.
                    float offset = Math.max(0, (ev.getY() - mDownY) / 2);
                    mList.setTranslationY(Math.min(offset, mPullTrigger * 1.5f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before the spring-back animation starts; the list must have been shifted by
                // at least the trigger distance.
                boolean trigger = mPulling && mList.getTranslationY() >= mPullTrigger;
                mPulling = false;
                mList.animate().translationY(0).setDuration(200).start();
                // A cancel only springs back. An up past the trigger calls onRefresh, and update
                // runs when there is no listener or when it returns false.
                if (trigger && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (mRefreshListener == null || !mRefreshListener.onRefresh())) {
                    update();
                }
                return true;
            default:
                return true;
        }
    }
}

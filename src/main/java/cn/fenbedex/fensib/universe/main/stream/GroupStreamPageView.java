/*
 * Feeds a recommendation stream into a pull-to-refresh list. A RefreshProvider fetches newer items
 * and a PagedProvider fetches older ones, both through RecommendConverter.loadRecommend. The first
 * load runs once, on attach or on the first pull, and shows a loading state in the RetryLayout;
 * onFirstPage then switches to the empty or content state. Updates are prepended and scrolled into
 * view, and next pages are appended.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.view.View;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendConverter;
import cn.fenbedex.fensib.common.provider.DataProvider;
import cn.fenbedex.fensib.common.provider.PagedProvider;
import cn.fenbedex.fensib.common.provider.PageLoader;
import cn.fenbedex.fensib.common.provider.ProviderListener;
import cn.fenbedex.fensib.common.provider.RefreshProvider;
import cn.fenbedex.fensib.common.provider.WaUpdateAndFetchLayout;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;

import java.util.ArrayList;

import unnamed.FeedItem;
import unnamed.RetryLayout;
import unnamed.SafeClickListener;
import unnamed.StateLayoutConfig;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

/**
 * Builds its own refreshable list in retryLayout. Refresh and paging results come back through
 * the ProviderListener callbacks below, while nextProvider's callback also appends pages to the
 * inherited list via addItems.
 */
public class GroupStreamPageView extends GroupStreamContainerView implements ProviderListener<FeedItem> {

    private WaGroupStreamListView streamListView;

    private WaUpdateAndFetchLayout<FeedItem> refreshLayout;

    private RetryLayout retryLayout;

    /**
     * Both loaders pass this same list object to loadRecommend, so the refresh and paging
     * directions share one id list.
     */
    private ArrayList<String> recommendIds = new ArrayList<>();

    private boolean loaded = false;

    /**
     * Overwritten in onUpdate with the legoId of the first item of the latest update.
     */
    private long cursor = 9999999999L;

    public GroupStreamPageView(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.backgroundColor());

        RefreshProvider<FeedItem> updateProvider = new RefreshProvider<>();
        updateProvider.setLoader(new PageLoader<FeedItem>() {
            @Override
            public boolean loadLocal(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                // Both loaders report no local data, leaving load as the only source of items.
                return false;
            }

            @Override
            public void load(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                // The refresh loader passes the cursor unchanged, with true as the direction flag.
                RecommendConverter.loadRecommend(recommendIds, lastId, true, listener);
            }

            @Override
            public boolean hasLocalData() {
                return false;
            }
        });

        PagedProvider<FeedItem> nextProvider = new PagedProvider<>();
        nextProvider.setLoader(new PageLoader<FeedItem>() {
            @Override
            public boolean loadLocal(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                return false;
            }

            @Override
            public void load(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                // The paging loader passes one less than the given cursor (for example, 500
                // becomes 499), with false instead of true as the flag.
                RecommendConverter.loadRecommend(recommendIds, lastId-1, false, listener);
            }

            @Override
            public boolean hasLocalData() {
                return false;
            }
        });

        // Paging starts from Long.MAX_VALUE. The first paging request then passes
        // Long.MAX_VALUE-1, which cannot overflow.
        nextProvider.setStartCursor(Long.MAX_VALUE);

        nextProvider.setCallback(new DataProvider.ListLoaderCallback() {

            @Override
            public void onStateChanged(boolean hasLoaded, boolean hasFail) {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onDataLoaded(ArrayList data) {

                // A null page is skipped; any other page is converted to stream models before
                // being added.
                if (data == null) {
                    return;
                }

                addItems(RecommendConverter.toStreamModels(data));
            }
        });

        streamListView = new WaGroupStreamListView(getContext());
        streamListView.setBackgroundColor(ViewUtils.getColor(R.color.wa_color_bg_1));

        refreshLayout = new WaUpdateAndFetchLayout<FeedItem>(context, streamListView);
        refreshLayout.setRefreshListener(new WaUpdateAndFetchLayout.RefreshListener() {
            @Override
            public boolean onRefresh() {
                // The listener loads itself only the first time; once loaded is set, later pulls
                // return false and the layout updates.
                return loadOnce();
            }
        });
        refreshLayout.setProviderListener(this);

        retryLayout = new RetryLayout(context);
        // The empty state is the container's (its own StateLayout is never bound here).
        StateLayoutConfig emptyConfig = new StateLayoutConfig().setEmptyText("没有收藏任何内容");
        emptyConfig.iconResId = R.drawable.wa_bg_empty_content;
        retryLayout.setConfig(emptyConfig);
        retryLayout.setContent(refreshLayout);

        // Retry first switches the RetryLayout to its loading state, then asks the refresh layout
        // to repeat the failed request.
        retryLayout.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                retryLayout.showLoading();
                refreshLayout.retry();
            }
        });

        addView(retryLayout);

        refreshLayout.setProviders(updateProvider, nextProvider);
    }

    /**
     * Starts the first update at most once per view. It calls update, shows loading, sets loaded
     * and returns true; every later call does nothing and returns false. It is reached both from
     * onAttachedToWindow and from a pull, whichever comes first.
     */
    private boolean loadOnce() {
        if (!loaded) {
            refreshLayout.update();
            retryLayout.showLoading();
            loaded = true;

            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching again after a detach does not reload, because loaded stays true.
        loadOnce();
    }

    @Override
    public void onFirstPage(boolean isUpdate, boolean noData) {
        // No data shows the empty state. Otherwise the content is shown, and a first page that is
        // not an update also jumps the list back to the top.
        if (noData) {
            retryLayout.showEmpty();
        } else {
            retryLayout.showContent(isUpdate);

            if (!isUpdate) {
                streamListView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate(ArrayList<FeedItem> nextData, boolean noData) {
        // An empty update changes nothing, even when noData is set, so the existing rows stay.
        if (nextData.isEmpty()) {
            return;
        }

        WaRecycleAdapter<GroupStreamModel> adapter = streamListView.getAdapter();

        // When noData is set, the adapter is cleared before inserting, so the new page replaces
        // the old rows instead of stacking above them.
        if (noData) {
            adapter.clear();
        }

        cursor = nextData.get(0).legoId;

        // New items go in at index 0, in their given order and above the existing rows, and the
        // list scrolls smoothly to show them.
        adapter.addAll(0, RecommendConverter.toStreamModels(nextData));
        streamListView.smoothScrollToPosition(0);
    }

    @Override
    public void onUpdateErr() {

    }

    @Override
    public void onNextPage(ArrayList<FeedItem> nextData, boolean noData) {
        // Null or empty pages are ignored; any other page is converted and appended at the end of
        // the adapter.
        if (nextData == null || nextData.isEmpty()) {
            return;
        }

        streamListView.getAdapter().addAll(RecommendConverter.toStreamModels(nextData));
    }

    @Override
    public void onNextErr() {

    }
}

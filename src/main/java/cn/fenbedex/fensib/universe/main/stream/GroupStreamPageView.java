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
 * Builds its own refreshable list in stateLayout2. Refresh and paging results come back through
 * the ProviderListener callbacks below, while nextProvider's callback also appends pages to the
 * inherited list via addItems.
 */
public class GroupStreamPageView extends GroupStreamContainerView implements ProviderListener<FeedItem> {

    private WaGroupStreamListView listView2;

    private WaUpdateAndFetchLayout<FeedItem> refreshLayout;

    private RetryLayout stateLayout2;

    private ArrayList<String> recommendIds = new ArrayList<>();

    private boolean loaded = false;

    private long cursor = 9999999999L;

    public GroupStreamPageView(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.backgroundColor());

        RefreshProvider<FeedItem> updateProvider = new RefreshProvider<>();
        updateProvider.setLoader(new PageLoader<FeedItem>() {
            @Override
            public boolean loadLocal(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                return false;
            }

            @Override
            public void load(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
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
                // Paging asks from one below lastId. With the Long.MAX_VALUE start cursor the
                // first request uses Long.MAX_VALUE - 1, so the subtraction cannot overflow.
                RecommendConverter.loadRecommend(recommendIds, lastId-1, false, listener);
            }

            @Override
            public boolean hasLocalData() {
                return false;
            }
        });

        // Starting at the maximum makes the first page begin at the top of the id range.
        nextProvider.setStartCursor(Long.MAX_VALUE);

        nextProvider.setCallback(new DataProvider.ListLoaderCallback() {

            @Override
            public void onStateChanged(boolean isFirstPAge, boolean hasMore) {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onDataLoaded(ArrayList data) {

                // Null data is ignored, and load failures are not handled in this callback.
                if (data == null) {
                    return;
                }

                ArrayList<GroupStreamModel> items = RecommendConverter.toStreamModels(data);
                addItems(items);
            }
        });

        listView2 = new WaGroupStreamListView(getContext());
        listView2.setBackgroundColor(ViewUtils.getColor(R.color.wa_color_bg_1));

        refreshLayout = new WaUpdateAndFetchLayout<FeedItem>(context, listView2);
        refreshLayout.setRefreshListener(new WaUpdateAndFetchLayout.RefreshListener() {
            @Override
            public boolean onRefresh() {
                // The listener loads itself only the first time; once loaded is set, later pulls
                // return false and the layout updates.
                return loadOnce();
            }
        });
        refreshLayout.setProviderListener(this);

        stateLayout2 = new RetryLayout(context);
        // The empty state is the container's (its own StateLayout is never bound here).
        StateLayoutConfig emptyConfig = new StateLayoutConfig().setEmptyText("没有收藏任何内容");
        emptyConfig.iconResId = R.drawable.wa_bg_empty_content;
        stateLayout2.setConfig(emptyConfig);
        stateLayout2.setContent(refreshLayout);

        // The loading state is shown before the retry starts.
        stateLayout2.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                stateLayout2.showLoading();
                refreshLayout.retry();
            }
        });

        addView(stateLayout2);

        refreshLayout.setProviders(updateProvider, nextProvider);
    }

    /**
     * The loaded flag is set and never cleared, so detaching and reattaching does not reload.
     */
    private boolean loadOnce() {
        if (!loaded) {
            refreshLayout.update();
            stateLayout2.showLoading();
            loaded = true;

            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        loadOnce();
    }

    @Override
    public void onFirstPage(boolean isUpdate, boolean noData) {
        // An empty first page shows the empty state. Otherwise content is shown, and a first page
        // that is not an update scrolls back to the top.
        if (noData) {
            stateLayout2.showEmpty();
        } else {
            stateLayout2.showContent(isUpdate);

            if (!isUpdate) {
                listView2.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate(ArrayList<FeedItem> nextData, boolean noData) {
        // An empty refresh leaves the list untouched even when noData is true, so clear() only
        // runs when new items are added.
        if (nextData.isEmpty()) {
            return;
        }

        WaRecycleAdapter<GroupStreamModel> adapter = listView2.getAdapter();

        if (noData) {
            adapter.clear();
        }

        // cursor takes the legoId of the first item of the refresh.
        cursor = nextData.get(0).legoId;

        // New items go to the head of the list, then the list scrolls up to reveal them.
        adapter.addAll(0, RecommendConverter.toStreamModels(nextData));
        listView2.smoothScrollToPosition(0);
    }

    @Override
    public void onUpdateErr() {

    }

    @Override
    public void onNextPage(ArrayList<FeedItem> nextData, boolean noData) {
        // Null or empty pages are ignored.
        if (nextData == null || nextData.isEmpty()) {
            return;
        }

        listView2.getAdapter().addAll(RecommendConverter.toStreamModels(nextData));
    }

    @Override
    public void onNextErr() {

    }
}

package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.FeedItem;
import unnamed.RetryLayout;
import unnamed.StateLayoutConfig;
import unnamed.ThemeColors;
import unnamed.TitledPage;
import unnamed.ViewUtils;

/**
 * Search results page: a title bar with the keyword over a list of feed items (title and summary
 * rows), with loading, retry and empty states. The search starts in the constructor, so
 * createResult runs before a subclass's own fields are set.
 */
public abstract class BaseSearchView extends TitledPage {

    protected ResultConfig resultConfig = new ResultConfig();

    private final String keyword;
    private final String location;
    private RetryLayout stateView;
    private ScrollView scrollView;
    private LinearLayout listView;
    private BaseSearchResult result;
    private int loadedCount;
    private boolean loading;

    public BaseSearchView(Context context, String keyword, String location) {
        super(context, keyword);
        this.keyword = keyword;
        this.location = location;
        setBackgroundColor(ThemeColors.background());

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setBackgroundColor(ThemeColors.divider());
        scrollView = new ScrollView(context);
        scrollView.addView(listView);
        // At the bottom of the list the next page is asked for, when the page allows it.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (!scrollView.canScrollVertically(1) && !loading && loadedCount > 0
                        && result.hasMore && canLoadMore()) {
                    load(result);
                }
            }
        });

        stateView = new RetryLayout(context);
        stateView.setContent(scrollView);
        stateView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        setContent(stateView);

        reload();
    }

    /** Builds the search for (keyword, location). */
    protected abstract BaseSearchResult createResult(Object... params);

    /** Called for each item after its row has been added to the list. */
    protected abstract void onBindData(FeedItem feed);

    /** Fills the text and picture shown when nothing is found. */
    protected abstract void applyEmptyState(StateLayoutConfig layoutConfig);

    /** Whether further pages are loaded when the list is scrolled to its end. */
    protected abstract boolean canLoadMore();

    /**
     * Starts the search again from the first page. A reply to the search it replaces is dropped.
     */
    public void reload() {
        result = createResult(keyword, location);
        listView.removeAllViews();
        loadedCount = 0;
        stateView.showLoading();
        load(result);
    }

    private void load(final BaseSearchResult request) {
        loading = true;
        request.search(loadedCount, new UserSearchManager.SearchCallback() {
            @Override
            public void onResult(ArrayList<FeedItem> items, boolean hasMore, Exception e) {
                if (request != result) {
                    return;
                }
                loading = false;
                if (e != null) {
                    // A failed first page shows the retry state; a failed later page keeps the list.
                    if (loadedCount == 0) {
                        stateView.showRetry();
                    }
                    return;
                }
                request.hasMore = hasMore;
                for (FeedItem item : items) {
                    addRow(item);
                    onBindData(item);
                }
                loadedCount += items.size();
                if (loadedCount == 0) {
                    StateLayoutConfig config = new StateLayoutConfig();
                    applyEmptyState(config);
                    stateView.setConfig(config);
                    stateView.showEmpty();
                } else {
                    stateView.showContent(false);
                }
            }
        });
    }

    private void addRow(FeedItem item) {
        int padding = ViewUtils.dp(16);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(padding, ViewUtils.dp(12), padding, ViewUtils.dp(12));

        TextView titleView = new TextView(getContext());
        titleView.setText(item.title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(titleView);

        if (!TextUtils.isEmpty(item.summary)) {
            TextView summaryView = new TextView(getContext());
            summaryView.setText(item.summary);
            summaryView.setTextSize(13);
            summaryView.setTextColor(0xff808080);
            summaryView.setMaxLines(2);
            summaryView.setEllipsize(TextUtils.TruncateAt.END);
            summaryView.setPadding(0, ViewUtils.dp(4), 0, 0);
            row.addView(summaryView);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ViewUtils.dp(0.5f);
        listView.addView(row, params);
    }
}

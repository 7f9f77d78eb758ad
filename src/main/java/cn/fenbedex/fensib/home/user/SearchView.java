/*
 * Runs a user search by keyword and location, with load-more turned off and a fixed empty-state
 * message.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;

import unnamed.StateLayoutConfig;
import unnamed.FeedItem;
import unnamed.StringUtils;

public class SearchView extends BaseSearchView {

    public static class SearchRequest extends BaseSearchResult {
        private String location;
        private String keyword;

        public SearchRequest(String keyword, String location, ResultConfig resultConfig) {
            super(resultConfig);
            this.location = location;
            this.keyword = keyword;
            this.hasMore = true;
        }

        /**
         * Ignores start, so every call sends the same location, type and keyword to
         * UserSearchManager.
         */
        @Override
        protected void search(long start, UserSearchManager.SearchCallback callback) {
            UserSearchManager.getInstance().search(this.location, this.type, callback, keyword);
        }

    }

    private String location;

    public SearchView(Context context, String keyword, String location) {
        super(context, keyword, location);
        this.location = location;
    }


    @Override
    protected BaseSearchResult createResult(Object... params) {
        String keyword = (String) params[0];
        String queryLoc = (String) params[1];
        if (location != null) queryLoc = location;
        return new SearchRequest(keyword, queryLoc, resultConfig);
    }

    @Override
    protected void onBindData(FeedItem feed) {
    }

    @Override
    protected void applyEmptyState(StateLayoutConfig layoutConfig) {
        // Empty-state text means "no results found", with no button.
        layoutConfig.text = "未搜索到结果呢";
        layoutConfig.imageRes = 2131231405;
        layoutConfig.showButton = false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * Empty locations are ignored; otherwise the field changes before reload(), and createResult
     * reads it from then on.
     */
    public void setLocation(String location) {
        if (StringUtils.isEmpty(location))
            return;
        this.location = location;
        this.reload();
    }
}

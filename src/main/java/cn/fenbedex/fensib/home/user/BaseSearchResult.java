package cn.fenbedex.fensib.home.user;

/**
 * One search (keyword, place) of a search page. Subclasses send the request for a page starting
 * at the given offset; hasMore tells whether the server has further results.
 */
public abstract class BaseSearchResult {

    public String type;
    public boolean hasMore;

    public BaseSearchResult(ResultConfig config) {
        this.type = config.type;
    }

    protected abstract void search(long start, UserSearchManager.SearchCallback callback);
}

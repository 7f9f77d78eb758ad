/*
 * Builds a feed search query, fetches it with HttpRequester and turns the reply's "list" into
 * FeedItem objects for a SearchCallback. The shared instance from getInstance holds no state, so
 * calls don't affect each other. Every search asks for start 0, so only the first page is ever
 * requested.
 */
package cn.fenbedex.fensib.home.user;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedItem;
import unnamed.HttpRequester;
import unnamed.StringUtils;

/**
 * Searches the feed for a keyword, optionally in one place.
 */
public class UserSearchManager {

    private static final int PAGE_SIZE = 20;
    private static final UserSearchManager INSTANCE = new UserSearchManager();

    /**
     * items and hasMore are valid when e is null; otherwise items is null.
     */
    public interface SearchCallback {
        void onResult(ArrayList<FeedItem> items, boolean hasMore, Exception e);
    }

    public static UserSearchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the first page (one page of up to 20 items). A null or empty location searches
     * everywhere.
     */
    public void search(String location, String type, final SearchCallback callback, String keyword) {
        // The keyword is encoded, and a null location or type becomes an empty parameter. For
        // example, location null and type "video" gives ...&location=&type=video&start=0&limit=20.
        String url = "https://api.chatservice.example/feed/search?keyword=" + Uri.encode(keyword)
                + "&location=" + (location == null ? "" : Uri.encode(location))
                + "&type=" + (type == null ? "" : Uri.encode(type))
                + "&start=0&limit=" + PAGE_SIZE;
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                // A transport failure is passed on as it is, before any parsing.
                if (e != null) {
                    callback.onResult(null, false, e);
                    return;
                }
                JSONObject object = StringUtils.parseJsonObject(body);
                // An unparseable body and a server error both end as an Exception holding a
                // message, so the callback sees a single kind of failure.
                String message = object == null ? "搜索结果无法解析" : StringUtils.getErrorMessage(object);
                if (message != null) {
                    callback.onResult(null, false, new Exception(message));
                    return;
                }
                ArrayList<FeedItem> items = new ArrayList<>();
                JSONArray list = object.optJSONArray("list");
                // A missing "list" yields an empty result. Entries that are not objects, or that
                // FeedItem.parse rejects, are skipped, so fewer than 20 items may come back.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    FeedItem item = entry == null ? null : FeedItem.parse(entry);
                    if (item != null) {
                        items.add(item);
                    }
                }
                // A missing has_more reads as false.
                callback.onResult(items, object.optBoolean("has_more"), null);
            }
        });
    }
}

package cn.fenbedex.fensib.card_feature.recommend;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.common.base_model.ContentModel;
import cn.fenbedex.fensib.universe.main.stream.GroupStreamModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedItem;
import unnamed.HttpRequester;
import unnamed.StringUtils;

/**
 * Recommended posts for the group stream, 10 a page by descending lego id, and their cards.
 */
public class RecommendConverter {

    private static final int PAGE_SIZE = 10;

    /**
     * A refresh asks for the newest page. Paging asks for the posts with ids up to lastId (the
     * stream passes one below the last id it shows); the server takes the exclusive bound, so it
     * gets lastId + 1, or 0 (the start) when lastId is at the top of the range. The callback gets
     * null when the request fails.
     */
    public static void loadRecommend(ArrayList<String> ids, long lastId, boolean isRefresh,
                                     final DataCallback<ArrayList<FeedItem>> callback) {
        long bound = isRefresh || lastId < 0 || lastId >= Long.MAX_VALUE - 1 ? 0 : lastId + 1;
        String url = "https://api.chatservice.example/recommend/list?uid=" + UserSession.getUid()
                + "&token=" + UserSession.getToken()
                + "&last_id=" + bound + "&limit=" + PAGE_SIZE + "&refresh=" + (isRefresh ? 1 : 0);
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                JSONObject reply = StringUtils.parseJson(body);
                if (e != null || reply == null || StringUtils.getErrorMessage(reply) != null) {
                    callback.onValue(null);
                    return;
                }
                ArrayList<FeedItem> items = new ArrayList<>();
                JSONArray list = reply.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    FeedItem item = FeedItem.parse(list.optJSONObject(i));
                    if (item != null) {
                        items.add(item);
                    }
                }
                callback.onValue(items);
            }
        });
    }

    /**
     * One card per feed item: icon, title, summary as subtitle, the first content link, the
     * author's name and the creation time.
     */
    public static ArrayList<GroupStreamModel> toStreamModels(ArrayList<FeedItem> items) {
        ArrayList<GroupStreamModel> models = new ArrayList<>();
        if (items == null) {
            return models;
        }
        for (FeedItem item : items) {
            if (item == null) {
                continue;
            }
            GroupStreamModel model = new GroupStreamModel();
            model.iconUrl = item.icon;
            model.title = item.title;
            model.subtitle = item.summary;
            if (!item.content.items.isEmpty()) {
                ContentModel content = item.content.items.get(0).getDataModel();
                model.linkUrl = content.url;
            }
            model.author = item.author.name;
            model.time = item.createdAt;
            model.feedItem = item;
            models.add(model);
        }
        return models;
    }
}

/*
 * Turns one post JSON object into plain public fields, with Author and Content holders and Item
 * wrappers around ContentModel. parse is the only builder: it copies each scalar with the org.json
 * opt getters, so a missing key gives empty text or zero instead of an exception, then fills
 * author and content from their nested objects when present.
 */
package unnamed;

import cn.fenbedex.fensib.common.base_model.ContentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post ("lego") as the feed, search and detail replies send it:
 * {"lego_id","title","summary","icon","city","created_at","author":{uid,name,avatar},
 * "content":{"json_data","extra":{…},"items":[{"type","url"}]}}.
 * author, content and content.extra are never null after parse.
 */
public class FeedItem {

    public long legoId;
    public String title;
    public String summary;
    public String icon;
    public String city;
    public long createdAt;
    public Author author;
    public Content content;

    /**
     * When the reply has no "author" object, uid stays 0 and name and avatar stay null, not empty
     * text.
     */
    public static class Author {
        public int uid;
        public String name;
        public String avatar;
    }

    /**
     * items starts as an empty list, so it is never null; jsonData stays null when "content" is
     * missing.
     */
    public static class Content {
        public String jsonData;
        public JSONObject extra;
        public List<Item> items = new ArrayList<>();
    }

    /**
     * The constructor is package-private, so only parse creates items; each wraps a ContentModel
     * holding one entry's type and url.
     */
    public static class Item {
        private final ContentModel dataModel;

        Item(ContentModel dataModel) {
            this.dataModel = dataModel;
        }

        public ContentModel getDataModel() {
            return dataModel;
        }
    }

    /**
     * Null for a null object or one without "lego_id".
     */
    public static FeedItem parse(JSONObject o) {
        if (o == null || !o.has("lego_id")) {
            return null;
        }
        FeedItem item = new FeedItem();
        // optLong gives 0 for a missing or non-numeric value, and the same holds for created_at.
        item.legoId = o.optLong("lego_id");
        item.title = o.optString("title");
        item.summary = o.optString("summary");
        item.icon = o.optString("icon");
        item.city = o.optString("city");
        item.createdAt = o.optLong("created_at");

        item.author = new Author();
        JSONObject author = o.optJSONObject("author");
        if (author != null) {
            item.author.uid = author.optInt("uid");
            item.author.name = author.optString("name");
            item.author.avatar = author.optString("avatar");
        }

        item.content = new Content();
        JSONObject content = o.optJSONObject("content");
        if (content != null) {
            item.content.jsonData = content.optString("json_data");
            item.content.extra = content.optJSONObject("extra");
            JSONArray items = content.optJSONArray("items");
            // The null check sits in the loop condition, so a missing or non-array "items" simply
            // adds nothing.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject entry = items.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // JSON array.
                if (entry != null) {
                    ContentModel model = new ContentModel();
                    model.type = entry.optString("type");
                    model.url = entry.optString("url");
                    item.content.items.add(new Item(model));
                }
            }
        }
        // This runs outside the content block, so extra is also filled when "content" itself is
        // missing.
        if (item.content.extra == null) {
            item.content.extra = new JSONObject();
        }
        return item;
    }
}

/*
 * Keeps one shared instance that asks the chat service for the signed-in user's notices and turns
 * the JSON reply into Notice objects for a NoticeCallback. The request URL is built from the
 * UserSession uid and token plus the wanted count and sent with HttpRequester.get. The reply's
 * "notices" array is read entry by entry, and any parse failure replaces the whole list with null.
 */
package cn.fenbedex.fensib.common.room.chat;

import android.net.Uri;

import cn.fenbedex.fensib.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.Notice;
import unnamed.NoticeCallback;

/**
 * Loads the signed-in user's latest notices.
 */
public class NoticeManager {
    private static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls back on the main thread with up to count notices, newest first, or with null when the
     * request fails or the reply holds no notice list.
     */
    public void loadNotices(int count, final NoticeCallback callback) {
        // Only the token goes through Uri.encode; uid and count are appended as they are, and
        // count is not range-checked.
        String url = "https://api.chatservice.example/notice/list?uid=" + UserSession.getUid()
                + "&token=" + Uri.encode(UserSession.getToken()) + "&limit=" + count;
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                ArrayList<Notice> notices = new ArrayList<>();
                try {
                    // This throws when the body is not a JSON object or has no "notices" array,
                    // which lands in the catch below.
                    JSONArray array = new JSONObject(body).getJSONArray("notices");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Notice notice = new Notice();
                        // The opt getters fall back to 0 or "" for a missing key, so an entry
                        // missing fields is still added rather than skipped.
                        notice.id = o.optLong("id");
                        notice.type = o.optString("type");
                        notice.content = o.optString("content");
                        notice.createdAt = o.optLong("created_at");
                        notices.add(notice);
                    }
                } catch (Exception ex) {
                    // Notices parsed before the failure are dropped too, so the callback never
                    // gets a partial list.
                    notices = null;
                }
                callback.onLoaded(notices);
            }
        });
    }
}

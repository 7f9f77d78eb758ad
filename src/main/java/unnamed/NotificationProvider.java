/*
 * Builds the notification-list URL from the session, the joined types, the cursor and the page
 * size, and fetches it with HttpRequester. loadPage turns the reply into a page of parsed models
 * and marks the provider finished when the server says there is no more. PagedProvider then asks
 * nextCursor to derive the next cursor from that page.
 */
package unnamed;

import android.text.TextUtils;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.common.provider.PagedProvider;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notifications of the given types, newest first, 20 a page. The cursor is a time: 0 asks for the
 * newest page, then the oldest timestamp of the last page. A reply with has_more false finishes it.
 */
public class NotificationProvider extends PagedProvider<NotificationModel> {

    private static final int PAGE_SIZE = 20;

    private final String types;

    public NotificationProvider(String[] types) {
        // A null array means no type filter. ["a","b"] becomes "a,b". An empty array joins to "",
        // not null, so the query still carries "&types=".
        this.types = types == null ? null : TextUtils.join(",", types);
        setStartCursor(0);
    }

    @Override
    protected void loadPage(long cursor, final DataCallback<ArrayList<NotificationModel>> cb) {
        String url = "https://api.chatservice.example/note_center/user/notification/list?uid=" + UserSession.getUid()
                + "&token=" + UserSession.getToken()
                + (types == null ? "" : "&types=" + types)
                + "&cursor=" + cursor + "&limit=" + PAGE_SIZE;
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                JSONObject reply = StringUtils.parseJson(body);
                // A transport error, a body that is not a JSON object, or any error field all give
                // the callback null rather than an empty page, and leave the finished flag
                // untouched.
                if (e != null || reply == null || StringUtils.getErrorMessage(reply) != null) {
                    cb.onValue(null);
                    return;
                }
                ArrayList<NotificationModel> page = new ArrayList<>();
                JSONArray list = reply.optJSONArray("notifications");
                // A reply without a "notifications" array yields an empty page, and entries that
                // do not parse are skipped.
                for (int i = 0; list != null && i < list.length(); i++) {
                    NotificationModel model = JsonModelParser.parse(NotificationModel.class, list.optJSONObject(i));
                    if (model != null) {
                        page.add(model);
                    }
                }
                // optBoolean defaults to false, so a reply without "has_more" also finishes
                // paging.
                if (!reply.optBoolean("has_more")) {
                    setFinished(true);
                }
                cb.onValue(page);
            }
        });
    }

    @Override
    protected long nextCursor(ArrayList<NotificationModel> page, long cursor) {
        // A failed or empty page keeps the same cursor, so the next load repeats the request.
        if (page == null || page.isEmpty()) {
            return cursor;
        }
        // The whole page is scanned instead of trusting its order: timestamps 300, 200, 250 give
        // 200 as the next cursor.
        long oldest = page.get(0).timestamp;
        for (NotificationModel model : page) {
            oldest = Math.min(oldest, model.timestamp);
        }
        return oldest;
    }
}

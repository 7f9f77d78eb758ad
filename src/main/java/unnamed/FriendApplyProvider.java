/*
 * Loads the current user's friend applications with one GET carrying uid and token, and maps each
 * application's "source_user" into a GroupNotificationItemModel row. There is no paging: the
 * cursor is not used, the whole list arrives at once, and the provider marks itself finished
 * before handing the rows over. Any failure yields null instead of a list.
 */
package unnamed;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationItemModel;
import cn.fenbedex.fensib.common.provider.PagedProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's friend applications, newest first, as notification rows in one batch.
 */
public class FriendApplyProvider extends PagedProvider<GroupNotificationItemModel> {

    /**
     * Callbacks run on the main thread, since HttpRequester posts its reply there.
     */
    @Override
    protected void loadPage(long cursor, final DataCallback<ArrayList<GroupNotificationItemModel>> cb) {
        String url = "https://api.chatservice.example/arena/user/friend/application/list?uid=" + UserSession.getUid()
                + "&token=" + UserSession.getToken();
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                JSONObject reply = StringUtils.parseJson(body);
                // A transport error, a body that does not parse, or a reply carrying an error
                // message all end in a null list.
                if (e != null || reply == null || StringUtils.getErrorMessage(reply) != null) {
                    cb.onValue(null);
                    return;
                }
                ArrayList<GroupNotificationItemModel> items = new ArrayList<>();
                JSONArray list = reply.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject application = list.optJSONObject(i);
                    // An application without a source_user object is skipped instead of producing
                    // an empty row.
                    JSONObject user = application == null ? null : application.optJSONObject("source_user");
                    if (user == null) {
                        continue;
                    }
                    GroupNotificationItemModel item = new GroupNotificationItemModel();
                    item.uid = user.optInt("uid");
                    item.name = user.optString("name");
                    item.avatar = user.optString("avatar");
                    // Every row gets the same fixed action text.
                    item.actionText = "请求添加你为好友";
                    // The row time comes from the application's created_at, not from the user
                    // object.
                    item.time = application.optLong("created_at");
                    items.add(item);
                }
                // Everything comes in this one batch.
                setFinished(true);
                // Called after setFinished, so code run from the callback already sees no further
                // page pending.
                cb.onValue(items);
            }
        });
    }
}

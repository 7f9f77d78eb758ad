package unnamed;

import cn.fenbedex.fensib.card_feature.talk.group_notification.data.GroupNotificationData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice from /notice/list. content is JSON text; parse() turns it into the model for type.
 */
public class Notice {
    public long id;
    public String type;
    public String content;
    public long createdAt;
    public GroupNotificationData model;

    /**
     * Leaves model null when the content is not a JSON object or the type is unknown.
     */
    public void parse() {
        try {
            model = GroupNotificationData.create(type, new JSONObject(content));
        } catch (JSONException e) {
            model = null;
        }
    }
}

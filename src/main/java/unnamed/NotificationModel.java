package unnamed;

import cn.fenbedex.fensib.card_feature.talk.group_notification.data.GroupNotificationData;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;

import org.json.JSONObject;

/**
 * One notification as the server sends it: {"key","type","timestamp","payload"}. The payload stays
 * raw until parsePayload turns it into the model for the type.
 */
public class NotificationModel {

    @JsonKey(key = "key")
    public String key;

    @JsonKey(key = "type")
    public String type;

    @JsonKey(key = "timestamp")
    public long timestamp;

    @JsonKey(key = "payload")
    public JSONObject payloadJson;

    public GroupNotificationData payload;

    public int talkType;

    public void parsePayload() {
        payload = GroupNotificationData.create(type, payloadJson);
    }

    public long getTime() {
        return timestamp;
    }
}

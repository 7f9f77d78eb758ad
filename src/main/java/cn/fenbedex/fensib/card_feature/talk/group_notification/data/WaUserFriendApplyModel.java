package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A friend application (user_friend_apply). The applicant comes as "source_user" in notifications
 * and as "target_user" in notices.
 */
public class WaUserFriendApplyModel extends GroupNotificationData {

    public UserModel mSourceUser;

    @Override
    protected void parse(JSONObject payload) {
        JSONObject user = payload.optJSONObject("source_user");
        if (user == null) {
            user = payload.optJSONObject("target_user");
        }
        mSourceUser = UserModel.parse(user);
    }

    @Override
    public String getListItemSummary() {
        return mSourceUser.mName;
    }
}

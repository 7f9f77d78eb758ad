package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A user who joined a group (group_member_add); the summary is the group's name.
 */
public class WaGroupMemberAddModel extends GroupNotificationData {

    public UserModel mSourceUser;
    public GroupModel mGroupModel;

    @Override
    protected void parse(JSONObject payload) {
        mSourceUser = UserModel.parse(payload.optJSONObject("source_user"));
        mGroupModel = GroupModel.parse(payload.optJSONObject("group"));
    }

    @Override
    public String getListItemSummary() {
        return mGroupModel.mGroup;
    }
}

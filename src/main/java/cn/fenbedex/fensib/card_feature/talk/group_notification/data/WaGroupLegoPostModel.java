/*
 * Parses a group post payload into its sender, the post and the group it was sent to. The row
 * summary uses the post alone; the group is parsed but the summary does not read it.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A post sent to a group (group_lego_post), also the payload of group_subscribe_notify.
 */
public class WaGroupLegoPostModel extends GroupNotificationData {

    public UserModel mSourceUser;
    public LegoModel mLegoModel;
    public GroupModel mGroupModel;

    @Override
    protected void parse(JSONObject payload) {
        mSourceUser = UserModel.parse(payload.optJSONObject("source_user"));
        mLegoModel = LegoModel.parse(payload.optJSONObject("lego"));
        mGroupModel = GroupModel.parse(payload.optJSONObject("group"));
    }

    @Override
    public String getListItemSummary() {
        // Reads only the post, so the group has no effect on the summary.
        return mLegoModel.getSummary();
    }
}

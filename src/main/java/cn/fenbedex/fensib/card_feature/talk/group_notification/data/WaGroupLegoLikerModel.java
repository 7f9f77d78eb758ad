/*
 * Parses a group_lego_like payload, reading the liking user from "auditor" and the post from
 * "lego"; the row summary comes from the post.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A like on a post (group_lego_like); the liker comes as "auditor".
 */
public class WaGroupLegoLikerModel extends GroupNotificationData {

    public UserModel mAuditor;
    public LegoModel mLegoModel;

    @Override
    protected void parse(JSONObject payload) {
        // The liker is stored under the auditor name, matching the payload key.
        mAuditor = UserModel.parse(payload.optJSONObject("auditor"));
        mLegoModel = LegoModel.parse(payload.optJSONObject("lego"));
    }

    @Override
    public String getListItemSummary() {
        return mLegoModel.getSummary();
    }
}

/*
 * Parses a group_lego_forward payload: the forwarding user from "source_user" and the post from
 * "lego". The row summary is the post's summary.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A post forwarded by a user (group_lego_forward).
 */
public class WaGroupLegoForwardModel extends GroupNotificationData {

    public UserModel mSourceUser;
    public LegoModel mLegoModel;

    @Override
    protected void parse(JSONObject payload) {
        mSourceUser = UserModel.parse(payload.optJSONObject("source_user"));
        mLegoModel = LegoModel.parse(payload.optJSONObject("lego"));
    }

    @Override
    public String getListItemSummary() {
        // Depends on parse having set mLegoModel first.
        return mLegoModel.getSummary();
    }
}

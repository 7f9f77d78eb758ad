/*
 * Parses a group_lego_audit payload into the auditing user and the picked post; the row summary is
 * the post's own summary.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A post picked by an auditor (group_lego_audit).
 */
public class WaGroupLegoAuditModel extends GroupNotificationData {

    public UserModel mAuditor;
    public LegoModel mLegoModel;

    @Override
    protected void parse(JSONObject payload) {
        mAuditor = UserModel.parse(payload.optJSONObject("auditor"));
        mLegoModel = LegoModel.parse(payload.optJSONObject("lego"));
    }

    @Override
    public String getListItemSummary() {
        // Reads mLegoModel, which is null until parse has run.
        return mLegoModel.getSummary();
    }
}

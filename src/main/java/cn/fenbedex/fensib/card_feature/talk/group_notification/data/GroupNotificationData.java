package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * Payload of one notification. create picks the subclass by the notification type; the user, post
 * and group sub-objects are always present (empty when the payload lacks them).
 */
public abstract class GroupNotificationData {

    public static GroupNotificationData create(String type, JSONObject payload) {
        if (type == null || payload == null) {
            return null;
        }
        GroupNotificationData data;
        switch (type) {
            case "group_lego_post":
            case "group_subscribe_notify":
                data = new WaGroupLegoPostModel();
                break;
            case "group_lego_audit":
                data = new WaGroupLegoAuditModel();
                break;
            case "group_lego_forward":
                data = new WaGroupLegoForwardModel();
                break;
            case "group_lego_comment":
            case "group_lego_comment_reply":
                data = new WaGroupLegoCommentModel();
                break;
            case "group_lego_like":
                data = new WaGroupLegoLikerModel();
                break;
            case "group_member_add":
                data = new WaGroupMemberAddModel();
                break;
            case "user_friend_apply":
                data = new WaUserFriendApplyModel();
                break;
            default:
                return null;
        }
        data.parse(payload);
        return data;
    }

    protected abstract void parse(JSONObject payload);

    /**
     * The second line of a notification row.
     */
    public abstract String getListItemSummary();

    /**
     * A user in a payload ("auditor", "source_user", "commenter").
     */
    public static class UserModel {
        public int mUid;
        public String mName;
        public String mAvatar;

        static UserModel parse(JSONObject o) {
            UserModel user = new UserModel();
            if (o != null) {
                user.mUid = o.optInt("uid");
                user.mName = o.optString("name");
                user.mAvatar = o.optString("avatar");
            }
            return user;
        }
    }

    /**
     * The post ("lego") a notification is about.
     */
    public static class LegoModel {
        public long mId;
        public String mTitle;
        public String mSummary;

        static LegoModel parse(JSONObject o) {
            LegoModel lego = new LegoModel();
            if (o != null) {
                lego.mId = o.optLong("id");
                lego.mTitle = o.optString("title");
                lego.mSummary = o.optString("summary");
            }
            return lego;
        }

        /**
         * The summary, or the title when there is no summary.
         */
        String getSummary() {
            return mSummary == null || mSummary.isEmpty() ? mTitle : mSummary;
        }
    }

    /**
     * The group a notification is about; mGroup is the group's name.
     */
    public static class GroupModel {
        public String mGroup;

        static GroupModel parse(JSONObject o) {
            GroupModel group = new GroupModel();
            if (o != null) {
                group.mGroup = o.optString("group");
            }
            return group;
        }
    }
}

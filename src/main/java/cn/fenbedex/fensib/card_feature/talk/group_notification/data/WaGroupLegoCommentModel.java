package cn.fenbedex.fensib.card_feature.talk.group_notification.data;

import org.json.JSONObject;

/**
 * A comment on a post, or a reply to a comment (group_lego_comment, group_lego_comment_reply).
 * The summary is the post's; the comment itself comes from getCommentString.
 */
public class WaGroupLegoCommentModel extends GroupNotificationData {

    public UserModel mCommenter;
    public LegoModel mLegoModel;
    public boolean mIsReply;
    private String mComment;

    @Override
    protected void parse(JSONObject payload) {
        mCommenter = UserModel.parse(payload.optJSONObject("commenter"));
        mLegoModel = LegoModel.parse(payload.optJSONObject("lego"));
        mComment = payload.optString("comment");
        mIsReply = payload.optBoolean("is_reply");
    }

    public String getCommentString() {
        return mComment;
    }

    @Override
    public String getListItemSummary() {
        return mLegoModel.getSummary();
    }
}

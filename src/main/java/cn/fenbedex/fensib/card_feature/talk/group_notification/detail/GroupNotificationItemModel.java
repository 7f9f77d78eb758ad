package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

/**
 * One row of the notification list. legoId 0 means the row has no post; a tap then opens the
 * user's profile.
 */
public class GroupNotificationItemModel {

    public String key;

    public int uid;

    public String name;

    public String avatar;

    public String actionText;

    public String commentPrefix;

    public String comment;

    public long legoId;

    public boolean isReply;

    public String summary;

    public long time;

    public boolean isNew;
}

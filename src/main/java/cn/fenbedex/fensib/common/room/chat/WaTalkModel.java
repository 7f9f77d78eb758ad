package cn.fenbedex.fensib.common.room.chat;

/**
 * A talk (chat or notification channel): its type and its display name.
 */
public class WaTalkModel {
    public int mType;
    public String mName;
}

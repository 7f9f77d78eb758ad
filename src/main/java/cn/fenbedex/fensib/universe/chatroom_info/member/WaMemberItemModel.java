package cn.fenbedex.fensib.universe.chatroom_info.member;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

/**
 * Model of one member grid cell.
 */
public class WaMemberItemModel {
    public WaUserInfoModel userInfo;

    public WaMemberItemModel(WaUserInfoModel userInfo) {
        this.userInfo = userInfo;
    }
}

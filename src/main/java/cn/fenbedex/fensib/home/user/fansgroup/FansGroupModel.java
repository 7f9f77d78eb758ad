/*
 * A plain holder whose public fields JsonModelParser fills from the keys named in the JsonKey
 * annotations; GroupPage reads the name, member count and description.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

/**
 * A group, parsed from {"id","group","owner_uid","member_count","desc"}.
 */
public class FansGroupModel {
    @JsonKey(key = "id")
    public String mId;
    @JsonKey(key = "group")
    public String mGroup;
    @JsonKey(key = "owner_uid")
    public int mOwnerUid;
    @JsonKey(key = "member_count")
    public int mMemberCount;
    @JsonKey(key = "desc")
    public String mDesc;
}

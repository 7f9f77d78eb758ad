package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupModel;

import org.json.JSONArray;

/**
 * Reply of the introduction request (the user's profile). mFlowers and mGroupModel are filled by
 * UserProfileApi from the reply's "flowers" and "group".
 */
public class WaProfileRequestModel {
    @JsonKey(key = "uid")
    public int mUid;
    @JsonKey(key = "name")
    public String mName;
    @JsonKey(key = "avatar")
    public String mAvatar;
    @JsonKey(key = "desc")
    public String mDesc;

    public JSONArray mFlowers;
    public FansGroupModel mGroupModel;
}

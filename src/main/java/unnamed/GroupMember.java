package unnamed;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

/**
 * One member of a group, parsed from {"id","name","avatar"} of the member list reply.
 */
public class GroupMember {
    @JsonKey(key = "id")
    public int id;
    @JsonKey(key = "name")
    public String name;
    @JsonKey(key = "avatar")
    public String avatar;
    /** The group the member was loaded for; set by GroupMemberApi, read by the invite page. */
    public String groupId;
}

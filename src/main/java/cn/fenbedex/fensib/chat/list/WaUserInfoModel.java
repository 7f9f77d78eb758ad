/*
 * Holds a user profile filled in one of two ways: through fields tagged with JsonKey for the
 * framework's JSON mapping, or through a constructor that reads the same keys by hand. In the
 * constructor, a missing or null text key becomes "", a missing uid becomes 0, and career stays
 * null when it is absent or not an object. The getters and toString only read the fields.
 */
package cn.fenbedex.fensib.chat.list;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server sends it. Text fields start as "", so an absent value reads as empty.
 */
public class WaUserInfoModel {
    @JsonKey(key = "uid")
    public int mUserId;
    @JsonKey(key = "name")
    public String mNickName = "";
    @JsonKey(key = "avatar")
    public String mAvatar = "";
    @JsonKey(key = "city")
    public String city = "";
    @JsonKey(key = "career_text")
    public String career_text = "";
    @JsonKey(key = "company")
    public String company = "";
    @JsonKey(key = "company_position")
    public String company_position = "";
    @JsonKey(key = "weixin_account")
    public String weixin_account = "";
    @JsonKey(key = "weixin_visibility")
    public String weixin_visibility = "";
    @JsonKey(key = "desc")
    public String desc = "";
    @JsonKey(key = "phone")
    public String phone = "";
    @JsonKey(key = "remark")
    public String remark = "";
    @JsonKey(key = "career")
    public JSONObject career;

    /**
     * Leaves text fields at "" and mUserId at 0, ready to be filled through the JsonKey names.
     */
    public WaUserInfoModel() {
    }

    /**
     * Each read goes through opt or isNull, so a missing key falls back to a default; uid defaults
     * to 0.
     */
    public WaUserInfoModel(JSONObject o) throws JSONException {
        mUserId = o.optInt("uid");
        mNickName = text(o, "name");
        mAvatar = text(o, "avatar");
        city = text(o, "city");
        career_text = text(o, "career_text");
        company = text(o, "company");
        company_position = text(o, "company_position");
        weixin_account = text(o, "weixin_account");
        weixin_visibility = text(o, "weixin_visibility");
        desc = text(o, "desc");
        phone = text(o, "phone");
        remark = text(o, "remark");
        career = o.optJSONObject("career");
    }

    private static String text(JSONObject o, String key) {
        // isNull is true both for an absent key and for JSON null, so either one gives "".
        return o.isNull(key) ? "" : o.optString(key);
    }

    public int getUserId() {
        return mUserId;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Leaves out the avatar, contact and phone fields; "career" here prints the career_text
        // string, not the career object.
        return "WaUserInfoModel{uid=" + mUserId + ", name=" + mNickName + ", city=" + city
                + ", career=" + career_text + ", company=" + company + "}";
    }
}

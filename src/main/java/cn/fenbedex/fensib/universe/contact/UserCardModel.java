/*
 * Holds the user's own card as read from JSON. Each field carries a JsonKey naming its key.
 * ContactView fills this model with JsonModelParser from the card response, then reads it through
 * the getters for the card view and the completeness check. The career is a nested model, and the
 * visibility is the only field with a setter.
 */
package cn.fenbedex.fensib.universe.contact;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

// 我的名片
public class UserCardModel {


    @JsonKey(key = "name")
    private String name;
    @JsonKey(key = "avatar")
    private String avatar;
    @JsonKey(key = "phone")
    private String phone;
    @JsonKey(key = "desc")
    private String desc;
    @JsonKey(key = "career")
    private WaMyCardInfoCareerModel career;
    @JsonKey(key = "weixin_account")
    private String weixinAccount;
    @JsonKey(key = "city")
    private String city;
    @JsonKey(key = "company")
    private String company;
    @JsonKey(key = "company_position")
    private String companyPosition;
    @JsonKey(key = "weixin_visibility")
    private String weixinVisibility;

    public UserCardModel() {
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc() {
        return desc;
    }

    public WaMyCardInfoCareerModel getCareer() {
        return career;
    }

    public String getWeixinAccount() {
        return weixinAccount;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyPosition() {
        return companyPosition;
    }

    public String getWeixinVisibility() {
        return weixinVisibility;
    }

    /**
     * Only the exact string PRIVATE gives false; null or any other value counts as visible. The
     * result is a boxed Boolean.
     */
    public Boolean isWeixinVisible() {
        if ("PRIVATE".equals(weixinVisibility)) {
            return false;
        }
        return true;
    }

    public void setWeixinVisibility(String weixinVisibility) {
        this.weixinVisibility = weixinVisibility;
    }
}

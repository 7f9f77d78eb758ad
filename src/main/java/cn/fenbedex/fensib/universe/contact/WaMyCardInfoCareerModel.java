package cn.fenbedex.fensib.universe.contact;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

/**
 * The "career" object of the user's card: the industry text.
 */
public class WaMyCardInfoCareerModel {
    @JsonKey(key = "career_text")
    private String career_text;

    public String getCareer_text() {
        return career_text;
    }
}

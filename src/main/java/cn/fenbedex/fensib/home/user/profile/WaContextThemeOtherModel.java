/*
 * Holds the trust, quote and quoter values of a theme's other object, each tagged with its JSON
 * key. WaContextThemeModel refers to it through its other field, and the accessors only read and
 * write the fields.
 */
package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

public class WaContextThemeOtherModel extends WaJSONModel {

    @JsonKey(name = "trust")
    private int trust;

    @JsonKey(name = "quote")
    private String quote;

    @JsonKey(name = "quoter")
    private String quoter;

    public int getTrust() {
        return trust;
    }

    public void setTrust(int trust) {
        this.trust = trust;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuoter() {
        return quoter;
    }

    public void setQuoter(String quoter) {
        this.quoter = quoter;
    }
}

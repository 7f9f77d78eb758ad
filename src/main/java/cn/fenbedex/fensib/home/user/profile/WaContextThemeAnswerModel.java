package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * The "answer" object of a context theme: its title and its cover picture.
 */
public class WaContextThemeAnswerModel extends WaJSONModel {

    @JsonKey(name = "title")
    private String title;

    @JsonKey(name = "cover_img")
    private CoverImage cover_img;

    public String getTitle() {
        return title;
    }

    public CoverImage getCover_img() {
        return cover_img;
    }

    /**
     * The "cover_img" object; src is the picture's address.
     */
    public static class CoverImage extends WaJSONModel {

        @JsonKey(name = "src")
        private String src;

        public String getSrc() {
            return src;
        }
    }
}

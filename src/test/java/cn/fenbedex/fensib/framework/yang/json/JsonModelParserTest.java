/*
 * Tests check that JsonModelParser.parse fills model classes from a JSONObject. Fields are matched
 * by the key or name in each field's @JsonKey, and nested models are filled from nested objects,
 * at least two levels deep. Wrong shapes and missing input give null for the field or the whole
 * model.
 */
package cn.fenbedex.fensib.framework.yang.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.fenbedex.fensib.home.user.profile.WaContextThemeModel;
import cn.fenbedex.fensib.home.user.profile.WaSearchResultModel;
import cn.fenbedex.fensib.universe.contact.UserCardModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonModelParserTest {

    @Test
    public void fillsNestedModelsByKeyAndByName() throws Exception {
        // @JsonKey(key=...): the card with its nested career model
        UserCardModel card = JsonModelParser.parse(UserCardModel.class, new JSONObject("{\"uid\":1001,\"name\":\"张三\","
                + "\"career\":{\"career_text\":\"互联网\"},\"weixin_visibility\":\"PRIVATE\",\"desc\":null}"));
        assertEquals("张三", card.getName());
        assertEquals("互联网", card.getCareer().getCareer_text());
        assertEquals("PRIVATE", card.getWeixinVisibility());
        // A JSON null maps to a null field, not the string "null".
        assertNull(card.getDesc());

        // @JsonKey(name=...): a search result with models nested two deep
        WaSearchResultModel result = JsonModelParser.parse(WaSearchResultModel.class, new JSONObject(
                "{\"timestamp\":1563955200000,\"author\":{\"uid\":1002,\"name\":\"李四\"},\"theme\":{\"lego_id\":3001,"
                + "\"answer\":{\"title\":\"增长\",\"cover_img\":{\"src\":\"c.png\"}},\"other\":{\"trust\":5,\"quote\":\"引用\"}}}"));
        // The timestamp exceeds the int range, so it must be read as a long.
        assertEquals(1563955200000L, result.getTimestamp());
        assertEquals("李四", result.getAuthor().getName());
        WaContextThemeModel theme = result.getTheme();
        assertEquals(3001, theme.getLego_id());
        assertEquals("c.png", theme.getAnswer().getCover_img().getSrc());
        assertEquals(5, theme.getOther().getTrust());
        assertEquals("引用", theme.getOther().getQuote());

        // an error reply, a nested value of the wrong shape, no object
        assertNull(JsonModelParser.parse(UserCardModel.class, new JSONObject("{\"error\":{\"code\":404,\"message\":\"x\"}}")));
        // A string where a nested object is expected leaves that field null, while the other
        // fields still parse.
        assertNull(JsonModelParser.parse(UserCardModel.class, new JSONObject("{\"name\":\"a\",\"career\":\"x\"}")).getCareer());
        // A null object gives null, with no exception.
        assertNull(JsonModelParser.parse(WaSearchResultModel.class, null));
    }
}

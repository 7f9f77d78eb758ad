/*
 * Thin static wrappers that forward to StringUtils. getError maps to getErrorMessage.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Same helpers as StringUtils under other names.
 */
public class StringHelper {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static JSONObject parseJson(String text) {
        return StringUtils.parseJson(text);
    }

    public static String getError(JSONObject o) {
        return StringUtils.getErrorMessage(o);
    }
}

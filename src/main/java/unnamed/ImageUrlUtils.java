package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picture addresses come either as one URL or as a JSON array of URLs.
 */
public class ImageUrlUtils {

    /** The URL itself, or the first URL of a JSON array; null and empty text stay as they are. */
    public static String resolve(String value) {
        if (value == null || !value.trim().startsWith("[")) {
            return value;
        }
        try {
            JSONArray array = new JSONArray(value.trim());
            return array.length() > 0 ? array.optString(0) : "";
        } catch (JSONException e) {
            return value;
        }
    }
}

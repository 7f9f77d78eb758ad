package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.UserSession;

/**
 * Text, JSON-reply and click-guard helpers. Nothing here throws a checked exception.
 */
public class StringUtils {

    private static final long FAST_CLICK_MS = 500;

    private static long lastClickTime = Long.MIN_VALUE / 2;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True when the previous call was less than 500 ms ago (uptime clock). */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        // The first click is never fast, nor one read from a clock that restarted below the last one.
        boolean fast = lastClickTime > 0 && elapsed >= 0 && elapsed < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** A search query must have text after trimming, at most 30 characters of it. */
    public static boolean isValidQuery(String query) {
        if (query == null) {
            return false;
        }
        String text = query.trim();
        return text.length() > 0 && text.length() <= 30;
    }

    /** CJK ideographs and CJK / full-width punctuation. */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /** Emoji halves (surrogates), symbol and dingbat ranges, and emoji joiners/selectors. */
    public static boolean isEmoji(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2190 && c <= 0x21FF)
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F;
    }

    public static JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String text) {
        return parseJson(text);
    }

    public static JSONObject parseObject(String text) {
        return parseJson(text);
    }

    public static JSONArray parseJsonArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The error text of a reply, a result or an error object; null when it carries no error.
     * Reads "error" (an object's message/err_msg, or the text itself), then a nonzero
     * "err_code" (its "err_msg"), then the error-object shape {code != 0, message}.
     */
    public static String getErrorMessage(JSONObject o) {
        if (o == null) {
            return null;
        }
        Object error = o.opt("error");
        if (error instanceof JSONObject) {
            JSONObject e = (JSONObject) error;
            return e.has("message") ? e.optString("message") : e.optString("err_msg", "");
        }
        if (error instanceof String && !((String) error).isEmpty()) {
            return (String) error;
        }
        if (o.optInt("err_code") != 0) {
            return o.optString("err_msg", "");
        }
        if (o.optInt("code") != 0 && o.has("message")) {
            return o.optString("message");
        }
        return null;
    }

    /**
     * What a save's reply body tells of a failure: the network-error text when it is not a JSON
     * object, else the error text of the reply or of its "result"; null when it carries none.
     */
    public static String getReplyError(String body) {
        JSONObject reply = parseJson(body);
        if (reply == null) {
            return "网络错误，请稍后重试";
        }
        String error = getErrorMessage(reply);
        return error != null ? error : getErrorMessage(reply.optJSONObject("result"));
    }

    /** "err_code", else "error"."code", else "code", else 0. */
    public static int getErrorCode(JSONObject o) {
        if (o == null) {
            return 0;
        }
        if (o.has("err_code")) {
            return o.optInt("err_code");
        }
        JSONObject error = o.optJSONObject("error");
        if (error != null && error.has("code")) {
            return error.optInt("code");
        }
        return o.optInt("code");
    }

    /** The message a result object carries for the user ("message", "msg" or "err_msg"), or null. */
    public static String getResultMessage(JSONObject result) {
        if (result == null) {
            return null;
        }
        String[] keys = {"message", "msg", "err_msg"};
        for (String key : keys) {
            String text = result.optString(key, "");
            if (!text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    /** True when the context is gone: null, or an Activity that is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static boolean isBlocked(Context context) {
        return isDestroyed(context);
    }

    public static boolean isUnavailable(Context context) {
        return isDestroyed(context);
    }

    /** True, after telling the user to log in, when nobody is logged in. */
    public static boolean needLogin(Context context) {
        if (UserSession.getUid() != 0) {
            return false;
        }
        AppRouter.getInstance().showTip("请先登录");
        return true;
    }

    public static boolean isNotLoggedIn(Context context) {
        return needLogin(context);
    }
}

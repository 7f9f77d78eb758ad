/*
 * Pins how StringUtils and StringHelper read error codes and messages from server replies of
 * several shapes, and how the parse helpers return null for text that is not what they expect.
 * check() parses a reply, then compares both the message and the code, using the reply as the
 * assertion label so a failure names its case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    private static void check(String reply, String message, int code) {
        JSONObject o = StringUtils.parseJson(reply);
        assertEquals(reply, message, StringHelper.getError(o));
        assertEquals(reply, code, StringUtils.getErrorCode(o));
    }

    @Test
    public void errorHelpersReadGoodErrorAndBrokenReplies() {
        // A zero err_code with no message is no error: null message and code 0.
        check("{\"err_code\":0,\"list\":[]}", null, 0);
        // Only top-level fields are read, so an error nested under result is not reported.
        check("{\"err_no\":0,\"result\":{\"err_code\":1002,\"err_msg\":\"x\"}}", null, 0); // result not read
        check("{\"error\":{\"code\":404,\"message\":\"群不存在\"}}", "群不存在", 404);
        check("{\"error\":{\"code\":7,\"err_msg\":\"token无效\"}}", "token无效", 7);
        // When error is a plain string, that string is the message and the code is 0.
        check("{\"error\":\"bad token\"}", "bad token", 0);
        check("{\"err_code\":1002,\"err_msg\":\"验证码错误\"}", "验证码错误", 1002);
        // A nonzero code with no message gives an empty string rather than null.
        check("{\"err_code\":3}", "", 3);
        check("{\"code\":500,\"message\":\"boom\"}", "boom", 500);
        // Null input and non-JSON text both yield a null message and code 0.
        check(null, null, 0);
        check("<html>502</html>", null, 0);
        assertEquals("已发送", StringUtils.getResultMessage(StringUtils.parseJson("{\"msg\":\"已发送\"}")));
    }

    @Test
    public void parseHelpersGiveNullOnBrokenText() {
        assertEquals(1, StringUtils.parseJsonObject("{\"a\":1}").optInt("a"));
        assertEquals(2, StringUtils.parseJsonArray("[1,{}]").length());
        // "[1,2]" is valid JSON, yet parseJson and parseObject give null for it, since they return
        // only objects.
        for (String text : new String[] {null, "", "{\"a\":", "not json", "[1,2]"}) {
            assertNull(text, StringUtils.parseJson(text));
            assertNull(text, StringUtils.parseObject(text));
        }
        // parseJsonArray gives null for an object as well as for truncated text.
        assertNull(StringUtils.parseJsonArray("{\"a\":1}"));
        assertNull(StringUtils.parseJsonArray("[1,"));
    }
}

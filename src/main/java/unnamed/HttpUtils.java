/*
 * Offers GET and JSON POST under a Callback type of its own; each call passes straight to
 * HttpRequester, which replies on the main thread.
 */
package unnamed;

/**
 * GET and POST helpers; forward to HttpRequester.
 */
public class HttpUtils {

    public interface Callback extends HttpRequester.ResponseListener {
    }

    public static void get(String url, Callback callback) {
        HttpRequester.get(url, callback);
    }

    public static void post(String url, String body, Callback callback) {
        HttpRequester.postJson(url, body, callback);
    }
}

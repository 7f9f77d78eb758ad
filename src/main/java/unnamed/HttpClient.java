/*
 * Sends a JSON POST through HttpRequester.postJson; a null body goes out as an empty one.
 */
package unnamed;

/**
 * POST helper; forwards to HttpRequester.
 */
public class HttpClient {

    /**
     * Being a ResponseListener, it gets (exception, body) on the main thread.
     */
    public interface Callback extends HttpRequester.ResponseListener {
    }

    public static void post(String url, String body, Callback callback) {
        HttpRequester.postJson(url, body, callback);
    }
}

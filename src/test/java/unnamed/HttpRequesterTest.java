/*
 * Checks that HttpRequester, HttpClient and HttpUtils send requests to the host named in the
 * FENSIB_SERVER property, keeping each URL's path and query, and that the listener runs on the
 * main looper. A local HttpServer records the method, URI, content type and body of each request.
 * It answers 200 to the first request and 404 to later ones, always with the same error body.
 * Stopping the server then shows how a failed connection is reported, and restore() puts the
 * property back after the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.fenbedex.fensib.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * Read when the test instance is created, before the test overwrites the property.
     */
    private final String saved = System.getProperty("FENSIB_SERVER");
    private final List<String> seen = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty("FENSIB_SERVER");
        } else {
            System.setProperty("FENSIB_SERVER", saved);
        }
    }

    private HttpRequester.ResponseListener record() {
        // Turns each reply into one string: the body on success, "failed " plus the body when an
        // exception came, or "off main" when the callback ran off the main looper, so a single
        // equality check covers both the thread and the outcome.
        return (e, body) -> replies.add(Looper.myLooper() == Looper.getMainLooper() ? (e == null ? body : "failed " + body) : "off main");
    }

    @Test
    public void requestsReachTheServerInFensibServerKeepingPathAndQuery() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = "{\"error\":{\"code\":404,\"message\":\"没有\"}}".getBytes(StandardCharsets.UTF_8);
            // The first request gets 200 and later ones 404, so the second call shows that an
            // error status still hands over its body.
            exchange.sendResponseHeaders(seen.size() == 1 ? 200 : 404, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The base ends in a slash, yet the recorded URIs start with a single slash, so joining
        // base and path must not double it.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        // The original host is dropped; only the path and query reach the local server.
        HttpRequester.get("https://api.chatservice.example/user/get?uid=1001&token=tok-1001", record());
        assertTrue(TestSupport.waitFor(() -> replies.size() == 1, 5000));
        HttpClient.post("https://backend.example/profile/user/name/put", "{\"name\":\"张三\"}", record()::done);
        assertTrue(TestSupport.waitFor(() -> replies.size() == 2, 5000));
        // A GET sends no Content-Type header, which prints as null, and an empty body.
        assertEquals("GET /user/get?uid=1001&token=tok-1001 null ", seen.get(0));
        // The regex allows a charset suffix after application/json and checks that the JSON body
        // arrives unchanged.
        assertTrue(seen.get(1), seen.get(1).matches("POST /profile/user/name/put application/json.* \\{\"name\":\"张三\"\\}"));
        // a 404 delivers its body too
        assertEquals("没有", StringUtils.getErrorMessage(StringUtils.parseJson(replies.get(1))));

        // With the server stopped the connection fails, so the listener gets an exception and a
        // null body, recorded as "failed null".
        server.stop(0); // nothing listening: an exception and no body
        HttpUtils.get("https://img.example/avatar/a.png", record()::done);
        // The longer limit leaves time for the failed connection to surface.
        assertTrue(TestSupport.waitFor(() -> replies.size() == 3, 15000));
        assertEquals("failed null", replies.get(2));
    }
}

/*
 * Test helpers shared by the Robolectric tests. startStubServer starts the Python stub once and
 * stores its URL in system properties; resetStub and request then call it over plain HTTP. waitFor
 * drives the main looper while polling a condition, and visibleTexts and findViewWithText walk the
 * view tree through the shared collect routine.
 */
package cn.fenbedex.fensib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the Robolectric tests. */
public final class TestSupport {

    /**
     * Key of the system property that holds the stub URL; it is set only after the server accepts
     * connections.
     */
    private static final String STUB_PROPERTY = "fensib.stub.url";

    private TestSupport() {
    }

    /**
     * Starts stubs/server.py on a free port, once per JVM (the property survives Robolectric's
     * class loaders), and points the app at it through the FENSIB_SERVER property.
     */
    public static synchronized String startStubServer() throws Exception {
        String url = System.getProperty(STUB_PROPERTY);
        if (url == null) {
            int port;
            // Binding port 0 lets the OS pick a free port; the socket is closed right away so the
            // Python process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The target directory must exist before the log file can be opened for appending.
            new File("target").mkdirs();
            ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port));
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")));
            final Process process = builder.start();
            // Kills the stub when the JVM exits, so repeated runs do not leave servers behind.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long deadline = System.currentTimeMillis() + 15000;
            while (!canConnect(port)) {
                // Gives up early if the process has already exited, instead of waiting out the
                // whole 15 s.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("stub server did not start, see target/stub-server.log");
                }
                Thread.sleep(100);
            }
            // No trailing slash, so callers append paths such as "/stub/reset".
            url = "http://127.0.0.1:" + port;
            System.setProperty(STUB_PROPERTY, url);
        }
        // Set on every call, including reuse, so each caller points the app at the same server.
        System.setProperty("FENSIB_SERVER", url);
        return url;
    }

    /** Reloads the stub server's seed data. */
    public static void resetStub() throws IOException {
        // Needs startStubServer to have run first; otherwise the URL starts with "null" and the
        // URL constructor throws MalformedURLException.
        request("POST", System.getProperty(STUB_PROPERTY) + "/stub/reset", "{}");
    }

    /** A plain HTTP call from the test thread; returns the body. */
    public static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // A null body, as for GET, sends no body and no Content-Type.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For codes of 400 and above it reads the error stream, so an error body is returned
        // instead of an exception; getResponseCode is what actually sends the request.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The error stream can be null, and then the result is an empty string.
        if (in != null) {
            in.transferTo(bytes);
            in.close();
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper, moving its clock along with real time (so delayed posts and replies
     * from worker threads arrive), until cond holds or ms have passed. Returns cond's last value.
     */
    public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            // Each round moves the looper clock 20 ms and runs whatever is due; the real 20 ms
            // sleep below gives worker threads time to post their replies.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            // The deadline is checked only after a failed check, so even ms = 0 idles and checks
            // once.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The non-empty texts of the visible TextViews under root, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // A null view list collects only texts.
        collect(root, texts, null);
        return texts;
    }

    /** The first visible TextView under root whose text is exactly text, or null. */
    public static TextView findViewWithText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Only the view list is used; the texts are thrown away.
        collect(root, new ArrayList<String>(), found);
        for (TextView view : found) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // Skipping a hidden view skips its whole subtree, so children of a GONE or INVISIBLE group
        // are never found, whatever their own visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so button labels and typed field contents are
        // included.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Empty texts are neither listed nor findable, so a field with only a hint does not
            // show up.
            if (!text.isEmpty()) {
                texts.add(text);
                if (views != null) {
                    views.add((TextView) view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    private static boolean canConnect(int port) {
        try (Socket socket = new Socket()) {
            // A 200 ms timeout keeps each failed probe short within the 100 ms polling loop.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

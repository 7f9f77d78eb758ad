/*
 * Runs every request through one path: get, fetch and postJson call send, which moves to the
 * shared pool, calls the blocking request, and posts the result back to the main looper. request
 * rewrites the address with resolveUrl and reads the reply with readAll; ImageLoader calls request
 * and readAll directly and reuses POOL, so both share the same four threads and the same server
 * override.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's HTTP client. Requests run on a small thread pool; the reply comes back on the main
 * thread as (null, body) whenever the server answered, whatever the status, or as (exception, null)
 * when the request could not be made. When FENSIB_SERVER is set (system property first, then
 * environment variable), every http(s) request goes to that base, keeping its path and query.
 */
public class HttpRequester {

    public interface ResponseListener {
        /**
         * Exactly one argument is non-null: body is the text when the request went through, e the
         * exception when it did not.
         */
        void done(Exception e, String body);
    }

    public interface Callback extends ResponseListener {
    }

    /**
     * Applied separately to connecting and to each read, so a slow but steady reply can take
     * longer in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Four threads serve all requests and picture loads; further jobs wait in the queue. Daemon
     * threads do not keep the process alive.
     */
    static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "fensib-http");
            t.setDaemon(true);
            return t;
        }
    });

    public static void get(String url, ResponseListener listener) {
        send("GET", url, null, listener);
    }

    /**
     * Does the same as get.
     */
    public static void fetch(String url, ResponseListener listener) {
        send("GET", url, null, listener);
    }

    public static void postJson(String url, String json, ResponseListener listener) {
        // A null JSON still sends a POST with a zero-length body and the JSON content type, since
        // request only writes a body when it is non-null.
        send("POST", url, json == null ? "" : json, listener);
    }

    public static String resolveUrl(String url) {
        String base = System.getProperty("FENSIB_SERVER");
        if (base == null || base.isEmpty()) {
            base = System.getenv("FENSIB_SERVER");
        }
        // Content and file URIs, null, and any address when no base is set pass through unchanged;
        // the system property wins over the environment variable.
        if (base == null || base.isEmpty() || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        // Stripping trailing slashes keeps the join from doubling the slash the rest starts with.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        // Defaults to the end of the text, so a bare host leaves an empty rest and the result is
        // the base plus "/".
        int pathStart = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String rest = url.substring(pathStart);
        return base + (rest.startsWith("/") ? rest : "/" + rest);
    }

    private static void send(final String method, final String url, final String body, final ResponseListener listener) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                Exception error = null;
                try {
                    // Catching Exception also turns runtime failures, such as a malformed URL,
                    // into an error reply instead of killing the pool thread.
                    text = new String(request(method, url, body, false), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    error = e;
                }
                final String replyText = text;
                final Exception replyError = error;
                // Delivered on the main thread so listeners can touch views; a null listener
                // simply discards the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.done(replyError, replyText);
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking request; returns the reply body for any HTTP status, or with okOnly, throws for a
     * status other than 2xx (ImageLoader uses it so).
     */
    static byte[] request(String method, String url, String body, boolean okOnly) throws IOException {
        // Resolving here, not in send, makes the override apply to ImageLoader's direct calls as
        // well.
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // GET passes a null body and writes nothing; fixed-length streaming sends the known
            // byte count without buffering the whole body again.
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // Reading the status sends the request and waits for the reply headers.
            int status = conn.getResponseCode();
            if (okOnly && (status < 200 || status > 299)) {
                // The message names the address as given, not the resolved one.
                throw new IOException("HTTP " + status + " for " + url);
            }
            // For 400 and above the error stream is read, so an error body reaches the listener as
            // ordinary text; no stream at all yields an empty array, which becomes empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return new byte[0];
            }
            return readAll(in);
        } finally {
            // Runs on success and on any exception, so a failed request does not keep its
            // connection open.
            conn.disconnect();
        }
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}

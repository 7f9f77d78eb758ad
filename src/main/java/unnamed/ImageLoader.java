package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's small picture loader: http(s) pictures are fetched through HttpRequester (so
 * FENSIB_SERVER applies), content/file URIs through the ContentResolver; the bytes are decoded on
 * a background thread, optionally cropped and rounded, and set on the main thread. A failed load
 * leaves what the view showed (the default image, when one is given). Only the latest request
 * made for a view is applied to it.
 */
public class ImageLoader {

    // View -> cache key of its latest request. Touched on the main thread only.
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(40);

    private final Context context;

    private String url;

    private ImageOptions options = new ImageOptions();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static void load(ImageView view, String url) {
        with(view.getContext()).load(url).into(view);
    }

    /** Loads the picture cropped to a size x size square. */
    public static void load(ImageView view, String url, int size) {
        with(view.getContext()).load(url).apply(new ImageOptions().transform(new RoundTransform(size, size, 0))).into(view);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        if (options.defaultImage != 0) {
            view.setImageResource(options.defaultImage);
        }
        final String src = url;
        if (src == null || src.isEmpty()) {
            PENDING.remove(view);
            return;
        }
        final RoundTransform transform = options.transform;
        final boolean cache = options.cacheStrategy == CacheStrategy.DEFAULT;
        final String key = transform == null ? src : src + "#" + transform.key();
        Bitmap cached = cache ? CACHE.get(key) : null;
        if (cached != null) {
            PENDING.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        PENDING.put(view, key);
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HttpRequester.POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = readBytes(appContext, src);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && transform != null) {
                        bitmap = transform.transform(bitmap);
                    }
                } catch (Exception e) {
                    Log.w("ImageLoader", "cannot load " + src, e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && cache) {
                            CACHE.put(key, result);
                        }
                        if (!key.equals(PENDING.get(view))) {
                            return;
                        }
                        PENDING.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** Drops the view's pending request, so a late reply does not replace what is set now. */
    static void cancel(ImageView view) {
        PENDING.remove(view);
    }

    private static byte[] readBytes(Context context, String src) throws Exception {
        if (src.startsWith("http://") || src.startsWith("https://")) {
            return HttpRequester.request("GET", src, null, true);
        }
        Uri uri = Uri.parse(src);
        InputStream in = uri.getScheme() == null ? new FileInputStream(src)
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new java.io.FileNotFoundException(src);
        }
        return HttpRequester.readAll(in);
    }
}

package unnamed;

/**
 * Options of one ImageLoader request.
 */
public class ImageOptions {

    CacheStrategy cacheStrategy = CacheStrategy.DEFAULT;

    int defaultImage;

    RoundTransform transform;

    public ImageOptions diskCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    /** Picture shown until the load succeeds, and kept when it fails. */
    public ImageOptions defaultImage(int resId) {
        defaultImage = resId;
        return this;
    }

    public ImageOptions transform(RoundTransform t) {
        transform = t;
        return this;
    }
}

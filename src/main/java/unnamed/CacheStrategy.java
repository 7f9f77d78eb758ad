package unnamed;

/**
 * How loaded pictures are kept. DEFAULT: decoded pictures stay in the loader's memory cache.
 */
public enum CacheStrategy {
    DEFAULT
}

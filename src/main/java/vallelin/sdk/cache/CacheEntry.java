package vallelin.sdk.cache;

/**
 * A file held in an AudioLoader's folder.
 */
public interface CacheEntry {
    String path();
}

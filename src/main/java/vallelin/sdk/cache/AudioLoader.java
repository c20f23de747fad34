package vallelin.sdk.cache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A folder of downloaded ad files, keyed by cache name.
 */
public interface AudioLoader {
    /**
     * @return the entry for the name, or null when nothing is cached under it
     */
    CacheEntry entry(String cacheName);

    String folderPath();

    boolean delete(String cacheName);

    OutputStream openOutputStream(String cacheName) throws IOException;
}

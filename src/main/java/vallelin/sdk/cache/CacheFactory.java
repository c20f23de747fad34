/*
 * Wraps one folder as an AudioLoader, where each cache name is a file name inside that folder. The
 * folder is made only when something is first written.
 */
package vallelin.sdk.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes AudioLoaders over a folder on disk.
 */
public final class CacheFactory {
    private CacheFactory() { }

    public static AudioLoader create(final File folder) {
        return new AudioLoader() {
            @Override
            public CacheEntry entry(String cacheName) {
                final File file = new File(folder, cacheName);
                // A directory under the name counts as nothing cached, the same as a missing name.
                if (!file.isFile()) {
                    return null;
                }
                return new CacheEntry() {
                    @Override
                    public String path() {
                        return file.getAbsolutePath();
                    }
                };
            }

            @Override
            public String folderPath() {
                return folder.getAbsolutePath();
            }

            @Override
            public boolean delete(String cacheName) {
                // False when no file was there to delete.
                return new File(folder, cacheName).delete();
            }

            @Override
            public OutputStream openOutputStream(String cacheName) throws IOException {
                // Creates the folder and its parents on the first write. The stream then replaces
                // any earlier file of that name rather than appending to it.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Can not create " + folder);
                }
                return new FileOutputStream(new File(folder, cacheName));
            }
        };
    }
}

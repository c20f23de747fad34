package vallelin.sdk.model;

import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.CallSuper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.cache.CacheEntry;
import vallelin.sdk.cache.CacheFactory;
import vallelin.sdk.error.ErrorReport;
import vallelin.sdk.rest.HttpClient;
import vallelin.sdk.util.Logger;
import vallelin.sdk.util.ObjectUtils;

/**
 * A URL that gives either the original location it was created with, or a (downloaded) cached location based on the cache with
 * which it is built.
 */
public class CachedUrl {
    private static final AudioLoader NAKEDCACHE = new AudioLoader() {
        @Override
        public CacheEntry entry(String cacheName) {
            return null;
        }

        @Override
        public String folderPath() {
            return null;
        }

        @Override
        public boolean delete(String cacheName) {
            return false;
        }

        @Override
        public OutputStream openOutputStream(String cacheName) {
            return null;
        }
    };

    private final AudioLoader mCacheFolder;
    private final Uri mCreatedUrl;

    /**
     * A non-null path gets a new loader from CacheFactory rather than the original instance.
     * Equality after a round trip therefore rests on folderPath only.
     */
    CachedUrl(Parcel in) {
        mCreatedUrl = in.readParcelable(Uri.class.getClassLoader());

        String path = in.readString();
        if (path == null) mCacheFolder = NAKEDCACHE;
        else mCacheFolder = CacheFactory.create(new File(path));
    }

    /**
     * Constructs a new {@link CachedUrl} based on the file at the location and the cache it is designated to go into.
     *
     * @param url   the url to link with. This can not be null or of length 0.
     * @param cache the cache to use to download it into. This can be null if you just want the local location to go back to the
     *              original url location.
     */
    public CachedUrl(String url, AudioLoader cache) {
        this(url, cache, false);
    }

    /**
     * Constructs a new {@link CachedUrl} based on the file at the location and the cache it is designated to go into.
     *
     * @param url      the url to link with. This can not be null or of length 0.
     * @param cache    the cache to use to download it into. This can be null if you just want the local location to go back to the
     *                 original url location.
     * @param prefetch {@code true} to prefetch the file right away. If this is false, the cached file will not exist until {@link
     *                 #preFetch(DownloadCallback)} is called.
     */
    public CachedUrl(String url, AudioLoader cache, boolean prefetch) {
        // Whitespace-only URLs are rejected too; Uri.parse itself does not reject malformed text.
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("Url can not be empty.");
        }
        mCreatedUrl = Uri.parse(url);
        mCacheFolder = cache == null ? NAKEDCACHE : cache;

        // The download is only queued here and completes later on another thread; location() keeps
        // returning the original URL until the cache entry exists.
        if (prefetch) {
            preFetch(null);
        }
    }

    /**
     * A failure on close is logged and swallowed, so it cannot replace an exception thrown while
     * copying.
     */
    private static void closeSilently(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.logException("CachedResource", "Could not close stream.", e);
            }
        }
    }

    /**
     * Deletes the cache based on this URL.
     */
    public final void deleteCache() {
        mCacheFolder.delete(getCacheFileName());
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        // Loaders are compared by folder path, not identity, so two loader objects on the same
        // folder give equal CachedUrls.
        if (o == null || !(o instanceof CachedUrl)) {
            eq = false;
        } else if (o == this) {
            eq = true;
        } else {
            CachedUrl url = (CachedUrl) o;
            if (mCreatedUrl.equals(url.mCreatedUrl)) {
                String thisCache = mCacheFolder.folderPath();
                String thatCache = url.mCacheFolder.folderPath();

                eq = ObjectUtils.equal(thisCache, thatCache);
            }
        }

        return eq;
    }

    String getCacheFileName() {
        return (mCreatedUrl.getHost() + (mCreatedUrl.getPath() == null ? "" : mCreatedUrl.getPath())).
                replace('/', '_') + ".tmp";
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals. A null folder path contributes 1 * 37.
        int hashCode = mCreatedUrl.hashCode() * 13;

        String cacheFolderName = mCacheFolder.folderPath();

        return hashCode + (cacheFolderName != null ? cacheFolderName.hashCode() : 1) * 37;
    }

    /**
     * Gets the location of the file. If there is a cached copy of the location (which will have been downloaded to the local system),
     * that file location will be returned. If not, the original location is returned.
     *
     * @return the cached location, if it already exists, if not, the original url location is returned.
     */
    public final Uri location() {
        // The cache is consulted on every call, so the result changes once a download has produced
        // an entry.
        CacheEntry location = mCacheFolder.entry(getCacheFileName());
        return location != null ? Uri.parse(location.path()) : mCreatedUrl;
    }

    /**
     * Returns the original location passed into the constructor.
     *
     * @return The original location passed into the constructor.
     */
    public final Uri originalLocation() {
        return mCreatedUrl;
    }

    /**
     * Downloads the file into the cache if its scheme is http or https. Other schemes are logged as not supported and reported
     * to the callback.
     *
     * @param callback the download callback. This can be null.
     */
    public final void preFetch(DownloadCallback callback) {
        // Only http and https are downloaded; any other scheme, or none, is logged and nothing is fetched.
        String scheme = mCreatedUrl.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            downloadFromInternet(callback);
        } else {
            final String message = "The scheme " + scheme + " is not currently supported for pre-caching.";
            Logger.log("File", message);

            final Uri location = location();
            final Exception error = new ErrorReport(message);
            if (callback != null) callback.onError(location, error);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{\n" +
                "created url: " + mCreatedUrl + "}";
    }

    /**
     * Subclasses that add fields must call this first and read their own fields after the base
     * ones, in the same order.
     */
    @CallSuper
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mCreatedUrl, flags);
        dest.writeString(mCacheFolder.folderPath());
    }

    private void downloadFromInternet(final DownloadCallback callback) {
        // OkHttp runs the request asynchronously, and both callback methods run on its threads,
        // not the caller's.
        final Request request = new Request.Builder().url(mCreatedUrl.toString()).build();
        final Call call = HttpClient.getInstance().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call httpCall, final IOException e) {
                if (callback != null) {
                    final Uri location = location();
                    final Exception exception = new ErrorReport("Error downloading file " + mCreatedUrl.toString(), e);
                    callback.onError(location, exception);
                }
            }

            @Override
            public void onResponse(final Call httpCall, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    if (callback != null) {
                        final Uri location = location();
                        final Exception exception = new ErrorReport("Response for " + response.request().url() + " was not successful. Code: " + response.code() + ".");
                        callback.onError(location, exception);
                    }
                } else {
                    // A write failure is routed through onFailure so it is handled like a network
                    // failure, and the success path below is skipped.
                    try {
                        writeToFile(response);
                    } catch (IOException e) {
                        onFailure(httpCall, e);
                        return;
                    }

                    if (callback != null) {
                        callback.onDownloaded(location());
                    }
                }
            }
        });
    }

    /**
     * Copies the body in 1024-byte chunks until read returns -1. Both streams are closed in
     * finally, output first, whether or not the copy succeeded.
     */
    private void writeToFile(Response response) throws IOException {
        BufferedInputStream in = null;
        OutputStream outputStream = null;

        try {
            in = new BufferedInputStream(response.body().byteStream());
            outputStream = mCacheFolder.openOutputStream(getCacheFileName());
            if (outputStream == null) {
                // A CachedUrl without a cache has nowhere to keep the file.
                throw new IOException("No cache to write " + mCreatedUrl + " into.");
            }

            byte[] buffer = new byte[1024];

            int read = 0;

            while ((read = in.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            closeSilently(outputStream);
            closeSilently(in);
        }
    }

    /**
     * A callback passed to {@link CachedUrl#preFetch(DownloadCallback)}.
     */
    public interface DownloadCallback {
        /**
         * Called on a network thread once the file is in the cache, with its location.
         */
        void onDownloaded(Uri location);

        /**
         * Called when the file could not be fetched or kept, with the location still in use.
         */
        void onError(Uri location, Exception error);
    }
}

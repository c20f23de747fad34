package com.quavaren.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one Volley image loader, on the app's request queue, with the decoded bitmaps of
 * about the last 8 MB of images kept in memory.
 */
public class QuavaRenImageLoader {

    private static final int CACHE_BYTES = 8 * 1024 * 1024;

    private static ImageLoader __imageLoader;

    private QuavaRenImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (__imageLoader == null) {
            final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(CACHE_BYTES) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            __imageLoader = new ImageLoader(QuavaRenRequestQueue.getInstance(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return __imageLoader;
    }
}

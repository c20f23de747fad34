/*
 * Gives an ad's image url its own Parcelable type on top of CachedUrl, with an AudioLoader as its
 * cache, as for audio. The url and cache go to the superclass, and CREATOR rebuilds instances
 * through the private Parcel constructor.
 */
package vallelin.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import vallelin.sdk.cache.AudioLoader;

/**
 * An ad's image url, played or shown from the cache once downloaded.
 */
public final class SpotImage extends CachedUrl implements Parcelable {
    public static final Creator<SpotImage> CREATOR = new Creator<SpotImage>() {
        @Override
        public SpotImage createFromParcel(Parcel in) {
            return new SpotImage(in);
        }

        @Override
        public SpotImage[] newArray(int size) {
            return new SpotImage[size];
        }
    };

    private SpotImage(Parcel in) {
        super(in);
    }

    public SpotImage(String url, AudioLoader cache) {
        super(url, cache);
    }
}

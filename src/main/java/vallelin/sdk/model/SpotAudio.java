/*
 * Gives an ad's audio url its own Parcelable type on top of CachedUrl. The url and the cache go to
 * the superclass, and CREATOR rebuilds instances through the private Parcel constructor, so all
 * parcel reading lives in CachedUrl.
 */
package vallelin.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import vallelin.sdk.cache.AudioLoader;

/**
 * An ad's audio file url, played or shown from the cache once downloaded.
 */
public final class SpotAudio extends CachedUrl implements Parcelable {
    public static final Creator<SpotAudio> CREATOR = new Creator<SpotAudio>() {
        @Override
        public SpotAudio createFromParcel(Parcel in) {
            return new SpotAudio(in);
        }

        @Override
        public SpotAudio[] newArray(int size) {
            return new SpotAudio[size];
        }
    };

    private SpotAudio(Parcel in) {
        super(in);
    }

    public SpotAudio(String url, AudioLoader cache) {
        super(url, cache);
    }
}

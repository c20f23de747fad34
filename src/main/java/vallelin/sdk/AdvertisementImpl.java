/*
 * Gives every ad type one shared base. Subclasses supply the content through abstract getters.
 * This class fixes equality, hashing, parcel reading and the web URLs of the cue, prompt,
 * tell-me-more and image media. Two ads are equal when title, id, ad key and request key all
 * match, whatever their subclass, and equals and hashCode are final so no subclass can break that
 * pairing. Each web URL method reads one media getter and turns its original location into a
 * string, so it follows whatever the subclass returns.
 */
package vallelin.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.MediaAdvertisement;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.model.SpotImage;
import vallelin.sdk.rest.models.PhraseData;

/**
 * Base for ads that are handed between components. Whatever the subclass, an ad comes back from a
 * parcel as a ParcelableAdvertisement holding a fixed snapshot of its getters' values.
 */
public abstract class AdvertisementImpl implements Parcelable, MediaAdvertisement {
    /**
     * Android reads a Parcelable back from a Parcel or an Intent extra through this static
     * CREATOR.
     */
    public static final Creator<AdvertisementImpl> CREATOR = new Creator<AdvertisementImpl>() {
        @Override
        public AdvertisementImpl createFromParcel(Parcel in) {
            // Reading a parcel always builds a ParcelableAdvertisement, whichever subclass wrote
            // it.
            return new ParcelableAdvertisement(in);
        }

        @Override
        public AdvertisementImpl[] newArray(int size) {
            // Only the array type matters here, and its slots are left null for the caller to
            // fill.
            return new AdvertisementImpl[size];
        }
    };

    @Override
    public final boolean equals( Object o ) {
        // The check is on the base type, so ads of different subclasses, such as a
        // ReplyAdvertisement and a ParcelableAdvertisement read from a parcel, compare by the four
        // keys alone.
        if ( o == null || !( o instanceof AdvertisementImpl ) ) {
            return false;
        } else if ( o == this ) {
            return true;
        } else {
            AdvertisementImpl compare = (AdvertisementImpl) o;
            // getAdKey and getRequestKey are declared @NonNull, which lets their results be
            // dereferenced here without a null check.
            return adTitle().equals( compare.adTitle() ) && adId().equals( compare.adId() ) && getAdKey().equals( compare.getAdKey() ) && getRequestKey().equals( compare.getRequestKey() );
        }
    }

    abstract public boolean isInteractive();

    @Nullable
    abstract public String getAdLocation();

    @NonNull
    abstract public Collection<AdAction> getActions();

    @Nullable
    abstract public String getAdSubtitle();

    @NonNull
    abstract public Collection<AdAction> getMoreInfoActions();

    @Nullable
    abstract public SpotAudio getTellMeMoreAudio();

    @NonNull
    public abstract Collection<PhraseData> getPhrases();

    @NonNull
    abstract public String getAdKey();

    @NonNull
    abstract public String getRequestKey();

    @Nullable
    abstract public String getNowPlayingText();

    @Nullable
    abstract public String getAuxiliaryUrl();

    @NonNull
    abstract public Collection<String> getPixelTrackers();

    /**
     * Each nullable audio getter feeds one of the web URL methods below, which turn a null audio
     * into a null URL.
     */
    @Nullable
    abstract public SpotAudio getBusyCueAudio();

    @Nullable
    abstract public SpotAudio getIntroCueAudio();

    @Nullable
    abstract public SpotAudio getListeningStartCueAudio();

    @Nullable
    abstract public SpotAudio getListeningEndCueAudio();

    @Nullable
    abstract public SpotAudio getRecognitionFailureCueAudio();

    @Nullable
    abstract public SpotAudio getRecognitionSuccessCueAudio();

    @Nullable
    abstract public SpotImage getImage();

    @Nullable
    abstract public SpotAudio getPromptAudio();

    @Nullable
    abstract public SpotAudio getPreviewAudio();

    @Nullable
    abstract public SpotAudio getEndingCueAudio();

    abstract public int getPriority();

    /**
     * -1 unless a subclass overrides it with a real offset.
     */
    public long getStartOffset() {
        return -1L;
    }

    /**
     * This shares getStartOffset's -1 default for ads that have no end offset.
     */
    public long getEndOffset() {
        return -1L;
    }

    abstract public long getMaxSpeechDuration();

    abstract public boolean isEnabled();

    @Nullable
    @Override
    public String busyCueWebUrl() {
        SpotAudio audio = getBusyCueAudio();

        // Null when no audio is set, otherwise the string form of the audio's original location.
        // The other URL getters below follow the same rule.
        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String imageWebUrl() {
        // The same null rule as the audio URLs applies to the image.
        SpotImage spotImage = getImage();

        return spotImage != null ? spotImage.originalLocation().toString() : null;
    }

    /**
     * @return a {@link String} that represents the introductory cue web URL
     */
    @Nullable
    @Override
    public String introductoryCueWebUrl() {
        SpotAudio audio = getIntroCueAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String listeningEndCueWebUrl() {
        SpotAudio audio = getListeningEndCueAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String listeningStartCueWebUrl() {
        SpotAudio audio = getListeningStartCueAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String moreInfoWebUrl() {
        // moreInfoWebUrl reads the tell-me-more audio, not the more-info actions, which
        // getMoreInfoActions lists separately.
        SpotAudio audio = getTellMeMoreAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String promptWebUrl() {
        SpotAudio audio = getPromptAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String recognitionFailureCueWebUrl() {
        SpotAudio audio = getRecognitionFailureCueAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    @Nullable
    @Override
    public String recognitionSuccessCueWebUrl() {
        SpotAudio audio = getRecognitionSuccessCueAudio();

        return audio != null ? audio.originalLocation().toString() : null;
    }

    /**
     * Unlike the other URL getters, the target URL has no media object here to derive it from, so
     * each subclass supplies it.
     */
    @Nullable
    @Override
    public abstract String targetUrl();

    @Override
    public final int hashCode() {
        // Sums the same four fields that equals compares, so equal ads always hash alike.
        return adTitle().hashCode() + adId().hashCode() + getAdKey().hashCode() + getRequestKey().hashCode();
    }
}

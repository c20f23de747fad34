/*
 * Provides an advertisement whose key, location, offsets and speech-duration limit are read from
 * an AdDataSource on each call, while cue sounds are built lazily as SpotAudio objects. Each cue
 * getter takes the source's URL, substitutes a fixed default for most cues when the source gives
 * null, and passes the result through getCachedAudio, so one URL yields one SpotAudio sharing the
 * given AudioLoader. Parceling goes through ParcelableAdvertisement.writeAdToParcel, which calls
 * these getters and so fills the audio cache as a side effect.
 */
package vallelin.sdk;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;

import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.CachedUrl;
import vallelin.sdk.model.SpotAudio;

abstract class InternalAdvertisement extends AdvertisementImpl {
    /**
     * Handed to every SpotAudio that getCachedAudio creates.
     */
    final AudioLoader audioLoader;
    /**
     * Maps a cue URL to the SpotAudio built for it; starts with capacity 10 and, being a HashMap,
     * also accepts a null key.
     */
    final HashMap<String,CachedUrl> audioCache;
    private final AdDataSource source;

    /**
     * Points at AdvertisementImpl.CREATOR instead of defining a separate creator for this class.
     */
    public static Creator<AdvertisementImpl> CREATOR = AdvertisementImpl.CREATOR;

    public InternalAdvertisement( AdDataSource source, AudioLoader loader ) {
        this.source = source;
        audioLoader = loader;
        audioCache = new HashMap<>( 10 );
    }

    @Nullable
    @Override
    public final String getAdLocation() {
        return source.getAdLocation();
    }

    @Nullable
    protected final SpotAudio getCachedAudio( String url ) {
        // Tests containsKey rather than checking get for null, so a null stored for a null URL is
        // returned on later calls without building anything; the first call for a URL creates the
        // SpotAudio and later calls return that same instance.
        if ( !audioCache.containsKey( url ) ) {
            // A null URL, which getListeningEndCueAudio can pass, caches and returns null instead
            // of a SpotAudio.
            SpotAudio audio = url == null ? null : new SpotAudio( url, audioLoader );
            audioCache.put( url, audio );
        }

        // The cast holds for the entries this method inserts, which are SpotAudio or null.
        return (SpotAudio) audioCache.get( url );
    }

    @NonNull
    @Override
    public final String getAdKey() {
        return source.getAdKey();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public Collection<AdAction> getMoreInfoActions() {
        // More-info actions are the full action list here, so writeAdToParcel writes the same
        // actions into both parceled lists.
        return getActions();
    }

    @Override
    public SpotAudio getIntroCueAudio() {
        // When the source has no intro cue URL a fixed default URL is used, so getCachedAudio
        // always gets a non-null URL from this getter.
        String introCueUrl = source.getIntroCueUrl() != null ? source.getIntroCueUrl()
                : "http://static.adsdk.example/audio/defaults/default_introductory_cue.mp3";

        return getCachedAudio( introCueUrl );
    }

    @Override
    public SpotAudio getListeningStartCueAudio() {
        String startCueURL = source.getListeningStartCueUrl() != null ?
                source.getListeningStartCueUrl()
                : "http://static.adsdk.example/audio/defaults/default_listening_start_cue.mp3";

        return getCachedAudio( startCueURL );
    }

    @Override
    public SpotAudio getListeningEndCueAudio() {
        // Unlike the other cue getters there is no default here, so a null URL from the source
        // yields a null result.
        String endCueURL = source.getListeningEndCueUrl();

        return getCachedAudio( endCueURL );
    }

    @Override
    public SpotAudio getRecognitionFailureCueAudio() {
        String failCueURL = source.getRecognitionFailureCueUrl() != null ?
                source.getRecognitionFailureCueUrl()
                : "http://static.adsdk.example/audio/defaults/default_recognition_failure_cue.mp3";

        return getCachedAudio( failCueURL );
    }

    @Override
    public SpotAudio getRecognitionSuccessCueAudio() {
        String successCueURL = source.getRecognitionSuccessCueUrl() != null ?
                source.getRecognitionSuccessCueUrl()
                : "http://static.adsdk.example/audio/defaults/default_recognition_success_cue.mp3";

        return getCachedAudio( successCueURL );
    }

    @Override
    public String toString() {
        // Calls the cue getters, so building this string also populates the audio cache.
        StringBuilder output = new StringBuilder();
        output.append( "InternalAdvertisement{" );
        output.append( "busyCueUrl='" ).append( getBusyCueAudio() ).append( "'\n" );
        output.append( ", targetURL='" ).append( targetUrl() ).append( "'\n" );
        output.append( ", adType=" ).append( adType() );
        output.append( ", adTitle='" ).append( adTitle() ).append( "'\n" );
        output.append( ", pixelTracker='" ).append( getPixelTrackers() ).append( "'\n" );
        output.append( ", requestKey='" ).append( getRequestKey() ).append( "'\n" );
        output.append( ", adId='" ).append( adId() ).append( "'\n" );
        output.append( ", campaignName='" ).append( campaignName() ).append( "'\n" );
        output.append( ", nowPlayingText='" ).append( getNowPlayingText() ).append( "'\n" );
        output.append( ", imageURL='" ).append( getImage() ).append( "'\n" );
        output.append( ", promptURL='" ).append( getPromptAudio() ).append( "'\n" );
        output.append( ", tellMeMoreURL='" ).append( getTellMeMoreAudio() ).append( "'\n" );
        output.append( ", introCueUrl='" ).append( getIntroCueAudio() ).append( "'\n" );
        output.append( ", startCueUrl='" ).append( getListeningStartCueAudio() ).append( "'\n" );
        output.append( ", failCueUrl='" ).append( getRecognitionFailureCueAudio() ).append( "'\n" );
        output.append( ", successCueUrl='" ).append( getRecognitionSuccessCueAudio() ).append( "'\n" );
        output.append( ", Actions:" );

        for ( AdAction action : getActions() ) {
            output.append( "\taction type: " ).append( action.getActionType() );
            output.append( " name " );
        }

        return output.toString();
    }

    @Override
    public long getStartOffset() {
        // Offsets come straight from the source on every call; nothing is stored in this object.
        return source.getStartOffset();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Uses the same writer as ParcelableAdvertisement, so the layout matches what
        // AdvertisementImpl.CREATOR reads back.
        ParcelableAdvertisement.writeAdToParcel(this, parcel, flags);
    }

    @Override
    public final long getEndOffset() {
        return source.getEndOffset();
    }

    @Override
    public final long getMaxSpeechDuration() {
        // Taken from the source's config through intValue() and widened back to long.
        return source.getConfig().maxSpeechDuration().intValue();
    }
}

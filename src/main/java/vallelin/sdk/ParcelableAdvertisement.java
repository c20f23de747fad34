/*
 * Holds a fixed snapshot of an advertisement: every value is read once from a Parcel in the
 * constructor, and each getter returns the stored value without further work. writeAdToParcel is
 * the matching writer and accepts any AdvertisementImpl, so it serves both this class and
 * InternalAdvertisement. Parcel data is positional, so the sequence of reads in the constructor
 * must match the sequence of writes in writeAdToParcel exactly; adding, removing or reordering a
 * field means changing both in the same way.
 */
package vallelin.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;

import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.model.SpotImage;
import vallelin.sdk.rest.models.PhraseData;

/**
 * An object wrapper class representing advertising data.
 */
final class ParcelableAdvertisement extends AdvertisementImpl {
    /**
     * Shares AdvertisementImpl.CREATOR instead of defining a creator for this class.
     */
    public static Creator<AdvertisementImpl> CREATOR = AdvertisementImpl.CREATOR;

    /**
     * Ordinary and more-info actions are kept as separate lists, each read from its own typed list
     * in the Parcel.
     */
    private final ArrayList<AdAction> actions;
    private final ArrayList<AdAction> moreInfoActions;
    private final ArrayList<PhraseData> phrases;
    private final AdType adType;
    private final String adLocation;
    private final String adKey;
    private final String requestKey;
    private final String adSubtitle;
    private final String nowPlayingText;
    private final String auxiliaryUrl;
    private final String target;
    /**
     * Built by createStringArrayList, so it is an ArrayList even though declared as a Collection.
     */
    private final Collection<String> pixelTrackers;
    private final String title;
    private final String id;
    private final String accountName;
    private final String campaignName;
    private final SpotImage image;
    /**
     * The cue, prompt, preview and image fields may each be null, since readParcelable returns
     * null where the writer recorded null.
     */
    private final SpotAudio busyCueAudio;
    private final SpotAudio introCueAudio;
    private final SpotAudio listeningStartCueAudio;
    private final SpotAudio listeningEndCueAudio;
    private final SpotAudio failCueAudio;
    private final SpotAudio successCueAudio;
    private final SpotAudio tellMeMoreAudio;
    private final SpotAudio promptAudio;
    private final SpotAudio previewAudio;
    private final SpotAudio endingCueAudio;
    private final long startOffset;
    private final int priority;
    private final long endOffset;
    private final long maxSpeechDuration;
    /**
     * Both flags are decoded from ints, and only the value 1 reads as true.
     */
    private final boolean enabled;
    private final boolean interactive;

    /**
     * Reads in the writer's order: three typed lists, the ad type name, seven strings, the pixel
     * tracker list, title and id, six cue sounds, account and campaign names, the image, four more
     * sounds, then the priority int, three longs and two int flags.
     */
    ParcelableAdvertisement( Parcel in ) {
        this.actions = in.createTypedArrayList( AdAction.CREATOR );
        this.moreInfoActions = in.createTypedArrayList( AdAction.CREATOR );
        this.phrases = in.createTypedArrayList( PhraseData.CREATOR );
        // AdType.valueOf throws IllegalArgumentException if the stored name matches no constant
        // and NullPointerException if it is null; the writer stores name(), so a value written by
        // writeAdToParcel reads back as the same constant.
        this.adType = AdType.valueOf( in.readString() );
        this.adLocation = in.readString();
        this.adKey = in.readString();
        this.requestKey = in.readString();
        this.adSubtitle = in.readString();
        this.nowPlayingText = in.readString();
        this.auxiliaryUrl = in.readString();
        this.target = in.readString();
        this.pixelTrackers = in.createStringArrayList();
        this.title = in.readString();
        this.id = in.readString();
        // Passing SpotAudio's class loader lets the Parcel find the concrete class when it
        // instantiates the stored object.
        this.busyCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.introCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.listeningStartCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.listeningEndCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.failCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.successCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.accountName = in.readString();
        this.campaignName = in.readString();
        this.image = in.readParcelable( SpotImage.class.getClassLoader() );
        this.tellMeMoreAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.promptAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.endingCueAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        this.previewAudio = in.readParcelable( SpotAudio.class.getClassLoader() );
        // Priority is an int read before the three long values, matching the writer.
        this.priority = in.readInt();
        this.startOffset = in.readLong();
        this.endOffset = in.readLong();
        this.maxSpeechDuration = in.readLong();
        // Booleans travel as ints because the writer stores 1 or 0.
        this.enabled = in.readInt() == 1;
        this.interactive = in.readInt() == 1;
    }

    /**
     * Copies actions, more-info actions and phrases into fresh ArrayLists because writeTypedList
     * needs a List while the getters return Collections; each of those getters must return
     * non-null or its loop throws NullPointerException.
     */
    static void writeAdToParcel(AdvertisementImpl ad, Parcel out, int flags) {
        ArrayList<AdAction> actions = new ArrayList<>();
        for ( AdAction action : ad.getActions() ) {
            actions.add( action );
        }

        ArrayList<AdAction> moreInfoActions = new ArrayList<>();
        for ( AdAction action : ad.getMoreInfoActions() ) {
            moreInfoActions.add( action );
        }

        ArrayList<PhraseData> phrases = new ArrayList<>();
        for ( PhraseData phrase : ad.getPhrases() ) {
            phrases.add( phrase );
        }

        // Everything from here is written in one fixed sequence that the constructor reads back in
        // the same positions.
        out.writeTypedList( actions );
        out.writeTypedList( moreInfoActions );
        out.writeTypedList( phrases );
        // Stored by enum name so the reader can rebuild it with valueOf; a null adType throws
        // NullPointerException here.
        out.writeString( ad.adType().name() );
        out.writeString( ad.getAdLocation() );
        out.writeString( ad.getAdKey() );
        out.writeString( ad.getRequestKey() );
        out.writeString( ad.getAdSubtitle() );
        out.writeString( ad.getNowPlayingText() );
        out.writeString( ad.getAuxiliaryUrl() );
        out.writeString( ad.targetUrl() );
        // Copied into an ArrayList because writeStringList takes a List rather than a Collection.
        out.writeStringList( new ArrayList<>( ad.getPixelTrackers() ) );
        out.writeString( ad.adTitle() );
        out.writeString( ad.adId() );
        out.writeParcelable( ad.getBusyCueAudio(), flags );
        // For InternalAdvertisement these getters build or fetch cached SpotAudio objects and may
        // yield null, which writeParcelable records so the reader gets null back.
        out.writeParcelable( ad.getIntroCueAudio(), flags );
        out.writeParcelable( ad.getListeningStartCueAudio(), flags );
        out.writeParcelable( ad.getListeningEndCueAudio(), flags );
        out.writeParcelable( ad.getRecognitionFailureCueAudio(), flags );
        out.writeParcelable( ad.getRecognitionSuccessCueAudio(), flags );
        out.writeString( ad.accountName() );
        out.writeString( ad.campaignName() );
        out.writeParcelable( ad.getImage(), flags );
        out.writeParcelable( ad.getTellMeMoreAudio(), flags );
        out.writeParcelable( ad.getPromptAudio(), flags );
        out.writeParcelable( ad.getEndingCueAudio(), flags );
        out.writeParcelable( ad.getPreviewAudio(), flags );
        // Priority goes before the offsets and the speech-duration limit; moving it would shift
        // every later read in the constructor.
        out.writeInt( ad.getPriority() );
        out.writeLong( ad.getStartOffset() );
        out.writeLong( ad.getEndOffset() );
        out.writeLong( ad.getMaxSpeechDuration() );
        // Booleans are written as 1 for true and 0 for false.
        out.writeInt( ad.isEnabled() ? 1 : 0 );
        out.writeInt( ad.isInteractive() ? 1 : 0 );
    }

    @Override
    public final boolean isInteractive() {
        return interactive;
    }

    @Nullable
    @Override
    public final String getAdLocation() {
        return adLocation;
    }

    /**
     * Gets the account name associated with this ad.
     *
     * @return a {@link String} representing the account name
     */
    @NonNull
    @Override
    public final String accountName() {
        return accountName;
    }

    /**
     * The advertisement identifier.
     *
     * @return A {@link String} representing the advertisement identifier
     */
    @NonNull
    @Override
    public final String adId() {
        return this.id;
    }

    /**
     * Gets the advertisement title.
     *
     * @return the advertisement title
     */
    @NonNull
    @Override
    public final String adTitle() {
        return this.title;
    }

    /**
     * Represents the type for the advertisement.
     *
     * @return the advertisement {@link AdType}
     */
    @NonNull
    public final AdType adType() {
        return this.adType;
    }

    /**
     * Get the collection of all actions for this ad.
     *
     * @return a {@link Collection} of {@link AdAction} objects
     */
    @NonNull
    public final Collection<AdAction> getActions() {
        // Returns the stored list itself, not a copy.
        return actions;
    }

    /**
     * Get the collection of all phrases for this ad.
     *
     * @return a {@link Collection} of phrases
     */
    @NonNull
    @Override
    public final Collection<PhraseData> getPhrases() {
        return this.phrases;
    }

    /**
     * A {@link String} representing the campaign name for the advertisement.
     *
     * @return the advertisement campaign name
     */
    @Nullable
    public final String campaignName() {
        return this.campaignName;
    }

    @NonNull
    @Override
    public final String getAdKey() {
        return adKey;
    }

    /**
     * Always returns 0.
     *
     * @return the number of objects included in this {@link Parcelable} instance
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public final String getRequestKey() {
        return requestKey;
    }

    @Override
    public final String getAdSubtitle() {
        return adSubtitle;
    }

    @NonNull
    @Override
    public final Collection<AdAction> getMoreInfoActions() {
        // Returns the same stored list that hasMoreInfoAction inspects.
        return moreInfoActions;
    }

    @Override
    public final SpotAudio getTellMeMoreAudio() {
        return tellMeMoreAudio;
    }

    @Override
    public final boolean hasMoreInfoAction() {
        // True when at least one more-info action was read from the Parcel; an empty list gives
        // false.
        return !moreInfoActions.isEmpty();
    }

    @Override
    public final SpotAudio getPreviewAudio() {
        return previewAudio;
    }

    @Override
    public final String getNowPlayingText() {
        return nowPlayingText;
    }

    @Override
    public final String getAuxiliaryUrl() {
        return auxiliaryUrl;
    }

    @NonNull
    @Override
    public final Collection<String> getPixelTrackers() {
        return pixelTrackers;
    }

    @Nullable
    public final SpotAudio getBusyCueAudio() {
        return busyCueAudio;
    }

    @Nullable
    public final SpotAudio getIntroCueAudio() {
        return introCueAudio;
    }

    @Nullable
    public final SpotAudio getListeningStartCueAudio() {
        return listeningStartCueAudio;
    }

    @Nullable
    public final SpotAudio getListeningEndCueAudio() {
        return listeningEndCueAudio;
    }

    @Nullable
    public final SpotAudio getRecognitionFailureCueAudio() {
        return failCueAudio;
    }

    @Nullable
    public final SpotAudio getRecognitionSuccessCueAudio() {
        return successCueAudio;
    }

    @Nullable
    public final SpotImage getImage() {
        return image;
    }

    public final SpotAudio getPromptAudio() {
        return promptAudio;
    }

    @Override
    public final String targetUrl() {
        return target;
    }

    @Override
    public final String toString() {
        // Reads the fields directly, so unlike InternalAdvertisement.toString it calls no getters
        // that fill a cache; each action contributes only its action type.
        StringBuilder output = new StringBuilder();
        output.append( "Advertisement{" );
        output.append( "busyCueUrl='" ).append( busyCueAudio ).append( "'\n" );
        output.append( ", targetURL='" ).append( targetUrl() ).append( "'\n" );
        output.append( ", adType=" ).append( adType() );
        output.append( ", adTitle='" ).append( adTitle() ).append( "'\n" );
        output.append( ", pixelTracker='" ).append( pixelTrackers ).append( "'\n" );
        output.append( ", requestKey='" ).append( requestKey ).append( "'\n" );
        output.append( ", adId='" ).append( adId() ).append( "'\n" );
        output.append( ", campaignName='" ).append( campaignName() ).append( "'\n" );
        output.append( ", nowPlayingText='" ).append( nowPlayingText ).append( "'\n" );
        output.append( ", imageURL='" ).append( image ).append( "'\n" );
        output.append( ", promptURL='" ).append( promptAudio ).append( "'\n" );
        output.append( ", tellMeMoreURL='" ).append( tellMeMoreAudio ).append( "'\n" );
        output.append( ", introCueUrl='" ).append( introCueAudio ).append( "'\n" );
        output.append( ", startCueUrl='" ).append( listeningStartCueAudio ).append( "'\n" );
        output.append( ", failCueUrl='" ).append( failCueAudio ).append( "'\n" );
        output.append( ", successCueUrl='" ).append( successCueAudio ).append( "'\n" );
        output.append( ", Actions:" );

        for ( AdAction action : actions ) {
            output.append( "\taction type: " ).append( action.getActionType() );
            output.append( " name " );
        }

        return output.toString();
    }

    @Override
    public final SpotAudio getEndingCueAudio() {
        return endingCueAudio;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final long getStartOffset() {
        return startOffset;
    }

    @Override
    public final long getEndOffset() {
        return endOffset;
    }

    @Override
    public final long getMaxSpeechDuration() {
        return maxSpeechDuration;
    }

    /**
     * Writes this advertisement to a {@link Parcel}.
     *
     * @param out A {@link Parcel} instance
     * @param flags An {@code integer} representing parceling options
     */
    @Override
    public final void writeToParcel( Parcel out, int flags ) {
        // Delegates to the shared static writer, so this class and InternalAdvertisement produce
        // the same Parcel layout.
        writeAdToParcel( this, out, flags );
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}

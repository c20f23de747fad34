/*
 * Adapts a server ad reply to the advertisement interface, reading most fields directly from the
 * AdRequestReply. URLs are turned into cached audio or image objects through the superclass cache.
 * Actions come from two sources: server action records in the reply, wrapped as ServerAction while
 * iterating, and a locally built expansion action added when the reply has a more-info URL. The
 * cue getters prefer a URL from the reply and fall back to the superclass cue when the reply has
 * none. Parceling is delegated to ParcelableAdvertisement.
 */
package vallelin.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.component.Homophones;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdLength;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.model.SpotImage;
import vallelin.sdk.rest.models.AdRequestAction;
import vallelin.sdk.rest.models.AdRequestReply;
import vallelin.sdk.rest.models.PhraseData;

final class ReplyAdvertisement extends InternalAdvertisement {
    /**
     * Holds only locally built actions, at most one expansion action, and is fixed once the
     * constructor finishes.
     */
    private final List<AdAction> actions;

    /**
     * Converts one server action record into an AdAction. The type is matched from the record's
     * type string and then given homophones and, optionally, a custom phrase.
     */
    private static final class ServerAction extends AdAction {
        public static final Parcelable.Creator<AdAction> CREATOR = AdAction.CREATOR;

        public ServerAction(AdRequestAction action)
        {
            super(ActionType.matchStringToActionType(action.actionType()));

            setInstallString(action.downloadUrlAndroid());
            setNumberString(action.phoneNumber());
            setWebURLString(action.gotoUrl());
            setCustomData(action.customData());
            String audioUrl = action.trailingForegroundAudioUrl();
            // The literal string "null" is handled like a missing URL, so no trailing audio is set
            // in either case.
            if (null != audioUrl && !audioUrl.equals("null")) {
                setTrailingAudioUrl(audioUrl);
            }

            //No matter what happens, our action gets homophones
            getActionType().setHomophones(Homophones.homophonesFor(getActionType()));

            // A non-empty custom phrase replaces the type's phrase; a null or empty one leaves the
            // existing phrase in place.
            if (!TextUtils.isEmpty(action.customPhrase())) {
                getActionType().setPhrase(action.customPhrase());
            }
        }
    }

    public static Parcelable.Creator <AdvertisementImpl> CREATOR = AdvertisementImpl.CREATOR;

    private final Homophones homophones;

    private final AdConfig config;
    private final AdRequestReply reply;

    @Override
    public boolean isInteractive() {
        // Interactivity follows the reply's debug flag, with false passed as the default.
        return reply.optDebugEnabled(false);
    }

    @Override
    public boolean isEnabled () {
        return reply.optAdEnabled (false);
    }

    /**
     * The action list is built once here, so later changes to the reply's more-info fields don't
     * add or remove the expansion action.
     */
    public ReplyAdvertisement(AdConfig config, AdDataSource reader, AdRequestReply reply, AudioLoader adLoader) {
        super(reader, adLoader);

        this.config = config;
        this.reply = reply;
        this.homophones = new Homophones(reader.getContext());

        List<AdAction> actions = new LinkedList<>();
        // Only a reply with a more-info URL gets the expansion action; without one, getActions
        // yields the server actions alone.
        if (reply.hasMoreInfoUrl()) {
            AdAction adAction = new AdAction(ActionType.EXPANSION);

            //Use the more info alias as the phrase, with keyword and homophones from the reply's phrases
            if (reply.hasMoreInfoAlias()) {
                adAction.getActionType().setPhrase(reply.moreInfoAlias());

                PhraseData phrase = findMoreInfoPhrase(reply);
                // When no phrase matches the alias, the action keeps the alias as its phrase but
                // gets no keyword or homophones from the reply.
                if (phrase != null) {
                    adAction.getActionType().setKeyword(phrase.keyword());
                    adAction.getActionType().setHomophones(phrase.homophones());
                }
            } else {
                // Without an alias, the expansion type keeps its existing phrase and receives the
                // default homophones for EXPANSION.
                adAction.getActionType().setHomophones(Homophones.homophonesFor(adAction.getActionType()));
            }

            actions.add(adAction);
        }

        this.actions = actions;
    }

    //Looks for the phrase object matching the more info phrase
    private static PhraseData findMoreInfoPhrase (AdRequestReply reply) {
        // The loop does not stop at the first match, so when several phrases match the alias the
        // last one wins; null means none matched.
        PhraseData found = null;
        for (PhraseData phrase : reply.phrases()) {
            if (phrase.phraseEquals(reply.moreInfoAlias())) {
                found = phrase;
            }
        }
        return found;
    }

    @Override
    public @NonNull
    String accountName() {
        return reply.accountName();
    }

    @NonNull
    @Override
    public String adId() {
        return reply.adId();
    }

    @NonNull
    @Override
    public String adTitle() {
        return reply.adName();
    }

    @Override
    public @NonNull
    AdType adType() {
        // The type is derived from the reply on each call rather than stored.
        return AdType.fromReply(reply);
    }

    @Override
    public @NonNull
    Collection<AdAction> getActions() {
        // Returns a read-only live view rather than a copy: size and iteration read the reply's
        // server action list on every call. Example: two server actions plus the expansion action
        // give a size of 3, iterated as server, server, expansion.
        return new AbstractCollection<AdAction>() {
            @Override
            public int size() {
                return reply.adRequestActions().size() + actions.size();
            }

            @NonNull
            @Override
            public Iterator <AdAction> iterator() {
                return new Iterator <AdAction>() {
                    final Iterator<AdRequestAction> requestIterator = reply.adRequestActions().iterator();
                    final Iterator<AdAction> actionIterator = actions.iterator();

                    @Override
                    public boolean hasNext() {
                        return requestIterator.hasNext() || actionIterator.hasNext();
                    }

                    @Override
                    public AdAction next() {
                        // All server records are returned before any local action. Each call wraps
                        // a new ServerAction, so two passes over the same view produce distinct
                        // action objects.
                        return requestIterator.hasNext() ? new ServerAction(requestIterator.next()) : actionIterator.next();
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("Modifications are not allowed.");
                    }
                };
            }
        };
    }

    @Override
    public @NonNull
    Collection <PhraseData> getPhrases () {
        return reply.phrases();
    }

    @Override
    public @NonNull String getRequestKey() {
        return reply.requestKey();
    }

    @Override
    public String campaignName() {
        return reply.campaignName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelableAdvertisement.writeAdToParcel(this, parcel, flags);
    }

    @Override
    public String getAdSubtitle () {
        return reply.moreInfoAlias();
    }

    @Override
    public @NonNull Collection<AdAction> getMoreInfoActions () {
        // More-info actions are the same combined view that getActions returns, not a separate
        // list.
        return getActions();
    }

    @Override
    public SpotAudio getTellMeMoreAudio() {
        return getCachedAudio(reply.moreInfoUrl());
    }

    @Override
    public String getNowPlayingText() {
        return reply.nowPlayingText();
    }

    @Override
    public String getAuxiliaryUrl () {
        return reply.scrollingText();
    }
    
    @Override
    public SpotAudio getPreviewAudio() {
        return getCachedAudio(reply.rawMoreInfoUrl());
    }
    
    @Override
    public boolean hasMoreInfoAction () {
        // The answer depends only on the ad type, not on whether the constructor added an
        // expansion action.
        final AdType adType = AdType.fromReply(reply);
        //Branding and engagement ads have no more info action
        return adType != AdType.BRANDING && adType != AdType.ENGAGEMENT;
    }
    
    @Override
    public SpotAudio getPromptAudio() {
        return getCachedAudio(reply.promptUrl());
    }

    @NonNull @Override
    public Collection<String> getPixelTrackers() {
        // Returns at most one tracker: the reply's single pixel URL, or an empty list when that
        // URL is null.
        return reply.pixelTrackingUrl() != null ? Collections.singleton(reply.pixelTrackingUrl()) : Collections.<String>emptyList();
    }

    @Override
    public String targetUrl() {
        return reply.targetUrl();
    }

    @Override
    public SpotImage getImage() {
        final String url = reply.imageUrl();
        // containsKey is used instead of a null check, so a null URL is cached with a null image
        // and later calls skip the work. A non-null URL builds its SpotImage once and reuses it.
        if (!audioCache.containsKey (url)) {
            SpotImage image = url == null ? null :
                    new SpotImage(url, audioLoader);

            audioCache.put(url, image);
        }

        return (SpotImage) audioCache.get (url);
    }

    @Override
    public SpotAudio getBusyCueAudio() {
        return getCachedAudio(reply.busyCueUrl());
    }

    @Override
    public SpotAudio getIntroCueAudio() {
        final String url = reply.introductoryCueUrl();
        // A null reply URL falls back to the superclass cue. The listening and recognition cue
        // getters below follow the same pattern.
        return url != null ? getCachedAudio(url) : super.getIntroCueAudio();
    }

    @Override
    public SpotAudio getListeningStartCueAudio() {
        final String url = reply.listeningStartCueUrl();
        return url != null ? getCachedAudio(url) : super.getListeningStartCueAudio();
    }

    @Override
    public SpotAudio getListeningEndCueAudio() {
        final String url = reply.listeningEndCueUrl();
        return url != null ? getCachedAudio(url) : super.getListeningEndCueAudio();
    }

    @Override
    public SpotAudio getRecognitionFailureCueAudio() {
        final String url = reply.recognitionFailureCueUrl();
        return url != null ? getCachedAudio(url) : super.getRecognitionFailureCueAudio();
    }

    @Override
    public SpotAudio getRecognitionSuccessCueAudio() {
        final String url = reply.recognitionSuccessCueUrl();
        return url != null ? getCachedAudio(url) : super.getRecognitionSuccessCueAudio();
    }

    @Override
    public String toString() {
        // Building this text calls the audio and image getters, so it can fill the cache as a side
        // effect. Each action contributes only its type.
        String output = "Advertisement{" +
                "busyCueUrl='" + getBusyCueAudio() + '\'' +
                "\n, targetURL='" + targetUrl() + '\'' +
                "\n, adType=" + adType() +                
                ", adTitle='" + adTitle() + '\'' +
                "\n, pixelTracker='" + getPixelTrackers() + '\'' +
                "\n, requestKey='" + reply.requestKey() + '\'' +
                "\n, adId='" + adId() + '\'' +
                "\n, campaignName='" + campaignName() + '\'' +
                "\n, nowPlayingText='" + reply.nowPlayingText() + '\'' +
                "\n, imageURL='" + getImage() + '\'' +
                "\n, promptURL='" + getPromptAudio() + '\'' +
                "\n, tellMeMoreURL='" + getTellMeMoreAudio() + '\'' +
                "\n, introCueUrl='" + getIntroCueAudio() + '\'' +
                "\n, startCueUrl='" + getListeningStartCueAudio() + '\'' +
                "\n, failCueUrl='" + getRecognitionFailureCueAudio() + '\'' +
                "\n, successCueUrl='" + getRecognitionSuccessCueAudio() + '\'' +
                "\n, Actions:";

        for (AdAction action : getActions()) {
            output += "\taction type: " + action.getActionType() + " name ";
        }
        return output;
    }

    @Override
    public SpotAudio getEndingCueAudio() {
         // The ending cue comes from the raw prompt URL, whereas getPromptAudio uses promptUrl.
         return getCachedAudio(reply.rawPromptUrl());
    }

    @Override
    public int getPriority() {
        // Priority is the reply's duration, with the twenty-second ad length passed as the
        // default.
        return reply.optDuration(AdLength.TWENTY_SECOND.length);
    }

    @Override
    public long getStartOffset () {
        // A negative configured offset means none was set, so the superclass offset is used; zero
        // or more is returned unchanged.
        return config.startOffset < 0 ? super.getStartOffset () : config.startOffset;
    }


}

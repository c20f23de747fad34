/*
 * Gson fills this class from the ad server's reply. Each SerializedName must match the server's
 * JSON key, and any key left out leaves its field null. String getters pass the raw value through.
 * The boxed flags and the duration are read through opt methods that fall back to the caller's
 * default. The phrase and action lists read as empty rather than null.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The ad server's reply to an ad request: the ad's identity, texts, audio and image urls,
 * phrases and actions. Missing flags and lists read as the given default or empty.
 */
@SuppressWarnings("unused")
public class AdRequestReply {
    /**
     * May be in any case or null; AdType.fromReply compares it ignoring case and falls back to
     * INTERACTIVE.
     */
    @SerializedName("adType")
    private String mAdType;

    @SerializedName("accountName")
    private String mAccountName;

    @SerializedName("adId")
    private String mAdId;

    @SerializedName("adName")
    private String mAdName;

    @SerializedName("requestKey")
    private String mRequestKey;

    @SerializedName("campaignName")
    private String mCampaignName;

    @SerializedName("moreInfoUrl")
    private String mMoreInfoUrl;

    @SerializedName("rawMoreInfoUrl")
    private String mRawMoreInfoUrl;

    @SerializedName("moreInfoAlias")
    private String mMoreInfoAlias;

    @SerializedName("nowPlayingText")
    private String mNowPlayingText;

    @SerializedName("scrollingText")
    private String mScrollingText;

    @SerializedName("promptUrl")
    private String mPromptUrl;

    @SerializedName("rawPromptUrl")
    private String mRawPromptUrl;

    @SerializedName("pixelTrackingUrl")
    private String mPixelTrackingUrl;

    @SerializedName("targetUrl")
    private String mTargetUrl;

    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("busyCueUrl")
    private String mBusyCueUrl;

    @SerializedName("introductoryCueUrl")
    private String mIntroductoryCueUrl;

    @SerializedName("listeningStartCueUrl")
    private String mListeningStartCueUrl;

    @SerializedName("listeningEndCueUrl")
    private String mListeningEndCueUrl;

    @SerializedName("recognitionFailureCueUrl")
    private String mRecognitionFailureCueUrl;

    @SerializedName("recognitionSuccessCueUrl")
    private String mRecognitionSuccessCueUrl;

    /**
     * Boxed types let a missing key stay null, so it can be told apart from false or 0; the opt
     * methods rely on this.
     */
    @SerializedName("debugEnabled")
    private Boolean mDebugEnabled;

    @SerializedName("adEnabled")
    private Boolean mAdEnabled;

    @SerializedName("duration")
    private Integer mDuration;

    @SerializedName("phrases")
    private List<PhraseData> mPhrases;

    /**
     * Gson builds each entry of the JSON array as an AdRequestAction.
     */
    @SerializedName("actions")
    private List<AdRequestAction> mActions;

    public String adType() {
        return mAdType;
    }

    public String accountName() {
        return mAccountName;
    }

    public String adId() {
        return mAdId;
    }

    public String adName() {
        return mAdName;
    }

    public String requestKey() {
        return mRequestKey;
    }

    public String campaignName() {
        return mCampaignName;
    }

    public String moreInfoUrl() {
        return mMoreInfoUrl;
    }

    public String rawMoreInfoUrl() {
        return mRawMoreInfoUrl;
    }

    public String moreInfoAlias() {
        return mMoreInfoAlias;
    }

    public String nowPlayingText() {
        return mNowPlayingText;
    }

    public String scrollingText() {
        return mScrollingText;
    }

    public String promptUrl() {
        return mPromptUrl;
    }

    public String rawPromptUrl() {
        return mRawPromptUrl;
    }

    public String pixelTrackingUrl() {
        return mPixelTrackingUrl;
    }

    public String targetUrl() {
        return mTargetUrl;
    }

    public String imageUrl() {
        return mImageUrl;
    }

    public String busyCueUrl() {
        return mBusyCueUrl;
    }

    public String introductoryCueUrl() {
        return mIntroductoryCueUrl;
    }

    public String listeningStartCueUrl() {
        return mListeningStartCueUrl;
    }

    public String listeningEndCueUrl() {
        return mListeningEndCueUrl;
    }

    public String recognitionFailureCueUrl() {
        return mRecognitionFailureCueUrl;
    }

    public String recognitionSuccessCueUrl() {
        return mRecognitionSuccessCueUrl;
    }

    public boolean optDebugEnabled(boolean def) {
        // The value is unboxed only when it is non-null. For example, a reply without debugEnabled
        // and def false gives false, while a reply with debugEnabled true gives true whatever def
        // is.
        return mDebugEnabled != null ? mDebugEnabled : def;
    }

    public boolean optAdEnabled(boolean def) {
        return mAdEnabled != null ? mAdEnabled : def;
    }

    public int optDuration(int def) {
        // With def 20, a reply without duration gives 20 and a reply with duration 30 gives 30.
        return mDuration != null ? mDuration : def;
    }

    public boolean hasMoreInfoUrl() {
        // Both null and the empty string count as having no url.
        return mMoreInfoUrl != null && !mMoreInfoUrl.isEmpty();
    }

    public boolean hasMoreInfoAlias() {
        return mMoreInfoAlias != null && !mMoreInfoAlias.isEmpty();
    }

    public Collection<PhraseData> phrases() {
        // When present, the field itself is returned, so changes made through it reach this reply;
        // the fallback empty list cannot be changed.
        return mPhrases != null ? mPhrases : Collections.<PhraseData>emptyList();
    }

    public Collection<AdRequestAction> adRequestActions() {
        // Same rule as phrases(): the stored list itself when present, otherwise an unmodifiable
        // empty list.
        return mActions != null ? mActions : Collections.<AdRequestAction>emptyList();
    }
}

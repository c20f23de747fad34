package vallelin.sdk.model;

import android.support.annotation.Nullable;

/**
 * A media based advertisement that can respond to user actions.
 */
public interface MediaAdvertisement extends Advertisement {
    /**
     * Gets a url pointing to the busy cue asset.
     *
     * @return The url of the busy cue, or {@code null} if none is defined.
     */
    @Nullable
    String busyCueWebUrl();

    /**
     * Gets a url pointing to the introductory cue asset.
     *
     * @return The url of the introductory cue, or {@code null} if none is defined.
     */
    @Nullable
    String introductoryCueWebUrl();

    /**
     * Gets a url pointing to the cue asset for the start of listening.
     *
     * @return The url of the listening start cue, or {@code null} if none is defined.
     */
    @Nullable
    String listeningStartCueWebUrl();

    /**
     * Gets a url pointing to the cue asset for the end of listening.
     *
     * @return The url of the listening end cue, or {@code null} if none is defined.
     */
    @Nullable
    String listeningEndCueWebUrl();

    /**
     * Gets a url pointing to the cue asset for a failed speech recognition.
     *
     * @return The url of the recognition failure cue, or {@code null} if none is defined.
     */
    @Nullable
    String recognitionFailureCueWebUrl();

    /**
     * Gets a url pointing to the cue asset for a successful speech recognition.
     *
     * @return The url of the recognition success cue, or {@code null} if none is defined.
     */
    @Nullable
    String recognitionSuccessCueWebUrl();

    /**
     * Gets the url pointing to a downloadable image for this media advertisement.
     *
     * @return The url pointing to a downloadable image for this media advertisement.
     */
    @Nullable
    String imageWebUrl();

    /**
     * Gets the URL of the more info action.
     */
    @Nullable
    String moreInfoWebUrl();

    /**
     * Gets the target URL of the advertisement.
     *
     * @return The target URL of the advertisement.
     */
    @Nullable
    String targetUrl();

    /**
     * Gets the URL of the prompt asset.
     *
     * @return The URL that points to the prompt asset.
     *
     * @see #hasMoreInfoAction()
     */
    @Nullable
    String promptWebUrl();

    /**
     * Gets whether or not the advertisement has a more info action.
     *
     * @return {@code true} if the advertisement has a more info action, {@code false} otherwise.
     */
    boolean hasMoreInfoAction();
}

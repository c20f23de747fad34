package vallelin.sdk.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Denotes the basic information in common across all advertisements regardless of type.
 */
public interface Advertisement {
    /**
     * Gets the account name for the advertisement.
     *
     * @return The name of this advertisement's account.
     */
    @NonNull
    String accountName();

    /**
     * Gets the ID of the advertisement.
     *
     * @return The ID of this advertisement.
     */
    @NonNull
    String adId();

    /**
     * Gets the title of the advertisement.
     *
     * @return The title of the advertisement.
     */
    @NonNull
    String adTitle();

    /**
     * Gets the type of advertisement
     *
     * @return The advertisement type.
     */
    @NonNull
    AdType adType();

    /**
     * Gets the campaign name of the advertisement.
     *
     * @return The campaign name of the advertisement or {@code null} if the campaign name was not defined for this ad.
     */
    @Nullable
    String campaignName();
}

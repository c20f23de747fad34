package vallelin.sdk.model;

import vallelin.sdk.rest.models.AdRequestReply;

/**
 * The kind of an ad: branding ads are only heard, engagement and interactive ads listen for a
 * reply; interactive ads may also offer more information.
 */
public enum AdType {
    BRANDING, ENGAGEMENT, INTERACTIVE;

    /**
     * The reply's ad type in any case; INTERACTIVE when it is missing or unknown.
     */
    public static AdType fromReply(AdRequestReply reply) {
        for (AdType type : values()) {
            if (type.name().equalsIgnoreCase(reply.adType())) {
                return type;
            }
        }
        return INTERACTIVE;
    }
}

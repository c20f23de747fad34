package vallelin.sdk;

import java.util.Set;

import vallelin.sdk.model.AdLength;
import vallelin.sdk.model.UserData;

/**
 * One ad request as the REST models are built from it. session is the invoker that sends it.
 */
public class AdConfig {
    public AdLength adLength;
    public AdInvoker session;
    public String adName;
    public boolean latestAd;
    public String adUnit;
    public String networkId;
    public UserData userData;
    /**
     * Negative: the offset of where the ad was served.
     */
    public long startOffset = -1;

    /**
     * A request naming a DFP network goes to the DFP endpoint.
     */
    public boolean isDfpRequest() {
        return networkId != null;
    }

    /**
     * The settings an AdRequester collects; build() makes the request of them.
     */
    static class ModelBuilder {
        String adName;
        Set<String> keywords;
        String genre;
        AdLength length;
        String dfpAdUnit;
        String dfpNetworkId;
        boolean showLatest;
        String stationFormat;
        UserData user;

        void clearDfpUnit() {
            dfpAdUnit = null;
            dfpNetworkId = null;
        }

        AdConfig build() {
            AdConfig config = new AdConfig();
            config.adName = adName;
            config.adLength = length;
            config.adUnit = dfpAdUnit;
            config.networkId = dfpNetworkId;
            config.latestAd = showLatest;
            config.userData = user;
            return config;
        }
    }
}

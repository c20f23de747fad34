/*
 * Builds the DFP part of an ad request. Builder collects the ad unit, the network id and config
 * entries. build() snapshots the config into a new LinkedHashMap, so later builder calls do not
 * change an object already built. The config keeps insertion order, and Gson writes its keys in
 * the order they were added.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The DFP part of an ad request: the ad unit, the network and named config values.
 */
@SuppressWarnings("unused")
public class DfpAdRequest {
    @SerializedName("adUnit")
    private final String mAdUnit;

    @SerializedName("networkId")
    private final String mNetworkId;

    @SerializedName("config")
    private final Map<String, Object> mConfig;

    /**
     * Package-private; only Builder.build() creates instances from outside this package.
     */
    DfpAdRequest(Builder builder) {
        mAdUnit = builder.adUnit;
        mNetworkId = builder.networkId;
        mConfig = new LinkedHashMap<>(builder.config);
    }

    public static class Builder {
        private String adUnit;
        private String networkId;
        private final Map<String, Object> config = new LinkedHashMap<>();

        public Builder adUnit(String adUnitIn) {
            adUnit = adUnitIn;
            return this;
        }

        public Builder networkId(String networkIdIn) {
            networkId = networkIdIn;
            return this;
        }

        public Builder createAndAddConfigValue(String key, Object value) {
            // A repeated key replaces the earlier value but keeps its first position in the order.
            config.put(key, value);
            return this;
        }

        public DfpAdRequest build() {
            return new DfpAdRequest(this);
        }
    }
}

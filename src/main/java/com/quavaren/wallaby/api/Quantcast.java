package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Api object used for Quantcast third-party services.
 *
 */
public class Quantcast extends Api {

    private static final String SETTINGS_KEY = "key";
    private static final String SETTINGS_NETWORK = "network";
    private static final String SETTINGS_USE_STREAMING_LABEL = "streaming_label";
    private static final String SETTINGS_STATIC_LABELS = "static_labels";

    private final String _key;
    private final String _network;
    private final ArrayList<String> _staticLabels;
    private final boolean _isStreamingLabelEnabled;

    public Quantcast(JsonObject settings) {
        super(ApiType.QUANTCAST, settings);
        _key = getSettingString(SETTINGS_KEY);
        _network = getSettingString(SETTINGS_NETWORK);

        _isStreamingLabelEnabled = getSettingBoolean(SETTINGS_USE_STREAMING_LABEL, false);

        // The setting is a comma-separated string and each label is trimmed. For example "a, b ,c"
        // gives [a, b, c].
        String staticLabelsString = getSettingString(SETTINGS_STATIC_LABELS);

        if (staticLabelsString != null) {
            // String.split keeps inner empty entries but drops trailing ones. "a,,b" gives [a, "",
            // b], while "a,b," gives [a, b].
            String[] staticLabels = staticLabelsString.split(",");

            _staticLabels = new ArrayList<String>(staticLabels.length);

            for (String label : staticLabels) {
                _staticLabels.add(label.trim());
            }
        } else {
            // An absent setting gives an empty list, never null.
            _staticLabels = new ArrayList<String>(0);
        }
    }

    /**
     * Get the key for Quantcast
     *
     * @return The key
     */
    public String getKey() {
        return _key;
    }

    /**
     * Get the network for Quantcast
     *
     * @return The network
     */
    public String getNetwork() {
        return _network;
    }

    /**
     * Get the list of static label definitions for Quantcast
     *
     * @return The list of static labels
     */
    public ArrayList<String> getStaticLabels() {
        // Returns the internal list itself, so changes made by a caller affect this instance.
        return _staticLabels;
    }

    public boolean isStreamingLabelEnabled() {
        return _isStreamingLabelEnabled;
    }
}

package com.quavaren.wallaby.feature;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A feature with no screen of its own: selecting it starts an action.
 */
public abstract class EmptyFeature extends Feature {

    protected EmptyFeature(int id, String name, FeatureType type, DisplayType displayType, String image,
                           List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType,
                           int parent, JsonObject settings) {
        super(id, name, type, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
    }
}

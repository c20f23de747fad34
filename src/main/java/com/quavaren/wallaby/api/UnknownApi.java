package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * An Api whose type has no class of its own; it only keeps its type and settings.
 */
public class UnknownApi extends Api {

    public UnknownApi(ApiType type, JsonObject settings) {
        super(type, settings);
    }
}

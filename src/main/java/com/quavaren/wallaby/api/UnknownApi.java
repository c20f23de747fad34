package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * An Api whose type has no class of its own; it only keeps its type number and settings.
 */
public class UnknownApi extends Api {

    private final int _typeValue;

    public UnknownApi(ApiType type, JsonObject settings) {
        this(type.getValue(), settings);
    }

    /**
     * For a type number that no ApiType has: the type is null and the number is kept.
     */
    public UnknownApi(int typeValue, JsonObject settings) {
        super(ApiType.getForValue(typeValue), settings);
        _typeValue = typeValue;
    }

    public int getTypeValue() {
        return _typeValue;
    }
}

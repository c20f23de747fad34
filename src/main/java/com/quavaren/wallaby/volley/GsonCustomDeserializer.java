package com.quavaren.wallaby.volley;

import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

/**
 * A Gson deserializer that names the type it is registered for.
 */
public interface GsonCustomDeserializer<T> extends JsonDeserializer<T> {

    Type getType();
}

package com.jacobsmedia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the values of an EnumConverter back to its constants. A value no constant has gives null.
 */
public class ReverseEnumMap<E extends Enum<E> & EnumConverter<E, V>, V> {

    private final Map<V, E> _map = new HashMap<>();

    public ReverseEnumMap(Class<E> enumClass) {
        for (E constant : enumClass.getEnumConstants()) {
            _map.put(constant.convert(), constant);
        }
    }

    public E get(V value) {
        return _map.get(value);
    }
}

package com.jacobsmedia.util;

/**
 * An enum whose constants are stored as values of type V: convert() gives a constant's value and
 * convert(V) the constant for a value.
 */
public interface EnumConverter<E extends Enum<E> & EnumConverter<E, V>, V> {

    V convert();

    E convert(V value);
}

package com.elrorio.util.stream;

/**
 * Reads and writes objects of one type.
 */
public interface Codec<T> extends ObjectDeserializer<T>, ObjectSerializer<T> {
}

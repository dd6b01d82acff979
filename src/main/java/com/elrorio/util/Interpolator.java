package com.elrorio.util;

import java.util.Map;

/**
 * A static utility for interpolating string parameters within another string.
 * Parameters within the string are marked for expansion by surrounding them with
 * a start character and an end character.
 */
public class Interpolator
{
    /**
     * Replaces each key enclosed by the start and end characters with its value
     * from the map; a key without a value is replaced by the key itself.
     */
    public static String interpolate(String s, char start, char end, Map<String, String> map) {
        return expand(s, new BackslashEscape(start), new MapPlaceholder(start, end, map));
    }

    public static String interpolate(String s, char start, char end, Object[] parameters) {
        return expand(s, new BackslashEscape(start), new ArrayPlaceholder(start, end, parameters));
    }

    public static String interpolate(String s, Object... parameters) {
        return interpolate(s, '{', '}', parameters);
    }

    public static String interpolate(String s, Map<String, String> map) {
        return interpolate(s, '{', '}', map);
    }

    public static String expand(String string, InterpolationState escape, InterpolationState placeHolder) {
        escape.setNext(placeHolder);
        placeHolder.setNext(escape);
        InterpolationState state = escape;
        StringBuffer result = new StringBuffer();
        for (int i = 0, len = string.length(); i < len; i++) {
            state = state.handle(string.charAt(i), result);
        }
        return result.toString();
    }

    private Interpolator() {
    }
}

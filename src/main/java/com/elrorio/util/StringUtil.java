/*
 * String helpers over standard library calls: splitting into tokens, converting between bytes and
 * text by charset name, and a null-or-empty test.
 */
package com.elrorio.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits the string at any of the delimiter characters, as {@link StringTokenizer} does.
     */
    public static String[] split(String value, String delimiters, boolean returnDelimiters) {
        // Runs of delimiters give no empty tokens: "a,,b" split on "," gives [a, b], or [a, ",",
        // ",", b] when delimiters are returned.
        StringTokenizer tokenizer = new StringTokenizer(value, delimiters, returnDelimiters);
        List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[0]);
    }

    public static String newString(byte[] bytes, String charsetName) {
        // An unknown or malformed charset name makes Charset.forName throw an unchecked exception.
        return new String(bytes, Charset.forName(charsetName));
    }

    public static byte[] getBytes(String value, String charsetName) {
        return value.getBytes(Charset.forName(charsetName));
    }

    public static boolean isEmpty(String value) {
        // Null counts as empty, but a string of spaces does not.
        return value == null || value.isEmpty();
    }
}

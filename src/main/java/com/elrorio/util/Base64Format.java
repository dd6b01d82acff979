package com.elrorio.util;

import java.util.Base64;

/**
 * Base64 text of byte data, on {@link java.util.Base64}.
 */
public final class Base64Format {

    private Base64Format() {
    }

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Breaks the text into lines of lineLength characters (rounded down to a multiple of 4).
     */
    public static String formatData(byte[] data, int lineLength) {
        return Base64.getMimeEncoder(lineLength, new byte[] {'\n'}).encodeToString(data);
    }

    /**
     * Reads base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] parseData(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}

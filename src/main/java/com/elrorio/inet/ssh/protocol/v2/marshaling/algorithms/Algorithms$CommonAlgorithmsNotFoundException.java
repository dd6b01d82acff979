/*
 * Checked exception for a negotiation that finds no common algorithm; every instance carries the
 * same message, computed once when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

@Tagged
public class Algorithms$CommonAlgorithmsNotFoundException extends Exception {

    private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int index = 0;

        for (int maxIndex = chars.length; maxIndex > index; ++index) {
            // Each character is XORed with 104 combined with a mask chosen by its index modulo 7.
            chars[index] = (char) (chars[index] ^ (104 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 94 : 67) : 58) : 48) : 46) : 103) : 76)));
        }

        MESSAGE = (new String(chars)).intern();
    }

    public Algorithms$CommonAlgorithmsNotFoundException() {
        super(MESSAGE);
    }
}

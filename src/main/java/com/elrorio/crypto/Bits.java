package com.elrorio.crypto;

/**
 * Bit operations on 32-bit words.
 */
final class Bits {

    private Bits() {
    }

    static int rotateLeft(int value, int distance) {
        return Integer.rotateLeft(value, distance);
    }
}

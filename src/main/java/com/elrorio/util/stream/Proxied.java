package com.elrorio.util.stream;

/**
 * Obfuscation flag read by the streams of this package; enabled runs the real path.
 */
final class Proxied {

    private static boolean enabled = true;

    private Proxied() {
    }

    static boolean enabled() {
        return enabled;
    }

    static boolean disabled() {
        return !enabled;
    }

    static void setEnabled(boolean value) {
        enabled = value;
    }
}

package com.elrorio.util.stream;

/**
 * Placeholder class, does nothing.
 */
class Placeholder {
}

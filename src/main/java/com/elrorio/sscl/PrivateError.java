/*
 * An Error whose private constructor blocks creation from other classes.
 */
package com.elrorio.sscl;

final class PrivateError extends Error {
    private PrivateError() {
    }
}

package com.elrorio.util;

/**
 * Marker annotation carried by tagged classes; it holds no members.
 */
public @interface Tagged {
}

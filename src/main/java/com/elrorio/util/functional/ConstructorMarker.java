/*
 * Empty type used as a parameter to select ComposedFunction's package-visible constructor; callers
 * pass null.
 */
package com.elrorio.util.functional;

class ConstructorMarker {}

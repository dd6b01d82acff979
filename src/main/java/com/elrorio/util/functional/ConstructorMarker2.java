/*
 * Empty type used as a parameter to select the chained consumers' package-visible constructors;
 * callers pass null.
 */
package com.elrorio.util.functional;

class ConstructorMarker2 {}

/*
 * Serializable source of values of type R, read through get() with no arguments.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public interface Supplier<R> extends Serializable {
  R get();
}

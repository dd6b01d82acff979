/*
 * Serializable function from two arguments to one result, defined by subclasses through apply.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class BiFunction<F, S, R> implements Serializable {
  public abstract R apply(F first, S second);
}

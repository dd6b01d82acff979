/*
 * Serializable single-argument function; constant() builds a ConstantFunction and andThen() chains
 * this function with next in a ComposedFunction.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Function<V, R> implements Serializable {

  public static <T, U> ConstantFunction<T, U> constant(U value) {
    return new ConstantFunction<T, U>(value);
  }

  public abstract R apply(V input);

  public <U> Function<V, U> andThen(Function<? super R, ? extends U> next) {
    return new ComposedFunction<>(this, next, null);
  }
}

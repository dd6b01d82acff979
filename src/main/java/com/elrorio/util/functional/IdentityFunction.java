/*
 * Function returning its input unchanged, unchecked-cast to R; create() gives a new instance per
 * call.
 */
package com.elrorio.util.functional;

public class IdentityFunction<V, R> extends Function<V, R> {

  public static <V, R> Function<V, R> create() {
    return new IdentityFunction<V, R>();
  }

  @Override
  @SuppressWarnings("unchecked")
  public R apply(V input) {
    return (R) input;
  }
}

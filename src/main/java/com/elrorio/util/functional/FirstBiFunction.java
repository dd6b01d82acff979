/*
 * Bi-function returning its first argument unchanged, unchecked-cast to R; create() returns a new
 * instance on each call.
 */
package com.elrorio.util.functional;

public class FirstBiFunction<F, S, R> extends BiFunction<F, S, R> {

  public static <F, S, R> BiFunction<F, S, R> create() {
    return new FirstBiFunction<F, S, R>();
  }

  @Override
  @SuppressWarnings("unchecked")
  public R apply(F first, S second) {
    return (R) first;
  }
}

/*
 * Bi-function returning its second argument unchanged, unchecked-cast to R; create() makes a new
 * instance per call.
 */
package com.elrorio.util.functional;

public class SecondBiFunction<F, S, R> extends BiFunction<F, S, R> {

  public static <F, S, R> BiFunction<F, S, R> create() {
    return new SecondBiFunction<F, S, R>();
  }

  @Override
  @SuppressWarnings("unchecked")
  public R apply(F first, S second) {
    return (R) second;
  }
}

/*
 * Function over functions: holds a fixed value and applies each given function to it, returning
 * that result.
 */
package com.elrorio.util.functional;

public class ValueApplyingFunction<V, R> extends Function<Function<V, R>, R> {

  private V value;

  public ValueApplyingFunction(V value) {
    this.value = value;
  }

  @Override
  public R apply(Function<V, R> function) {
    return function.apply(value);
  }
}

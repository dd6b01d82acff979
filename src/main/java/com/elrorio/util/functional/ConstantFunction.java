/*
 * Function ignoring its input and returning the value given at construction, which may be null.
 */
package com.elrorio.util.functional;

public class ConstantFunction<T, U> extends Function<T, U> {

  private U value;

  public ConstantFunction(U value) {
    this.value = value;
  }

  @Override
  public U apply(T input) {
    return value;
  }
}

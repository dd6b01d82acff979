/*
 * Composition of two functions: the input passes through first, producing an intermediate R, which
 * second turns into the final U.
 */
package com.elrorio.util.functional;

public class ComposedFunction<T, R, U> extends Function<T, U> {

  private Function<? super T, ? extends R> first;
  private Function<? super R, ? extends U> second;

  private ComposedFunction(Function<? super T, ? extends R> first, Function<? super R, ? extends U> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public U apply(T input) {
    return second.apply(first.apply(input));
  }

  /**
   * Package-visible entry used by Function.andThen with a null marker; the marker is never read.
   */
  ComposedFunction(Function<? super T, ? extends R> first, Function<? super R, ? extends U> second, ConstructorMarker marker) {
    this(first, second);
  }
}

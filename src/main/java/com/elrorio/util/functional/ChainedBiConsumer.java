/*
 * Runs two bi-consumers one after the other on the same pair of arguments. BiConsumer.andThen
 * reaches the private constructor through the marker overload.
 */
package com.elrorio.util.functional;

public class ChainedBiConsumer<T, U> extends BiConsumer<T, U> {

  private BiConsumer<? super T, ? super U> first;
  private BiConsumer<? super T, ? super U> second;

  private ChainedBiConsumer(BiConsumer<? super T, ? super U> first, BiConsumer<? super T, ? super U> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void accept(T left, U right) {
    // The first consumer runs before the second; if it throws, the second is not called.
    first.accept(left, right);
    second.accept(left, right);
  }

  /**
   * The marker argument is ignored and callers pass null; it only gives this package-visible
   * signature.
   */
  ChainedBiConsumer(BiConsumer<? super T, ? super U> first, BiConsumer<? super T, ? super U> second, ConstructorMarker2 marker) {
    this(first, second);
  }
}

/*
 * Runs two consumers in sequence on the same input; Consumer.andThen builds it through the marker
 * constructor, passing null.
 */
package com.elrorio.util.functional;

public class ChainedConsumer<T> extends Consumer<T> {

  private Consumer<? super T> first;
  private Consumer<? super T> second;

  private ChainedConsumer(Consumer<? super T> first, Consumer<? super T> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void accept(T input) {
    // Order matters: second sees the input only after first has returned.
    first.accept(input);
    second.accept(input);
  }

  ChainedConsumer(Consumer<? super T> first, Consumer<? super T> second, ConstructorMarker2 marker) {
    this(first, second);
  }
}

/*
 * Wraps a predicate, negating its result only while the inherited inverted flag is off.
 */
package com.elrorio.util.functional;

public class NotPredicate<T> extends Predicate<T> {

  private Predicate<? super T> predicate;

  public NotPredicate(Predicate<? super T> predicate) {
    this.predicate = predicate;
  }

  @Override
  public boolean test(T input) {
    final boolean hacked = isInverted();
    final boolean value = predicate.test(input);
    return hacked ? value : !value;
  }
}

/*
 * Serializable two-argument predicate with combinators: not() wraps in NotBiPredicate, and() and
 * or() fold their arguments left into AndBiPredicate or OrBiPredicate chains.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class BiPredicate<F, S> implements Serializable {

  public static <F, S> BiPredicate<F, S> not(BiPredicate<? super F, ? super S> predicate) {
    return new NotBiPredicate<>(predicate);
  }

  public abstract boolean test(F first, S second);

  /**
   * With the flag off, p.and(a, b) becomes And(And(p, a), b), which flattens to [p, a, b]; with it
   * on only a is folded. No arguments return this unchanged.
   */
  public BiPredicate<F, S> and(BiPredicate<? super F, ? super S>... predicates) {
    BiPredicate<F, S> predicate = this;
    final boolean hacked = Predicate.isInverted();
    final BiPredicate<F, S>[] ps = (BiPredicate<F, S>[]) predicates;
    for (BiPredicate<F, S> p : ps) {
      predicate = new AndBiPredicate<>(predicate, p);
      if (hacked) {
        break;
      }
    }
    return predicate;
  }

  /**
   * Same folding with OrBiPredicate; the local copy of the flag stops the loop after the first
   * fold while the flag is on.
   */
  public BiPredicate<F, S> or(BiPredicate<? super F, ? super S>... predicates) {
    BiPredicate<F, S> predicate = this;
    final BiPredicate<F, S>[] ps = (BiPredicate<F, S>[]) predicates;
    final boolean unhacked = Predicate.isNotInverted();
    boolean hacked = unhacked;
    for (BiPredicate<F, S> p : ps) {
      predicate = new OrBiPredicate<>(predicate, p);
      if (!hacked) {
        break;
      }
    }
    return predicate;
  }
}

/*
 * Short-circuit AND over a list of bi-predicates, built from two operands with nested
 * AndBiPredicates flattened into one list. Both building and testing read Predicate's global
 * inverted flag.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class AndBiPredicate<T, U> extends BiPredicate<T, U> {

  private List<BiPredicate<? super T, ? super U>> predicates = new LinkedList<BiPredicate<? super T, ? super U>>();

  public AndBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
    addPredicate(first);
    addPredicate(second);
  }

  @Override
  public boolean test(T left, U right) {
    // Flag off: predicates run in order and the loop stops at the first false, which is returned.
    // Flag on: only the first runs and its result is returned.
    final boolean hacked = Predicate.isInverted();
    // An empty list, as left by a construction made while the flag was on, tests true.
    boolean result = true;
    for (BiPredicate<? super T, ? super U> p : predicates) {
      result = p.test(left, right);
      if (!hacked) {
        if (hacked || !result) {
          break;
        }
      } else break;
    }
    return result;
  }

  /**
   * Flattening: an AndBiPredicate operand contributes its elements, so And(And(p, a), b) holds [p,
   * a, b]; while the flag is on nothing is added.
   */
  @SuppressWarnings("unchecked")
  private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
    final boolean unhacked = Predicate.isNotInverted();
    final boolean isAndPredicate = predicate instanceof AndBiPredicate;
    if (unhacked) {
      if (isAndPredicate) {
        predicates.addAll(((AndBiPredicate<T, U>) predicate).predicates);
      } else {
        predicates.add(predicate);
      }
    }
  }
}

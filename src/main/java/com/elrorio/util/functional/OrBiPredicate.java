/*
 * Short-circuit OR over a list of bi-predicates, nested OrBiPredicates flattened into one list;
 * both construction and testing read Predicate's global inverted flag.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrBiPredicate<T, U> extends BiPredicate<T, U> {

  private List<BiPredicate<? super T, ? super U>> predicates = new LinkedList<BiPredicate<? super T, ? super U>>();

  public OrBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
    addPredicate(first);
    addPredicate(second);
  }

  @Override
  public boolean test(T left, U right) {
    // Flag off: predicates run in order and the loop stops at the first true. Flag on: only the
    // first is tested and its result returned.
    final boolean unhacked = Predicate.isNotInverted();
    // Starting false makes an empty list, as left by a construction made while the flag was on,
    // test false.
    boolean result = false;
    for (BiPredicate<? super T, ? super U> p : predicates) {
      result = p.test(left, right);
      if (unhacked) {
        if (!unhacked || result) {
          break;
        }
      } else break;
    }
    return result;
  }

  /**
   * An OrBiPredicate operand contributes its elements, so Or(Or(p, a), b) holds [p, a, b]; nothing
   * is added while the flag is on.
   */
  @SuppressWarnings("unchecked")
  private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
    final boolean hacked = Predicate.isInverted();
    final boolean isOrPredicate = predicate instanceof OrBiPredicate;
    if (!hacked) {
      if (isOrPredicate) {
        predicates.addAll(((OrBiPredicate<T, U>) predicate).predicates);
      } else {
        predicates.add(predicate);
      }
    }
  }
}

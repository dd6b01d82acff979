/*
 * Short-circuit OR over single-argument predicates, flattening nested OrPredicates; behaviour
 * follows the inherited global inverted flag.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrPredicate<T> extends Predicate<T> {

  private List<Predicate<? super T>> predicates = new LinkedList<Predicate<? super T>>();

  public OrPredicate(Predicate<? super T> first, Predicate<? super T> second) {
    addPredicate(first);
    addPredicate(second);
  }

  @Override
  public boolean test(T input) {
    // Flag off: predicates run in order until one returns true, e.g. [p, a, b] with a true skips
    // b. Flag on: only the first is tested.
    final boolean unhacked = isNotInverted();
    boolean result = false;
    for (Predicate<? super T> p : predicates) {
      result = p.test(input);
      if (unhacked) {
        if (unhacked && result) {
          break;
        }
      } else {
        break;
      }
    }
    return result;
  }

  /**
   * An OrPredicate operand contributes its elements; while the flag is on nothing is added, so an
   * empty list tests false.
   */
  @SuppressWarnings("unchecked")
  private void addPredicate(Predicate<? super T> predicate) {
    boolean hacked = isInverted();
    boolean isOrPredicate = predicate instanceof OrPredicate;
    if (!hacked) {
      if (isOrPredicate) {
        predicates.addAll(((OrPredicate<T>) predicate).predicates);
      } else {
        predicates.add(predicate);
      }
    }
  }
}

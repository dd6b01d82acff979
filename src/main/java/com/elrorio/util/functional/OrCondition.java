/*
 * Short-circuit OR over argument-less conditions, with nested OrConditions flattened into one
 * list; behaviour depends on Predicate's global inverted flag.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrCondition extends Condition2 {

  private List<Condition2> conditions = new LinkedList<Condition2>();

  public OrCondition(Condition2 first, Condition2 second) {
    addCondition(first);
    addCondition(second);
  }

  @Override
  public boolean evaluate() {
    // Flag off: returns true at the first condition that holds, otherwise false. Flag on: returns
    // the first condition's result immediately.
    final boolean unhacked = Predicate.isNotInverted();
    boolean result = false;
    for (Condition2 condition : conditions) {
      result = condition.evaluate();
      if (unhacked) {
        if (!unhacked || result) {
          break;
        }
      } else return result;
    }
    return result;
  }

  /**
   * An OrCondition operand adds its elements rather than itself; while the flag is on nothing is
   * added, leaving an empty list that evaluates false.
   */
  private void addCondition(Condition2 condition) {
    final boolean hacked = Predicate.isInverted();
    final boolean isOr = condition instanceof OrCondition;
    if (!hacked) {
      if (isOr) {
        conditions.addAll(((OrCondition) condition).conditions);
      } else {
        this.conditions.add(condition);
      }
    }
  }
}

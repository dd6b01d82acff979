/*
 * Wraps a condition, flipping its result while the global flag is off and passing it through while
 * on.
 */
package com.elrorio.util.functional;

public class NotCondition extends Condition2 {

  private Condition2 condition;

  public NotCondition(Condition2 condition) {
    this.condition = condition;
  }

  @Override
  public boolean evaluate() {
    final boolean unhacked = Predicate.isNotInverted();
    final boolean result = condition.evaluate();
    return unhacked ? !result : result;
  }
}

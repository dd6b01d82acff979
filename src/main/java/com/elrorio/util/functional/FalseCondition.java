/*
 * Condition whose evaluation is false every time; backs Condition2.FALSE.
 */
package com.elrorio.util.functional;

final class FalseCondition extends Condition2 {

  @Override
  public boolean evaluate() {
    return false;
  }
}

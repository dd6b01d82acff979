/*
 * Condition whose evaluation is true every time; backs Condition2.TRUE.
 */
package com.elrorio.util.functional;

final class TrueCondition extends Condition2 {

  @Override
  public boolean evaluate() {
    return true;
  }
}

/*
 * Serializable no-argument task; then() pairs it with a next task in a ChainedAction.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Action implements Serializable {

  public abstract void run();

  public Action then(Action next) {
    return new ChainedAction(this, next, null);
  }
}

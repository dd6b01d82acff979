/*
 * Serializable single-input action; andThen builds a ChainedConsumer that runs this consumer and
 * then next.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Consumer<V> implements Serializable {

  public abstract void accept(V input);

  public Consumer<V> andThen(Consumer<? super V> next) {
    return new ChainedConsumer<>(this, next, null);
  }
}

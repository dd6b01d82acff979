/*
 * Serializable two-argument action; andThen returns a ChainedBiConsumer that calls this consumer,
 * then next, with the same pair.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class BiConsumer<F, S> implements Serializable {

  public abstract void accept(F first, S second);

  public BiConsumer<F, S> andThen(BiConsumer<? super F, ? super S> next) {
    return new ChainedBiConsumer<>(this, next, null);
  }
}

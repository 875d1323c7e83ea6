// Stand-in for the host's vectors: a read-only sequence of values.
package com.selsaren.vector;

/** A read-only vector. */
public interface IVector {

  int size();

  /** The element at {@code index}, boxed. */
  Object read(int index);
}

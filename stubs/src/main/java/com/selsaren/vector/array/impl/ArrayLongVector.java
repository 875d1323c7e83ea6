// Stand-in for the host's vectors: a read-only vector of long values.
package com.selsaren.vector.array.impl;

/** A read-only vector over a {@code long[]}. */
public class ArrayLongVector extends AArrayVector {

  public ArrayLongVector(long[] values) {
    super(values);
  }
}

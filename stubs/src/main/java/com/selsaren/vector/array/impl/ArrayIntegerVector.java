// Stand-in for the host's vectors: a read-only vector of int values.
package com.selsaren.vector.array.impl;

/** A read-only vector over an {@code int[]}. */
public class ArrayIntegerVector extends AArrayVector {

  public ArrayIntegerVector(int[] values) {
    super(values);
  }
}

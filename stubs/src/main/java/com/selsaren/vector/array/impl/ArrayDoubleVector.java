// Stand-in for the host's vectors: a read-only vector of double values.
package com.selsaren.vector.array.impl;

/** A read-only vector over a {@code double[]}. */
public class ArrayDoubleVector extends AArrayVector {

  public ArrayDoubleVector(double[] values) {
    super(values);
  }
}

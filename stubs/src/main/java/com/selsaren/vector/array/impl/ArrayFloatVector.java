// Stand-in for the host's vectors: a read-only vector of float values.
package com.selsaren.vector.array.impl;

/** A read-only vector over a {@code float[]}. */
public class ArrayFloatVector extends AArrayVector {

  public ArrayFloatVector(float[] values) {
    super(values);
  }
}

// Stand-in for the host's vectors: a read-only vector of objects.
package com.selsaren.vector.array.impl;

/** A read-only vector over an {@code Object[]}. */
public class ArrayObjectVector extends AArrayVector {

  public ArrayObjectVector(Object[] values) {
    super(values);
  }
}

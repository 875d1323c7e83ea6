// Stand-in for the host's vectors: a read-only vector over a Java array.
package com.selsaren.vector.array.impl;

import com.selsaren.vector.IVector;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/** A read-only vector over a Java array; equality and text come from the content. */
public abstract class AArrayVector implements IVector {

  private final Object array;

  protected AArrayVector(Object array) {
    this.array = Objects.requireNonNull(array);
  }

  @Override
  public int size() {
    return Array.getLength(array);
  }

  @Override
  public Object read(int index) {
    return Array.get(array, index);
  }

  @Override
  public boolean equals(Object other) {
    return other != null
        && other.getClass() == getClass()
        && Objects.deepEquals(array, ((AArrayVector) other).array);
  }

  @Override
  public int hashCode() {
    return Arrays.deepHashCode(new Object[] {array});
  }

  @Override
  public String toString() {
    final String text = Arrays.deepToString(new Object[] {array});
    return text.substring(1, text.length() - 1);
  }
}

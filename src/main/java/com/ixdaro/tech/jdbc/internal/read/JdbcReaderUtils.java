/*
 * Turns a JDBC `Array` into a typed numeric vector. Each public getter first calls `readNumbers`,
 * which unwraps the elements as `Number`s, puts 0 in place of each null, and throws for a
 * non-empty array of nulls when the behavior is `THROW`. The getter then converts every number to
 * int, long, float or double. The package-private `to*Vector` methods do only that last
 * conversion, so the JSON array readers reuse them on numbers they have already parsed. The class
 * keeps no state.
 */
package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;
import com.selsaren.vector.array.impl.ArrayFloatVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;
import com.selsaren.vector.array.impl.ArrayLongVector;

import java.sql.Array;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Turns SQL arrays into vectors. The elements are read as numbers, so narrower integers widen and
 * NUMERIC elements give doubles; a null element among other values reads as 0.
 */
public final class JdbcReaderUtils {

  /** What to do with an array whose elements are all null. */
  public enum ArrayWithOnlyNullBehavior {
    /** Throw an {@link IxdaRoRuntimeException}. */
    THROW
  }

  private JdbcReaderUtils() {}

  public static IVector getIntArrayVector(Array array, ArrayWithOnlyNullBehavior behavior)
      throws SQLException {
    // A SMALLINT array `{3, NULL}` reads as numbers `{3, 0}` and gives the int vector `{3, 0}`.
    return toIntVector(readNumbers(array, behavior));
  }

  public static IVector getLongArrayVector(Array array, ArrayWithOnlyNullBehavior behavior)
      throws SQLException {
    return toLongVector(readNumbers(array, behavior));
  }

  public static IVector getFloatArrayVector(Array array, ArrayWithOnlyNullBehavior behavior)
      throws SQLException {
    return toFloatVector(readNumbers(array, behavior));
  }

  public static IVector getDoubleArrayVector(Array array, ArrayWithOnlyNullBehavior behavior)
      throws SQLException {
    return toDoubleVector(readNumbers(array, behavior));
  }

  static IVector toIntVector(Number[] numbers) {
    // `intValue` drops any fraction, so the JSON numbers `[1, 2.5]` give `{1, 2}`; longs too wide
    // for an int keep only their low 32 bits.
    return new ArrayIntegerVector(Arrays.stream(numbers).mapToInt(Number::intValue).toArray());
  }

  static IVector toLongVector(Number[] numbers) {
    return new ArrayLongVector(Arrays.stream(numbers).mapToLong(Number::longValue).toArray());
  }

  static IVector toFloatVector(Number[] numbers) {
    // Java streams have no float variant, so a plain loop fills the float array.
    final float[] values = new float[numbers.length];
    for (int i = 0; i < numbers.length; i++) {
      values[i] = numbers[i].floatValue();
    }
    return new ArrayFloatVector(values);
  }

  static IVector toDoubleVector(Number[] numbers) {
    return new ArrayDoubleVector(Arrays.stream(numbers).mapToDouble(Number::doubleValue).toArray());
  }

  /** The array's elements, a null one read as 0. */
  private static Number[] readNumbers(Array array, ArrayWithOnlyNullBehavior behavior)
      throws SQLException {
    // `getArray` must give an array of objects, each a `Number` or null; any other element makes
    // the cast below throw `ClassCastException`.
    final Object[] elements = (Object[]) array.getArray();
    final Number[] numbers = new Number[elements.length];
    // Starting from false for a zero-length array means an empty array is never "only null" and
    // yields an empty vector.
    boolean onlyNull = elements.length > 0;
    for (int i = 0; i < elements.length; i++) {
      // The flag stays true only while every element seen so far is null.
      onlyNull &= elements[i] == null;
      numbers[i] = elements[i] == null ? 0 : (Number) elements[i];
    }
    if (onlyNull && behavior == ArrayWithOnlyNullBehavior.THROW) {
      // The elements are listed in the message, so two nulls read "[null, null]".
      throw new IxdaRoRuntimeException("The SQL array holds only null values: " + Arrays.toString(elements));
    }
    return numbers;
  }
}

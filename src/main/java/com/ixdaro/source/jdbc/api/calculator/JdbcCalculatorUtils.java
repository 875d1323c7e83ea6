package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.annotations.DeprecatedApi;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;
import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/**
 * Utility class to generate vectors for JDBC arrays.
 *
 * @deprecated
 * @hidden
 */
@DeprecatedApi(
    forRemoval = "6.1",
    rationale = "JdbcReaderUtils should be used.")
@Deprecated(
    since = "6.0.12",
    forRemoval = true)
public class JdbcCalculatorUtils {

  /**
   * Convert the JDBC array into a Vector of double values
   *
   * @see DoubleArrayJdbcColumnCalculator
   */
  public static IVector getDoubleArrayVector(Array jdbcArray) throws SQLException {
    // THROW is passed so this deprecated helper treats all-null arrays exactly as
    // DoubleArrayJdbcColumnCalculator does; keep them aligned until removal.
    return JdbcReaderUtils.getDoubleArrayVector(jdbcArray, JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW);
  }

  /**
   * Convert the JDBC array into a Vector of float values
   *
   * @see FloatArrayJdbcColumnCalculator
   */
  public static IVector getFloatArrayVector(Array jdbcArray) throws SQLException {
    // Same THROW behavior as FloatArrayJdbcColumnCalculator.
    return JdbcReaderUtils.getFloatArrayVector(jdbcArray, JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW);
  }

  /**
   * Convert the JDBC array into a Vector of integer values
   *
   * @see IntegerArrayJdbcColumnCalculator
   */
  public static IVector getIntArrayVector(Array jdbcArray) throws SQLException {
    // Same THROW behavior as IntegerArrayJdbcColumnCalculator.
    return JdbcReaderUtils.getIntArrayVector(jdbcArray, JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW);
  }

  /**
   * Convert the JDBC array into a Vector of long values
   *
   * @see LongArrayJdbcColumnCalculator
   */
  public static IVector getLongArrayVector(Array jdbcArray) throws SQLException {
    // Same THROW behavior as LongArrayJdbcColumnCalculator.
    return JdbcReaderUtils.getLongArrayVector(jdbcArray, JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW);
  }
}

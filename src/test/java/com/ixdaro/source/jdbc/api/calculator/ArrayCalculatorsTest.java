/*
 * Checks how the column calculators turn SQL arrays and JSON array text into vectors. Each test
 * runs a single-row query through `TestDatabase.withRow` and asserts on that row. The `compute`
 * helper sets a calculator's 0-based source position before computing, so each assertion pairs a
 * label with the place of its column in the SELECT list. The tests cover the parser's choice of
 * vector by array base type, the typed array and JSON calculators, the agreement of
 * `JdbcCalculatorUtils` with those calculators, and SQL NULL, empty and malformed input.
 */
package com.ixdaro.source.jdbc.api.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.impl.JDBCColumnParser;
import com.selsaren.msg.jdbc.impl.TestDatabase;
import com.selsaren.vector.array.impl.ArrayDoubleVector;
import com.selsaren.vector.array.impl.ArrayFloatVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;
import com.selsaren.vector.array.impl.ArrayLongVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

import java.sql.Array;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Silences the compiler warnings for uses of APIs deprecated for removal.
 */
@SuppressWarnings("removal")
class ArrayCalculatorsTest {

  /**
   * Each test runs its own query against this one database URL.
   */
  private static final String URL = TestDatabase.url("arrays");

  /**
   * The position, not the label, picks the value from the row; the supplier hands the calculator
   * that same row each time.
   */
  private static Object compute(AIndexedColumnCalculator<QfsResultSetRow> calculator, int position, QfsResultSetRow row) {
    calculator.setSourcePosition(position);
    return calculator.compute(() -> row);
  }

  @Test
  void parserTurnsArraysIntoVectorsByBaseType() throws Exception {
    // The columns sit at positions e=0, s=1, i=2, sm=3, b=4, d=5, n=6, r=7 and v=8, matching the
    // positions passed below.
    TestDatabase.withRow(URL, "SELECT '' AS e, ' ' AS s, ARRAY[1, 2] AS i, CAST(ARRAY[3, NULL] AS SMALLINT ARRAY) AS sm,"
        + " CAST(ARRAY[4] AS BIGINT ARRAY) AS b, CAST(ARRAY[1.5] AS DOUBLE PRECISION ARRAY) AS d,"
        + " CAST(ARRAY[2.25] AS NUMERIC(5, 2) ARRAY) AS n, CAST(ARRAY[0.5] AS REAL ARRAY) AS r, ARRAY['a', 'b'] AS v", row -> {
          // The empty string must compute to null, while the single space at position 1 is kept as
          // it is.
          assertNull(compute(new JDBCColumnParser("e", -1), 0, row));
          assertEquals(" ", compute(new JDBCColumnParser("s", -1), 1, row));
          assertEquals(new ArrayIntegerVector(new int[] {1, 2}), compute(new JDBCColumnParser("i", -1), 2, row));
          // The SMALLINT array widens to an int vector, and its NULL element becomes 0.
          assertEquals(new ArrayIntegerVector(new int[] {3, 0}), compute(new JDBCColumnParser("sm", -1), 3, row));
          assertEquals(new ArrayLongVector(new long[] {4}), compute(new JDBCColumnParser("b", -1), 4, row));
          assertEquals(new ArrayDoubleVector(new double[] {1.5}), compute(new JDBCColumnParser("d", -1), 5, row));
          // A NUMERIC array gives doubles, not `BigDecimal`s.
          assertEquals(new ArrayDoubleVector(new double[] {2.25}), compute(new JDBCColumnParser("n", -1), 6, row));
          assertEquals(new ArrayFloatVector(new float[] {0.5f}), compute(new JDBCColumnParser("r", -1), 7, row));
          // A VARCHAR array gives an object vector of its strings.
          assertEquals(new ArrayObjectVector(new Object[] {"a", "b"}), compute(new JDBCColumnParser("v", -1), 8, row));
          // Position 9 lies past the last of the nine columns, so computing must throw.
          assertThrows(IxdaRoRuntimeException.class, () -> compute(new JDBCColumnParser("none", -1), 9, row));
        });
  }

  @Test
  void eachCalculatorComputesTheVectorOfItsType() throws Exception {
    // Column a at position 0 is read by all four SQL array calculators, and the text j at position
    // 1 by all four JSON ones.
    TestDatabase.withRow(URL, "SELECT ARRAY[1, 2] AS a, '[1, 2.5]' AS j, CAST(ARRAY[NULL, NULL] AS INTEGER ARRAY) AS z", row -> {
      assertEquals(new ArrayIntegerVector(new int[] {1, 2}), compute(new IntegerArrayJdbcColumnCalculator("a"), 0, row));
      assertEquals(new ArrayLongVector(new long[] {1, 2}), compute(new LongArrayJdbcColumnCalculator("a"), 0, row));
      assertEquals(new ArrayFloatVector(new float[] {1, 2}), compute(new FloatArrayJdbcColumnCalculator("a"), 0, row));
      assertEquals(new ArrayDoubleVector(new double[] {1, 2}), compute(new DoubleArrayJdbcColumnCalculator("a"), 0, row));
      // The int and long JSON calculators turn 2.5 into 2, while float and double keep it.
      assertEquals(new ArrayIntegerVector(new int[] {1, 2}), compute(new JsonIntegerArrayJdbcColumnCalculator("j"), 1, row));
      assertEquals(new ArrayLongVector(new long[] {1, 2}), compute(new JsonLongArrayJdbcColumnCalculator("j"), 1, row));
      assertEquals(new ArrayFloatVector(new float[] {1, 2.5f}), compute(new JsonFloatArrayJdbcColumnCalculator("j"), 1, row));
      assertEquals(new ArrayDoubleVector(new double[] {1, 2.5}), compute(new JsonDoubleArrayJdbcColumnCalculator("j"), 1, row));
      final IxdaRoRuntimeException onlyNull = assertThrows(IxdaRoRuntimeException.class,
          () -> compute(new LongArrayJdbcColumnCalculator("z"), 2, row));
      // Checks the exact message from `readNumbers` for an array of two nulls.
      assertEquals("The SQL array holds only null values: [null, null]", onlyNull.getMessage());
    });
  }

  @Test
  void deprecatedUtilsGiveTheCalculatorsVectors() throws Exception {
    TestDatabase.withRow(URL, "SELECT CAST(ARRAY[7, 8] AS BIGINT ARRAY) AS a", row -> {
      // The raw `java.sql.Array` is passed straight to the utils, bypassing the calculators.
      final Array array = (Array) row.getObject(0);
      // A `SQLException` from the utils is rethrown as an `AssertionError`, so it fails the test.
      try {
        // Each util must equal the calculator of the same element type on the BIGINT array `{7,
        // 8}`.
        assertEquals(compute(new IntegerArrayJdbcColumnCalculator("a"), 0, row), JdbcCalculatorUtils.getIntArrayVector(array));
        assertEquals(compute(new LongArrayJdbcColumnCalculator("a"), 0, row), JdbcCalculatorUtils.getLongArrayVector(array));
        assertEquals(compute(new FloatArrayJdbcColumnCalculator("a"), 0, row), JdbcCalculatorUtils.getFloatArrayVector(array));
        assertEquals(compute(new DoubleArrayJdbcColumnCalculator("a"), 0, row), JdbcCalculatorUtils.getDoubleArrayVector(array));
      } catch (SQLException e) {
        throw new AssertionError(e);
      }
    });
  }

  @Test
  void nullsEmptyArraysAndTextThatIsNotANumberArray() throws Exception {
    // The columns sit at positions n=0, e=1, j=2, o=3, t=4, m=5 and je=6.
    TestDatabase.withRow(URL, "SELECT CAST(NULL AS INTEGER ARRAY) AS n, CAST(ARRAY[] AS INTEGER ARRAY) AS e, "
        + "CAST(NULL AS VARCHAR) AS j, '{\"a\": 1}' AS o, '[1, \"x\"]' AS t, '[1,' AS m, '[]' AS je", row -> {
          // A SQL NULL array computes to null rather than to an empty vector.
          assertNull(compute(new IntegerArrayJdbcColumnCalculator("n"), 0, row));
          // An empty array gives an empty vector and does not hit the only-null check.
          assertEquals(new ArrayIntegerVector(new int[0]), compute(new IntegerArrayJdbcColumnCalculator("e"), 1, row));
          assertNull(compute(new JsonIntegerArrayJdbcColumnCalculator("j"), 2, row));
          // Positions 3 to 5 hold a JSON object, an array with a string, and cut-off text, and
          // each of them must throw.
          for (int position = 3; position <= 5; position++) {
            // The lambda needs an effectively final copy of the loop variable.
            final int at = position;
            assertThrows(IxdaRoRuntimeException.class, () -> compute(new JsonDoubleArrayJdbcColumnCalculator("x"), at, row));
          }
          // The JSON text `[]` gives an empty double vector, not null.
          assertEquals(new ArrayDoubleVector(new double[0]), compute(new JsonDoubleArrayJdbcColumnCalculator("je"), 6, row));
        });
  }
}

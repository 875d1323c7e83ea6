package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JsonDoubleArrayReader;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorDouble from a
 * JDBC result set.<br/>
 *
 */
public class JsonDoubleArrayJdbcColumnCalculator extends AJsonArrayJdbcColumnCalculator {

  public JsonDoubleArrayJdbcColumnCalculator(final String columnName) {
    // Unlike the JDBC array calculators, no all-null behavior is passed to this reader.
    super(columnName, new JsonDoubleArrayReader());
  }
}

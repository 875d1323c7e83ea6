package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JsonFloatArrayReader;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorFloat from a
 * JDBC result set.<br/>
 *
 */
public class JsonFloatArrayJdbcColumnCalculator extends AJsonArrayJdbcColumnCalculator {

  public JsonFloatArrayJdbcColumnCalculator(final String columnName) {
    // Unlike the JDBC array calculators, no all-null behavior is passed to this reader.
    super(columnName, new JsonFloatArrayReader());
  }
}

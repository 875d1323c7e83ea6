package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JsonIntegerArrayReader;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorInt from a JDBC
 * result set.<br/>
 *
 */
public class JsonIntegerArrayJdbcColumnCalculator extends AJsonArrayJdbcColumnCalculator {

  public JsonIntegerArrayJdbcColumnCalculator(final String columnName) {
    // Unlike the JDBC array calculators, no all-null behavior is passed to this reader.
    super(columnName, new JsonIntegerArrayReader());
  }
}

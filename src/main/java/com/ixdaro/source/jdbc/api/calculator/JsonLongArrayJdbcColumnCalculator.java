package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JsonLongArrayReader;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorLong from a JDBC
 * result set.<br/>
 *
 */
public class JsonLongArrayJdbcColumnCalculator extends AJsonArrayJdbcColumnCalculator {

  public JsonLongArrayJdbcColumnCalculator(final String columnName) {
    // Unlike the JDBC array calculators, no all-null behavior is passed here.
    super(columnName, new JsonLongArrayReader());
  }
}

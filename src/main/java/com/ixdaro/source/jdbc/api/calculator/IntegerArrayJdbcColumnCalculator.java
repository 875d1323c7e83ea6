package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JdbcIntegerArrayReader;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorInt from a JDBC
 * result set.
 *
 */
public class IntegerArrayJdbcColumnCalculator extends AArrayJdbcColumnCalculator {

  public IntegerArrayJdbcColumnCalculator(final String columnName) {
    // Uses the THROW behavior for arrays holding only nulls, as the deprecated JdbcCalculatorUtils
    // helpers do.
    super(columnName, new JdbcIntegerArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW));
  }
}

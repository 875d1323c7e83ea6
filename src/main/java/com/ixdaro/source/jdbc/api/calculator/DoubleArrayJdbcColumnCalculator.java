package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JdbcDoubleArrayReader;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorDouble from a
 * JDBC result set.
 *
 */
public class DoubleArrayJdbcColumnCalculator extends AArrayJdbcColumnCalculator {

  public DoubleArrayJdbcColumnCalculator(final String columnName) {
    // Uses the THROW behavior for arrays holding only nulls, as the deprecated JdbcCalculatorUtils
    // helpers do.
    super(columnName, new JdbcDoubleArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW));
  }
}

package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JdbcFloatArrayReader;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorFloat from a
 * JDBC result set.
 *
 */
public class FloatArrayJdbcColumnCalculator extends AArrayJdbcColumnCalculator {

  public FloatArrayJdbcColumnCalculator(final String columnName) {
    // Uses the THROW behavior for arrays holding only nulls, as the deprecated JdbcCalculatorUtils
    // helpers do.
    super(columnName, new JdbcFloatArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW));
  }
}

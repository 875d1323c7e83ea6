package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.JdbcLongArrayReader;
import com.ixdaro.tech.jdbc.internal.read.JdbcReaderUtils;

/**
 * A {@link com.selsaren.msg.IColumnCalculator} which extracts a read only VectorLong from a JDBC
 * result set.
 *
 */
public class LongArrayJdbcColumnCalculator extends AArrayJdbcColumnCalculator {

  public LongArrayJdbcColumnCalculator(final String columnName) {
    // Uses the THROW behavior for arrays holding only nulls, as the deprecated JdbcCalculatorUtils
    // helpers do.
    super(columnName, new JdbcLongArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior.THROW));
  }
}

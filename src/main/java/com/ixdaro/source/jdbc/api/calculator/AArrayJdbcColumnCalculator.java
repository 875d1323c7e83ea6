package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.AJdbcArrayReader;
import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;

/**
 * Common parent class for all JDBC array calculators.
 *
 */
public abstract class AArrayJdbcColumnCalculator
    extends AIndexedColumnCalculator<QfsResultSetRow> {

  /**
   * Jdbc array reader.
   */
  private final AJdbcArrayReader jdbcArrayReader;

  /**
   * Constructor.
   *
   * @param columnName The column's name.
   * @param jdbcArrayReader Jdbc array reader.
   */
  AArrayJdbcColumnCalculator(String columnName,
      AJdbcArrayReader jdbcArrayReader) {
    // The position starts at -1; compute reads sourcePosition, so it must hold a real column index
    // by then.
    super(columnName, -1);
    this.jdbcArrayReader = jdbcArrayReader;
  }

  @Override
  public Object compute(
      IColumnCalculator.IColumnCalculationContext<QfsResultSetRow> context) {
    final Object value = context.getContext().getObject(this.sourcePosition);
    // Conversion of the raw column value is left entirely to the reader.
    return jdbcArrayReader.read(value);
  }

}

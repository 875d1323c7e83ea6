package com.ixdaro.source.jdbc.api.calculator;

import com.ixdaro.tech.jdbc.internal.read.AJsonArrayReader;
import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;

/**
 * Common parent class for all JDBC JSON array calculators.<br/>
 *
 */
public class AJsonArrayJdbcColumnCalculator
    extends AIndexedColumnCalculator<QfsResultSetRow> {

  /**
   * Json array reader.
   */
  private final AJsonArrayReader<?> jsonArrayReader;

  /**
   * Constructor.
   *
   * @param columnName The column's name.
   * @param jsonArrayReader Json array reader.
   */
  AJsonArrayJdbcColumnCalculator(String columnName,
      AJsonArrayReader<?> jsonArrayReader) {
    // The position starts at -1; compute reads sourcePosition, so it must hold a real column index
    // by then.
    super(columnName, -1);
    this.jsonArrayReader = jsonArrayReader;
  }

  @Override
  public Object compute(
      IColumnCalculator.IColumnCalculationContext<QfsResultSetRow> context) {
    final Object value = context.getContext().getObject(this.sourcePosition);
    // Parsing of the raw JSON value is left entirely to the reader.
    return jsonArrayReader.read(value);
  }

}

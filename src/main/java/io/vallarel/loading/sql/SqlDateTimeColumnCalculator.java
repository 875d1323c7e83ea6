/*
 * Turns each java.sql.Timestamp read from a JDBC row into a LocalDateTime for one named column;
 * JdbcDiscovery registers it for TIMESTAMP columns.
 */
package io.vallarel.loading.sql;

import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Converts {@link Timestamp} to {@link LocalDateTime} when interacting with a JDBC source.
 */
public class SqlDateTimeColumnCalculator extends AIndexedColumnCalculator<QfsResultSetRow> {
  public SqlDateTimeColumnCalculator(String columnName) {
    super(columnName, -1);
  }

  @Override
  public Object compute(IColumnCalculator.IColumnCalculationContext<QfsResultSetRow> context) {
    final Object value = context.getContext().getObject(this.sourcePosition);
    if (value == null) {
      return null;
    }
    // A value already read as LocalDateTime is returned unchanged, so only Timestamp values reach
    // the conversion.
    if (value instanceof LocalDateTime)
    {
      return value;
    }
    return ((Timestamp) value).toLocalDateTime();
  }
}

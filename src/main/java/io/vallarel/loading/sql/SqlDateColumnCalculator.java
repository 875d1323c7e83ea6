/*
 * Turns each java.sql.Date read from a JDBC row into a LocalDate for one named column;
 * JdbcDiscovery registers it for columns whose JDBC type is DATE.
 */
package io.vallarel.loading.sql;

import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.AIndexedColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;

import java.sql.Date;

/**
 * Converts {@link Date} to {@link java.time.LocalDate} when interacting with a JDBC source.
 */
public class SqlDateColumnCalculator extends AIndexedColumnCalculator<QfsResultSetRow> {
  public SqlDateColumnCalculator(String columnName) {
    super(columnName, -1);
  }

  @Override
  public Object compute(IColumnCalculator.IColumnCalculationContext<QfsResultSetRow> context) {
    final Object value = context.getContext().getObject(this.sourcePosition);
    // SQL NULL is returned as null rather than reaching the cast below.
    if (value == null) {
      return null;
    }
    return ((Date) value).toLocalDate();
  }
}

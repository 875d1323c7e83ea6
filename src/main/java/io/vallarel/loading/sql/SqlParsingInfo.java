package io.vallarel.loading.sql;

import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.impl.QfsResultSetRow;

import io.vallarel.loading.Schema;

import java.util.List;

import lombok.Data;

/** What {@link JdbcDiscovery} found: the store schema and the column calculators. */
@Data
public class SqlParsingInfo {

  private final Schema storeSchema;
  private final List<IColumnCalculator<QfsResultSetRow>> calculators;
}

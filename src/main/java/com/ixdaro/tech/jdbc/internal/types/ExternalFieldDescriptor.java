package com.ixdaro.tech.jdbc.internal.types;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import lombok.Data;

/** Describes a column of an external source, as its metadata gives it. */
@Data
public class ExternalFieldDescriptor {

  private final JDBCType jdbcType;

  /** The descriptor of the column at the 1-based {@code index} of the query's metadata. */
  public static ExternalFieldDescriptor fromQueryMetadata(ResultSetMetaData metadata, int index)
      throws SQLException {
    return new ExternalFieldDescriptor(JDBCType.valueOf(metadata.getColumnType(index)));
  }
}

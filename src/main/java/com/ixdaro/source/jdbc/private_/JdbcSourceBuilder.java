/*
 * Builds JDBC sources. Each of the three preset row shapes (object array, label-keyed map,
 * QfsResultSetRow) is a row-creator lambda handed to customRows, which wraps it in one mutable
 * builder object that serves both building steps. That builder collects a connection supplier and
 * options, then build() returns an anonymous AJDBCSource whose createRecord forwards every row to
 * the stored lambda. The first-step interface only exposes the connection methods, so the
 * connection is set before any option.
 */
package com.ixdaro.source.jdbc.private_;

import com.ixdaro.source.jdbc.api.IJdbcSourceBuilder;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.impl.AJDBCSource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class JdbcSourceBuilder implements IJdbcSourceBuilder {

  @Override
  public ICanChooseConnectionSupplier<Object[]> arrayRows() {
    return customRows(
        (resultSet, resultSetMetaData, nameIndexMap) -> {
          int columnCount = resultSetMetaData.getColumnCount();
          Object[] row = new Object[columnCount];
          for (int i = 0; i < columnCount; i++) {
            // JDBC column indexes are 1-based, so slot i holds column i + 1; for 3 columns,
            // row[0], row[1] and row[2] get columns 1, 2 and 3.
            row[i] = resultSet.getObject(i + 1);
          }
          return row;
        });
  }

  @Override
  public ICanChooseConnectionSupplier<Map<String, Object>> mapRows() {
    return customRows(
        (resultSet, resultSetMetaData, nameIndexMap) -> {
          int columnCount = resultSetMetaData.getColumnCount();
          Map<String, Object> row = new HashMap<>(columnCount);
          for (int i = 0; i < columnCount; i++) {
            // Keys are column labels, which are the SQL aliases when present, and values are read
            // back by that label; two columns with the same label collapse into one map entry.
            String columnName = resultSetMetaData.getColumnLabel(i + 1);
            row.put(columnName, resultSet.getObject(columnName));
          }
          return row;
        });
  }

  @Override
  public ICanChooseConnectionSupplier<QfsResultSetRow> nativeRows() {
    return customRows(
        (resultSet, resultSetMetaData, nameIndexMap) -> {
          int columnCount = resultSetMetaData.getColumnCount();
          Object[] row = new Object[columnCount];
          for (int i = 0; i < columnCount; i++) {
            row[i] = resultSet.getObject(i + 1);
          }
          // Same array as arrayRows, wrapped together with the metadata and the name-to-index map
          // received from the caller.
          return new QfsResultSetRow(row, resultSetMetaData, nameIndexMap);
        });
  }

  @Override
  public <T> ICanChooseConnectionSupplier<T> customRows(IJdbcRowCreator<T> recordCreator) {
    return new JdbcSourceTypedBuilder<>(recordCreator);
  }

  /**
   * One instance per customRows call implements both step interfaces, so every fluent call mutates
   * and returns this same object.
   */
  private class JdbcSourceTypedBuilder<T>
      implements ICanChooseConnectionSupplier<T>, ICanAddOptions<T> {

    private final IJdbcRowCreator<T> recordCreator;
    private IConnectionSupplier connectionSupplier;
    /**
     * Defaults for name, pool size and batch size apply when the matching with-method is never
     * called.
     */
    private String name = "JDBC_SOURCE";
    private int poolSize = 2;
    private int appendBatchSize = 1000;

    @Override
    public ICanAddOptions<T> withConnectionSupplier(IConnectionSupplier connectionSupplier) {
      this.connectionSupplier = connectionSupplier;
      return this;
    }

    @Override
    public ICanAddOptions<T> withConnectionInfo(
        String url, String username, String password, String driverClassName) {
      return withConnectionSupplier(
          new AJDBCSource.SimpleConnectionSupplier(url, username, password, driverClassName));
    }

    @Override
    public ICanAddOptions<T> withName(String name) {
      this.name = name;
      return this;
    }

    @Override
    public ICanAddOptions<T> withPoolSize(int poolSize) {
      this.poolSize = poolSize;
      return this;
    }

    @Override
    public ICanAddOptions<T> withAppendBatchSize(int appendBatchSize) {
      this.appendBatchSize = appendBatchSize;
      return this;
    }

    @Override
    public IJDBCSource<T> build() {
      // Each build() call creates a new source from the current field values, so later option
      // calls on this builder do not change a source already built.
      return new AJDBCSource<T>(connectionSupplier, name, poolSize, appendBatchSize) {
        @Override
        public T createRecord(
            ResultSet resultSet,
            ResultSetMetaData resultSetMetaData,
            Map<String, Integer> nameIndexMap)
            throws SQLException {
          // The qualified this reaches the enclosing builder's row creator from inside the
          // anonymous source.
          return JdbcSourceTypedBuilder.this.recordCreator.createRecord(
              resultSet, resultSetMetaData, nameIndexMap);
        }
      };
    }

    private JdbcSourceTypedBuilder(IJdbcRowCreator<T> recordCreator) {
      this.recordCreator = recordCreator;
    }
  }
}

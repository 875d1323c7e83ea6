package com.ixdaro.source.jdbc.api;

import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.IJDBCSource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A builder API to create a JDBC source.
 */
public interface IJdbcSourceBuilder {

  /**
   * Creates a JDBC source in which each record will be an array of {@link Object}, one per column
   * with the column in the same order as declared in the SQL table, cf.
   * {@link ResultSet#getObject(int)}.
   */
  ICanChooseConnectionSupplier<Object[]> arrayRows();

  /**
   * Creates a JDBC source in which each record will be a map of <code>&lt;columnName,
   * columnValue&gt;</code>, cf. {@link ResultSet#getObject(String)}.
   */
  ICanChooseConnectionSupplier<Map<String, Object>> mapRows();

  /**
   * Same as {@link #arrayRows()}, but the rows will be {@link QfsResultSetRow} containing the
   * records, the {@link ResultSetMetaData} and the map of {@code <columnName, columnIndex>}.
   */
  ICanChooseConnectionSupplier<QfsResultSetRow> nativeRows();

  /**
   * Create a JDBC source whose records have the type T, and which are created by the given {@link
   * IJdbcRowCreator}.
   */
  <T> ICanChooseConnectionSupplier<T> customRows(IJdbcRowCreator<T> recordCreator);

  /**
   * First step of the JDBC source building process.
   *
   * @param <T> the type of rows that this source will produce.
   */
  interface ICanChooseConnectionSupplier<T> {

    /**
     * Defines the {@link IConnectionSupplier} this source will use to extract the database rows.
     */
    ICanAddOptions<T> withConnectionSupplier(IConnectionSupplier connectionSupplier);

    /**
     * Same as {@link #withConnectionSupplier(IConnectionSupplier)}, but with the parameters for a
     * default implementation.
     */
    default ICanAddOptions<T> withConnectionInfo(
        String url, String driverClassName, Properties properties) {
      // The username and password are read from the "username" and "password" keys; any other
      // property is ignored, and a missing key passes null. Note the argument order differs: this
      // overload takes driverClassName second, while the four-argument one takes it last, after
      // the credentials. A null properties object throws NullPointerException here, before any
      // connection is attempted. Both overloads end in withConnectionSupplier in the provided
      // builder, so the last connection call before build wins.
      return withConnectionInfo(
          url,
          properties.getProperty("username"),
          properties.getProperty("password"),
          driverClassName);
    }

    /**
     * Same as {@link #withConnectionSupplier(IConnectionSupplier)}, but with the parameters for a
     * default implementation.
     */
    ICanAddOptions<T> withConnectionInfo(
        String url, String username, String password, String driverClassName);
  }

  /**
   * Second step of the database reader building process.
   *
   * @param <T> the type of rows this source will produce.
   */
  interface ICanAddOptions<T> {

    /** Sets the name of the source */
    ICanAddOptions<T> withName(String name);

    /** Sets the maximum number of connection in use at once */
    ICanAddOptions<T> withPoolSize(int poolSize);

    /**
     * Sets the size of the batches of rows that will be sent to the datastore to be added to the
     * datacube
     */
    ICanAddOptions<T> withAppendBatchSize(int appendBatchSize);

    /**
     * Assembles the {@link IJDBCSource} according to the previous statements.
     *
     * @return the built JDBC source
     */
    IJDBCSource<T> build();
  }

  /**
   * Interface defining the row creation from {@link ResultSet}.
   *
   * @param <T> the type of row to produce.
   */
  @FunctionalInterface
  interface IJdbcRowCreator<T> {

    /**
     * Creates a row from the current position of the {@link ResultSet} (undoubly the record needs
     * to be fully generated at this point, as the position will change).
     */
    T createRecord(
        ResultSet resultSet,
        ResultSetMetaData resultSetMetaData,
        Map<String, Integer> columnNameToIndex)
        throws SQLException;
  }
}

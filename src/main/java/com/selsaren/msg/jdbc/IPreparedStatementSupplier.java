package com.selsaren.msg.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/** Prepares a statement on a connection. */
public interface IPreparedStatementSupplier {

  /** Prepares the statement on a new connection from {@code connectionSupplier}. */
  IPreparedStatementHolder prepareStatement(IConnectionSupplier connectionSupplier)
      throws SQLException;

  /** Holds a prepared statement; closing it closes the statement and its connection. */
  @FunctionalInterface
  interface IPreparedStatementHolder extends AutoCloseable {

    PreparedStatement getStatement();

    /** Binds the values in order; a null list binds nothing. */
    default void setParameters(List<Object> parameters) throws SQLException {
      if (parameters != null) {
        for (int i = 0; i < parameters.size(); i++) {
          getStatement().setObject(i + 1, parameters.get(i));
        }
      }
    }

    @Override
    default void close() throws SQLException {
      try (Connection connection = getStatement().getConnection()) {
        getStatement().close();
      }
    }
  }
}

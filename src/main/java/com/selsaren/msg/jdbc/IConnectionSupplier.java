package com.selsaren.msg.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/** Supplies the JDBC connections of a source. */
@FunctionalInterface
public interface IConnectionSupplier {

  /** A new connection, which the caller closes. */
  Connection createConnection() throws SQLException;
}

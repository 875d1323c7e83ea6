package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/** Reads a SQL array into a vector of int values. */
public class JdbcIntegerArrayReader extends AJdbcArrayReader {

  public JdbcIntegerArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior behavior) {
    super(behavior);
  }

  @Override
  protected IVector readArray(Array array) throws SQLException {
    return JdbcReaderUtils.getIntArrayVector(array, behavior);
  }
}

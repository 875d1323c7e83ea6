package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/** Reads a SQL array into a vector of long values. */
public class JdbcLongArrayReader extends AJdbcArrayReader {

  public JdbcLongArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior behavior) {
    super(behavior);
  }

  @Override
  protected IVector readArray(Array array) throws SQLException {
    return JdbcReaderUtils.getLongArrayVector(array, behavior);
  }
}

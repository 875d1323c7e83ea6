package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/** Reads a SQL array into a vector of double values. */
public class JdbcDoubleArrayReader extends AJdbcArrayReader {

  public JdbcDoubleArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior behavior) {
    super(behavior);
  }

  @Override
  protected IVector readArray(Array array) throws SQLException {
    return JdbcReaderUtils.getDoubleArrayVector(array, behavior);
  }
}

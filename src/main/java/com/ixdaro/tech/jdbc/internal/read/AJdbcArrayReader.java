package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.vector.IVector;

import java.sql.Array;
import java.sql.SQLException;

/** Reads a SQL array value into a vector. */
public abstract class AJdbcArrayReader {

  /** What to do with an array whose elements are all null. */
  protected final JdbcReaderUtils.ArrayWithOnlyNullBehavior behavior;

  protected AJdbcArrayReader(JdbcReaderUtils.ArrayWithOnlyNullBehavior behavior) {
    this.behavior = behavior;
  }

  /** The vector of the {@link Array} value; null for SQL NULL. */
  public IVector read(Object value) {
    if (value == null) {
      return null;
    }
    try {
      return readArray((Array) value);
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot read the SQL array " + value, e);
    }
  }

  protected abstract IVector readArray(Array array) throws SQLException;
}

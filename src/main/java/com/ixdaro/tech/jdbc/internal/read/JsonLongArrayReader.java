package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

/** Reads JSON array text into a vector of long values. */
public class JsonLongArrayReader extends AJsonArrayReader<Long> {

  @Override
  protected IVector toVector(Number[] numbers) {
    return JdbcReaderUtils.toLongVector(numbers);
  }
}

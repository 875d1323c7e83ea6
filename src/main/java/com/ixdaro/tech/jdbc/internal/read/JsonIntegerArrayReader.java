package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

/** Reads JSON array text into a vector of int values. */
public class JsonIntegerArrayReader extends AJsonArrayReader<Integer> {

  @Override
  protected IVector toVector(Number[] numbers) {
    return JdbcReaderUtils.toIntVector(numbers);
  }
}

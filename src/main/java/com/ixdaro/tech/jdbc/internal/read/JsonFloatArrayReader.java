package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

/** Reads JSON array text into a vector of float values. */
public class JsonFloatArrayReader extends AJsonArrayReader<Float> {

  @Override
  protected IVector toVector(Number[] numbers) {
    return JdbcReaderUtils.toFloatVector(numbers);
  }
}

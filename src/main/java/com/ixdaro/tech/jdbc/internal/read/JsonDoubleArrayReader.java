package com.ixdaro.tech.jdbc.internal.read;

import com.selsaren.vector.IVector;

/** Reads JSON array text into a vector of double values. */
public class JsonDoubleArrayReader extends AJsonArrayReader<Double> {

  @Override
  protected IVector toVector(Number[] numbers) {
    return JdbcReaderUtils.toDoubleVector(numbers);
  }
}

package com.ixdaro.tech.jdbc.internal.read;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.vector.IVector;

/**
 * Reads JSON array text, such as {@code [1, 2.5]}, into a vector.
 *
 * @param <T> the type of the vector's elements
 */
public abstract class AJsonArrayReader<T extends Number> {

  /** The vector of the JSON array text; null for SQL NULL. */
  public IVector read(Object value) {
    if (value == null) {
      return null;
    }
    final JsonNode node;
    try {
      node = JacksonSerializer.getObjectMapper().readTree(value.toString());
    } catch (JsonProcessingException e) {
      throw new IxdaRoRuntimeException("Cannot parse the JSON array " + value, e);
    }
    if (!node.isArray()) {
      throw new IxdaRoRuntimeException("Not a JSON array of numbers: " + value);
    }
    final Number[] numbers = new Number[node.size()];
    for (int i = 0; i < numbers.length; i++) {
      if (!node.get(i).isNumber()) {
        throw new IxdaRoRuntimeException("Not a JSON array of numbers: " + value);
      }
      numbers[i] = node.get(i).numberValue();
    }
    return toVector(numbers);
  }

  protected abstract IVector toVector(Number[] numbers);
}

// Stand-in for the host's serializer: holds the shared Jackson mapper.
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Holds the Jackson mapper of the program. */
public final class JacksonSerializer {

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private JacksonSerializer() {}

  public static ObjectMapper getObjectMapper() {
    return OBJECT_MAPPER;
  }
}

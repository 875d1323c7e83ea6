// Stand-in for the host's schema builder.
package io.vallarel.impl;

import io.vallarel.loading.Schema;
import io.vallarel.loading.Type;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a {@link Schema} field by field. */
public class SchemaBuilder {

  private final Map<String, Type> fields = new LinkedHashMap<>();

  public static SchemaBuilder startBuilding() {
    return new SchemaBuilder();
  }

  /** Adds a field after those already added. */
  public SchemaBuilder withField(String name, Type type) {
    fields.put(name, type);
    return this;
  }

  public Schema build() {
    return new Schema(fields);
  }
}

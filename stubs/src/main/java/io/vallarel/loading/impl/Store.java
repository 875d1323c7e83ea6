// Stand-in for the host's store description: a name and ordered typed fields.
package io.vallarel.loading.impl;

import io.vallarel.loading.Schema;
import io.vallarel.loading.Type;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/** A store of the datastore: its name and its ordered fields. */
public class Store {

  @Getter private final String name;
  private final Map<String, Type> fields = new LinkedHashMap<>();

  public Store(String name, Schema schema) {
    this.name = name;
    schema.forEachField(fields::put);
  }

  /** The field names, in order. */
  public List<String> getFields() {
    return List.copyOf(fields.keySet());
  }

  /** The field's type, null when the store has no such field. */
  public Type getFieldType(String field) {
    return fields.get(field);
  }
}

// Stand-in for the host's store schema: ordered fields and their types.
package io.vallarel.loading;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/** The ordered fields of a store and their types. */
public class Schema {

  private final Map<String, Type> fields;

  public Schema(Map<String, Type> fields) {
    this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
  }

  /** Calls {@code action} with each field's name and type, in order. */
  public void forEachField(BiConsumer<String, Type> action) {
    fields.forEach(action);
  }

  @Override
  public String toString() {
    return fields.toString();
  }
}

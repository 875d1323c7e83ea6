// Stand-in for the host framework's field type.
package com.ixdaro.type;

/** The type of a field. */
public interface IFieldType {

  /** The Java class of the field's values. */
  Class<?> getDataClass();
}

package com.ixdaro.tech.jdbc.internal.types;

import com.ixdaro.type.IFieldType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/** Matches the types of external columns with the Java classes that hold their values. */
public final class TypeMatcher {

  private TypeMatcher() {}

  /** The field type of a scalar column: its data class is the Java class of its JDBC type. */
  public static IFieldType inferScalarType(ExternalFieldDescriptor descriptor) {
    final Class<?> dataClass = scalarClass(descriptor);
    return () -> dataClass;
  }

  private static Class<?> scalarClass(ExternalFieldDescriptor descriptor) {
    switch (descriptor.getJdbcType()) {
      case BIT:
      case BOOLEAN:
        return boolean.class;
      case TINYINT:
        return byte.class;
      case SMALLINT:
        return short.class;
      case INTEGER:
        return int.class;
      case BIGINT:
        return long.class;
      case REAL:
        return float.class;
      case FLOAT:
      case DOUBLE:
        return double.class;
      case NUMERIC:
      case DECIMAL:
        return BigDecimal.class;
      case CHAR:
      case VARCHAR:
      case LONGVARCHAR:
      case NCHAR:
      case NVARCHAR:
      case LONGNVARCHAR:
      case CLOB:
      case NCLOB:
        return String.class;
      case DATE:
        return LocalDate.class;
      case TIMESTAMP:
        return LocalDateTime.class;
      default:
        return Object.class;
    }
  }
}

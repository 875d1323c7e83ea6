// Stand-in for the host's field types.
package io.vallarel.loading;

import com.selsaren.store.ExtendedContentType;
import com.selsaren.vector.IVector;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** The type of a store field: its content type and the Java class the store keeps. */
@Getter
@RequiredArgsConstructor
public enum Type {
  BOOLEAN(ExtendedContentType.BOOLEAN, Boolean.class),
  NULLABLE_INTEGER(ExtendedContentType.INTEGER, Integer.class),
  NULLABLE_LONG(ExtendedContentType.LONG, Long.class),
  NULLABLE_FLOAT(ExtendedContentType.FLOAT, Float.class),
  NULLABLE_DOUBLE(ExtendedContentType.DOUBLE, Double.class),
  LOCAL_DATE(ExtendedContentType.LOCAL_DATE, LocalDate.class),
  LOCAL_DATE_TIME(ExtendedContentType.LOCAL_DATE_TIME, LocalDateTime.class),
  STRING(ExtendedContentType.STRING, String.class),
  OBJECT(ExtendedContentType.OBJECT, Object.class),
  INTEGER_ARRAY(ExtendedContentType.INTEGER_ARRAY, IVector.class),
  LONG_ARRAY(ExtendedContentType.LONG_ARRAY, IVector.class),
  FLOAT_ARRAY(ExtendedContentType.FLOAT_ARRAY, IVector.class),
  DOUBLE_ARRAY(ExtendedContentType.DOUBLE_ARRAY, IVector.class);

  private final ExtendedContentType contentType;
  private final Class<?> dataType;

  public boolean isArray() {
    return dataType == IVector.class;
  }
}

// Stand-in for the host datastore's content types.
package com.selsaren.store;

/** What the values of a store field hold. */
public enum ExtendedContentType {
  BOOLEAN,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  LOCAL_DATE,
  LOCAL_DATE_TIME,
  STRING,
  OBJECT,
  INTEGER_ARRAY,
  LONG_ARRAY,
  FLOAT_ARRAY,
  DOUBLE_ARRAY
}

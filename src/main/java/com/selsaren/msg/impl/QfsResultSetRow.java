package com.selsaren.msg.impl;

import java.sql.ResultSetMetaData;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** A row of a result set, with the result's metadata and the index of each column label. */
@Getter
@RequiredArgsConstructor
public class QfsResultSetRow {

  /** The values, column 1 at index 0. */
  private final Object[] row;
  private final ResultSetMetaData metaData;
  /** 0-based index of each column label. */
  private final Map<String, Integer> nameToIndex;

  /** The value at the 0-based index. */
  public Object getObject(int index) {
    return row[index];
  }
}

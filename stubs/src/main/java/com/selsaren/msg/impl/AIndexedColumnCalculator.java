// Stand-in for the host's messaging framework: a calculator that reads a column at a position.
package com.selsaren.msg.impl;

import com.selsaren.msg.IColumnCalculator;

/** A column calculator that reads its source at a position. */
public abstract class AIndexedColumnCalculator<C> implements IColumnCalculator<C> {

  protected final String columnName;
  protected int sourcePosition;

  protected AIndexedColumnCalculator(String columnName, int sourcePosition) {
    this.columnName = columnName;
    this.sourcePosition = sourcePosition;
  }

  public int getSourcePosition() {
    return sourcePosition;
  }

  public void setSourcePosition(int sourcePosition) {
    this.sourcePosition = sourcePosition;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }
}

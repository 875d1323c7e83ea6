// Stand-in for the host's messaging framework: computes one column of a record.
package com.selsaren.msg;

/** Computes the value of a column from a context of type C. */
public interface IColumnCalculator<C> {

  /** The value of the column. */
  Object compute(IColumnCalculationContext<C> context);

  /** The name of the computed column. */
  String getColumnName();

  /** What a calculator computes from. */
  interface IColumnCalculationContext<C> {

    C getContext();
  }
}

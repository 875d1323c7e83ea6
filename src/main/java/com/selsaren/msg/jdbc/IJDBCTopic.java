package com.selsaren.msg.jdbc;

/** A query that a {@link IJDBCSource} fetches, and how its rows are handed on. */
public interface IJDBCTopic extends IPreparedStatementSupplier {

  String getName();

  /** How many rows may wait between the reader and the append threads. */
  int getAppendQueueSize();

  /** How many threads append the rows to the channel. */
  int getNbAppendThreads();

  /** How many rows make a chunk of the message. */
  int getChunkSize();

  /** The number of rows the driver is asked to fetch at a time. */
  int getFetchSize();
}

package com.selsaren.msg.jdbc;

import java.time.Duration;
import java.util.Set;

/** What fetching a topic did. */
public interface IJdbcFetchingInfo {

  String getTopic();

  /** The statement, as its driver prints it. */
  String getPreparedStatement();

  /** The labels of the result's columns. */
  Set<String> getColumns();

  /** Time spent querying and reading, without the time spent waiting for the append threads. */
  Duration getFetchingTime();

  /** How full the append queue was on average, between 0 and 1. */
  double getAverageQueueOccupancyRatio();

  long getSubmittedRows();

  Duration getPublicationTime();

  long getTotalFetchedLineCount();

  long getTotalPublishedRecords();

  Duration getCompletionTime();
}

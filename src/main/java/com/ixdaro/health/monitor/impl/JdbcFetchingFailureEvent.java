package com.ixdaro.health.monitor.impl;

import com.selsaren.msg.jdbc.IJdbcFetchingInfo;

import lombok.Data;

/** Health event: a JDBC source failed to fetch a topic. */
@Data
public class JdbcFetchingFailureEvent {

  private final IJdbcFetchingInfo fetchingInfo;
  private final Throwable cause;
}

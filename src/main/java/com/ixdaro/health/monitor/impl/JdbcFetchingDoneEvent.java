package com.ixdaro.health.monitor.impl;

import com.selsaren.msg.jdbc.IJdbcFetchingInfo;

import lombok.Data;

/** Health event: a JDBC source fetched a topic. */
@Data
public class JdbcFetchingDoneEvent {

  private final IJdbcFetchingInfo fetchingInfo;
}

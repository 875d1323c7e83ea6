package com.selsaren.msg.jdbc;

import com.ixdaro.source.jdbc.api.IJdbcSourceBuilder;
import com.ixdaro.source.jdbc.private_.JdbcSourceBuilder;
import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.IMessageChannel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A source that runs the SQL of its topics and sends the rows, as records of type T, to message
 * channels.
 */
public interface IJDBCSource<T> extends AutoCloseable {

  /** Starts building a source. */
  static IJdbcSourceBuilder builder() {
    return new JdbcSourceBuilder();
  }

  Connection createConnection() throws SQLException;

  /** The names of the added topics. */
  List<String> getTopics();

  /** Fetches the topic of each channel, without parameters. */
  Map<String, IJdbcFetchingInfo> fetch(Collection<? extends IMessageChannel<String, T>> channels);

  /** Fetches the topic of each channel, with the parameters of its statement. */
  Map<String, IJdbcFetchingInfo> fetch(Map<IMessageChannel<String, T>, List<Object>> channelsAndParams);

  /** Fetches the channel's topic with the parameters of its statement. */
  default Map<String, IJdbcFetchingInfo> fetch(
      IMessageChannel<String, T> channel, List<Object> parameters) {
    return fetch(Collections.singletonMap(channel, parameters));
  }

  /** The labels of the topic's columns by 0-based index. */
  Map<Integer, String> getColumnsMapping(String topic);

  /** The SQL type of each of the topic's columns, by label, in order. */
  LinkedHashMap<String, Integer> getMetaData(String topic);

  /** Adds a topic, replacing one of the same name. */
  void addTopic(IJDBCTopic topic);

  IListenerKey listen(IMessageChannel<String, T> channel);

  String getName();
}

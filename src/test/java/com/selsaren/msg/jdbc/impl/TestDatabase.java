/*
 * Test helpers that open named H2 in-memory databases, run setup statements and build a result row
 * the way the source does. The package also holds a message channel that records what a fetch
 * appends. CollectingChannel hands out messages whose chunks are plain lists. When a message
 * appends a chunk, the channel records the chunk's size and its records. When a message publishes
 * or fails, the channel keeps its info or its error in volatile fields, so the test thread can
 * read them after a fetch.
 */
package com.selsaren.msg.jdbc.impl;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.msg.IMessageHandler;
import com.selsaren.msg.impl.QfsResultSetRow;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/** In-memory H2 databases and a channel that collects what it is sent, for the tests. */
public final class TestDatabase {

  private TestDatabase() {}

  /** The URL of a named in-memory database that lives until the JVM ends. */
  public static String url(String name) {
    return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
  }

  /** A connection as the database's owner, "sa" with no password. */
  public static Connection connect(String url) throws SQLException {
    return DriverManager.getConnection(url, "sa", "");
  }

  /**
   * Runs the statements in order on one statement and connection; the first failing statement
   * throws, and the rest are not run.
   */
  public static void execute(String url, String... statements) throws SQLException {
    try (Connection connection = connect(url);
        Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
  }

  /** Hands the first row of the query, as the source builds it, to {@code action} while the result is open. */
  public static void withRow(String url, String query, Consumer<QfsResultSetRow> action)
      throws SQLException {
    try (Connection connection = connect(url);
        Statement statement = connection.createStatement();
        ResultSet result = statement.executeQuery(query)) {
      // The result of next() is not checked, so the query must return at least one row.
      result.next();
      final int count = result.getMetaData().getColumnCount();
      final Object[] row = new Object[count];
      // The case-insensitive map lets a row be looked up by column label in any case.
      final Map<String, Integer> nameToIndex = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (int i = 0; i < count; i++) {
        // JDBC columns are one-based while the row array and the name map are zero-based, so
        // column i + 1 fills slot i.
        row[i] = result.getObject(i + 1);
        nameToIndex.put(result.getMetaData().getColumnLabel(i + 1), i);
      }
      action.accept(new QfsResultSetRow(row, result.getMetaData(), nameToIndex));
    }
  }

  /** Collects the records of the chunks appended to its messages. */
  public static class CollectingChannel<T> implements IMessageChannel<String, T> {

    public final String topic;
    /**
     * Synchronized lists let several append threads add chunks at once without losing records or
     * sizes.
     */
    public final List<T> records = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> chunkSizes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile fields make a value set by a fetching thread visible to the test thread that
     * asserts on it.
     */
    public volatile Object published;
    public volatile Throwable error;

    public CollectingChannel(String topic) {
      this.topic = topic;
    }

    @Override
    public String getTopic() {
      return topic;
    }

    @Override
    public IMessage<String, T> newMessage(String messageTopic) {
      return new IMessage<>() {
        @Override
        public IMessageChunk<T> newChunk() {
          return new Chunk<>();
        }

        @Override
        public void append(IMessageChunk<T> chunk) {
          // The cast assumes that the chunk came from newChunk of a message of this channel; any
          // other chunk type throws ClassCastException.
          chunkSizes.add(((Chunk<T>) chunk).records.size());
          records.addAll(((Chunk<T>) chunk).records);
        }

        @Override
        public void onStarted() {}

        @Override
        public void onPublished(Object info) {
          published = info;
        }

        @Override
        public void onError(Throwable throwable) {
          error = throwable;
        }
      };
    }

    @Override
    public void send(IMessage<String, T> message) {}

    @Override
    public IMessageChannel<String, T> withMessageHandler(IMessageHandler<String> handler) {
      // The handler is ignored, so no end-of-message callback reaches it.
      return this;
    }
  }

  /**
   * append always accepts the record, because ArrayList.add returns true, so chunk sizes are set
   * by the source alone.
   */
  private static class Chunk<T> implements IMessageChunk<T> {

    private final List<T> records = new ArrayList<>();

    @Override
    public boolean append(T record) {
      return records.add(record);
    }
  }
}

/*
 * Tests JDBC sources end to end against an in-memory H2 table of 25 item rows, whose ids run from
 * 1 to 25. The tests build sources in each row form the builder offers and fetch topics into
 * collecting channels. They then check the records, the chunk sizes, the publication info, the
 * per-topic reports and the column metadata. A log handler is attached to the health monitor's
 * logger around each test, so the done and failure events that a fetch records can be asserted.
 * The failure cases check that connection errors name the URL and user but not the password. They
 * also check that query errors reach the channel and that a row failing partway leaves no append
 * thread running.
 */
package com.selsaren.msg.jdbc.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.health.monitor.IHealthEventDispatcher;
import com.ixdaro.properties.impl.IxdaRoProperty;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.IJdbcFetchingInfo;
import com.selsaren.msg.jdbc.impl.TestDatabase.CollectingChannel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JdbcSourceTest {

  /**
   * Each test class names its own in-memory database, so tables made here do not clash with those
   * of the other classes.
   */
  private static final String URL = TestDatabase.url("source");
  /** Held, so that the logger that the monitor records to keeps the test's handler. */
  private static final Logger MONITOR = Logger.getLogger(IHealthEventDispatcher.class.getName());

  /**
   * Runs once for the class; the table survives across connections because the URL keeps the
   * database open until the JVM ends.
   */
  @BeforeAll
  static void createTable() throws Exception {
    TestDatabase.execute(
        URL,
        "CREATE TABLE item(id INT, label VARCHAR(10), price NUMERIC(10, 2), big NUMERIC(10, 0), small NUMERIC(9, 0))",
        "INSERT INTO item SELECT x, 'item' || x, x / 4.0, x, x FROM SYSTEM_RANGE(1, 25)");
  }

  /** The health events that the monitor recorded during the test. */
  private final List<String> events = new ArrayList<>();
  /**
   * Records each message logged to the monitor's logger into events, so tests can count events by
   * their prefix.
   */
  private final Handler monitor = new Handler() {
    @Override
    public void publish(LogRecord record) {
      events.add(record.getMessage());
    }

    @Override
    public void flush() {}

    @Override
    public void close() {}
  };

  /**
   * The handler is attached before each test and detached after it, so events only holds what the
   * current test caused.
   */
  @BeforeEach
  void watchMonitor() {
    MONITOR.addHandler(monitor);
  }

  /**
   * Clearing the report property keeps report mode from leaking into later tests, since fetch only
   * returns reports while it is set.
   */
  @AfterEach
  void clearProperty() {
    MONITOR.removeHandler(monitor);
    System.clearProperty(IxdaRoProperty.PARSING_REPORT_ENABLED);
  }

  @Test
  void eachBuilderFetchesEveryRowInChunksOfTheTopicSize() throws Exception {
    final Properties credentials = new Properties();
    credentials.setProperty("username", "sa");
    // One source per row form: object arrays, maps by column label, native result rows and a
    // custom mapper that keeps only the ID. The forms also cover the Properties, user and
    // password, and supplier ways of connecting.
    final List<IJDBCSource<?>> sources =
        List.of(
            IJDBCSource.builder().arrayRows().withConnectionInfo(URL, "org.h2.Driver", credentials).build(),
            IJDBCSource.builder().mapRows().withConnectionInfo(URL, "sa", "", "org.h2.Driver").withName("maps").build(),
            IJDBCSource.builder().nativeRows().withConnectionSupplier(() -> TestDatabase.connect(URL))
                .withPoolSize(1).withAppendBatchSize(3).build(),
            IJDBCSource.builder().customRows((result, meta, names) -> result.getInt("ID"))
                .withConnectionSupplier(() -> TestDatabase.connect(URL)).build());
    final List<Object> firstRecords = new ArrayList<>();
    for (IJDBCSource<?> source : sources) {
      // Each source is closed right after its fetch, before the next one runs against the same
      // table.
      firstRecords.add(fetchAll(source).records.get(0));
      source.close();
    }
    // Only the first two values are compared because the array row carries all five columns, and
    // the price and numeric ones are not checked here.
    assertArrayEquals(new Object[] {1, "item1"}, Arrays.copyOf((Object[]) firstRecords.get(0), 2));
    // H2 upper-cases unquoted identifiers, so the map is keyed by LABEL, not label.
    assertEquals("item1", ((Map<?, ?>) firstRecords.get(1)).get("LABEL"));
    // Native rows are read by zero-based position, so index 0 is the ID column.
    assertEquals(1, ((QfsResultSetRow) firstRecords.get(2)).getObject(0));
    assertEquals(1, firstRecords.get(3));
    assertEquals("maps", sources.get(1).getName());
  }

  /** Fetches the whole table with one append thread and chunks of 10, and checks what arrived. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static CollectingChannel<?> fetchAll(IJDBCSource source) {
    // The topic is added just before fetching; fetch picks the channel's topic by the name all
    // given to both.
    source.addTopic(new JDBCTopic("all", "SELECT * FROM item ORDER BY id", 1, 100, 10, 50));
    final CollectingChannel<?> channel = new CollectingChannel<>("all");
    source.fetch(List.of(channel));
    assertEquals(25, channel.records.size());
    // 25 rows in chunks of 10 give two full chunks and a last one of 5, hence 10, 10, 5.
    assertEquals(List.of(10, 10, 5), channel.chunkSizes);
    final JDBCPublicationInfo info = (JDBCPublicationInfo) channel.published;
    assertEquals(25, info.getResultSize());
    assertEquals(25, info.getPublishedResultSize());
    return channel;
  }

  @Test
  void fetchBindsParametersOfTwoTopicsAndReportsWhenAskedTo() throws Exception {
    try (IJDBCSource<Object[]> source = IJDBCSource.builder().arrayRows()
        .withConnectionInfo(URL, "sa", "", "org.h2.Driver").build()) {
      // Both topics take their bind values from the params map: low gets one value and range gets
      // two, matching their placeholders.
      source.addTopic(new JDBCTopic("low", "SELECT id FROM item WHERE id <= ?", 2, 4, 3, 10));
      source.addTopic(new JDBCTopic("range", "SELECT id FROM item WHERE id BETWEEN ? AND ?", 2, 4, 3, 10));
      final CollectingChannel<Object[]> low = new CollectingChannel<>("low");
      final CollectingChannel<Object[]> range = new CollectingChannel<>("range");
      final Map<com.selsaren.msg.IMessageChannel<String, Object[]>, List<Object>> params = new HashMap<>();
      params.put(low, List.of(7));
      params.put(range, List.of(20, 22));

      // Without the report property, fetch returns an empty map even though both topics were
      // fetched.
      assertTrue(source.fetch(params).isEmpty());
      // Ids 1 to 7 satisfy id <= 7, so low gets 7 records, while BETWEEN 20 AND 22 gives range the
      // 3 ids 20, 21 and 22.
      assertEquals(7, low.records.size());
      assertEquals(3, range.records.size());
      // One done event is recorded per fetched topic, so two topics give two.
      assertEquals(2, events.stream().filter(e -> e.startsWith("JdbcFetchingDoneEvent")).count());

      System.setProperty(IxdaRoProperty.PARSING_REPORT_ENABLED, "true");
      // The same params are fetched again, now with reports on, so each report is keyed by its
      // topic name.
      final Map<String, IJdbcFetchingInfo> reports = source.fetch(params);
      assertEquals(7, reports.get("low").getSubmittedRows());
      assertEquals(3, reports.get("range").getTotalPublishedRecords());
      assertEquals(List.of("ID"), new ArrayList<>(reports.get("range").getColumns()));
      assertNotNull(reports.get("range").getCompletionTime());
    }
  }

  @Test
  void metadataOfAnAddedTopicAndNoneForAnUnknownOne() throws Exception {
    try (IJDBCSource<Object[]> source = IJDBCSource.builder().arrayRows()
        .withConnectionInfo(URL, "sa", "", "org.h2.Driver").build()) {
      // The mapping below is keyed by zero-based column position in SELECT order.
      source.addTopic(new JDBCTopic("t", "SELECT label, price, big, small FROM item", 1, 10, 10, 10));
      assertEquals(Map.of(0, "LABEL", 1, "PRICE", 2, "BIG", 3, "SMALL"), source.getColumnsMapping("t"));
      // The JDBC types follow precision and scale rather than the declared NUMERIC. Price with
      // scale 2 maps to DOUBLE, big with precision 10 to BIGINT and small with precision 9 to
      // INTEGER.
      assertEquals(
          List.of(Types.VARCHAR, Types.DOUBLE, Types.BIGINT, Types.INTEGER),
          new ArrayList<>(source.getMetaData("t").values()));
      assertEquals(List.of("t"), source.getTopics());
      // Asking for a topic that was never added throws rather than returning an empty map.
      assertThrows(IxdaRoRuntimeException.class, () -> source.getColumnsMapping("other"));
      assertThrows(IxdaRoRuntimeException.class, () -> source.getMetaData("other"));
    }
  }

  @Test
  @SuppressWarnings("removal")
  void deprecatedArraySourceFetchesObjectArrays() throws Exception {
    final Properties credentials = new Properties();
    credentials.setProperty("username", "sa");
    credentials.setProperty("password", "");
    // The deprecated class takes the user and password from the Properties it is given.
    try (ArrayJDBCSource source = new ArrayJDBCSource(URL, "org.h2.Driver", credentials)) {
      source.addTopic(new JDBCTopic("t", "SELECT id, label FROM item WHERE id = 2", 1, 10, 10, 10));
      final CollectingChannel<Object[]> channel = new CollectingChannel<>("t");
      source.fetch(List.of(channel));
      assertArrayEquals(new Object[] {2, "item2"}, channel.records.get(0));
      // A source built without a name reports JDBC_SOURCE.
      assertEquals("JDBC_SOURCE", source.getName());
    }
  }

  @Test
  void failuresReachTheCallerWithoutThePassword() throws Exception {
    // IFEXISTS=TRUE makes H2 refuse to create the file database, so the connection fails when
    // build() connects.
    final String nowhere = "jdbc:h2:./target/nowhere;IFEXISTS=TRUE";
    final IxdaRoRuntimeException unreachable = assertThrows(IxdaRoRuntimeException.class,
        () -> IJDBCSource.builder().arrayRows().withConnectionInfo(nowhere, "ana", "s3cret", "org.h2.Driver").build());
    assertTrue(unreachable.getMessage().contains(nowhere));
    assertTrue(unreachable.getMessage().contains("ana"));
    // The user name shows in the message while the password is kept out of it.
    assertFalse(unreachable.getMessage().contains("s3cret"));

    try (IJDBCSource<Object[]> source = IJDBCSource.builder().arrayRows()
        .withConnectionInfo(URL, "sa", "", "org.h2.Driver").build()) {
      source.addTopic(new JDBCTopic("bad", "SELECT * FROM missing_table", 1, 10, 10, 10));
      final CollectingChannel<Object[]> channel = new CollectingChannel<>("bad");
      // A failing query does not throw from fetch; the error is handed to the channel's message
      // instead.
      source.fetch(List.of(channel));
      assertTrue(channel.error.getMessage().contains("MISSING_TABLE"));
      // onPublished is never called for a failed message, so published stays null.
      assertEquals(null, channel.published);
      assertTrue(events.get(0).startsWith("JdbcFetchingFailureEvent"));
      // These sources fetch on demand only, so listening is refused.
      assertThrows(UnsupportedOperationException.class, () -> source.listen(channel));
    }

    // A row that cannot be read partway through still ends the append threads.
    try (IJDBCSource<Integer> source = IJDBCSource.builder().customRows((result, meta, names) -> result.getInt("CODE"))
        .withConnectionSupplier(() -> TestDatabase.connect(URL)).build()) {
      // Rows with id below 5 give the text 1, which getInt reads. From id 5 on, the value x cannot
      // be read as an int, so the mapper fails partway through the result.
      source.addTopic(new JDBCTopic("partway", "SELECT CASE WHEN id < 5 THEN '1' ELSE 'x' END code FROM item", 2, 10, 10, 10));
      final CollectingChannel<Integer> channel = new CollectingChannel<>("partway");
      source.fetch(List.of(channel));
      assertNotNull(channel.error);
      // The pause gives the append threads time to end before every live thread's stack is
      // searched for the append runnable.
      Thread.sleep(500);
      assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
          .anyMatch(frame -> frame.getClassName().endsWith("JDBCAppendRunnable"))));
    }
  }
}

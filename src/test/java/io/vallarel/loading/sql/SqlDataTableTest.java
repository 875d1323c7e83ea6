/*
 * Tests loading SQL query results into a datastore through the JDBC data-table factory against an
 * H2 database. A table is built from serializable loading params, a store is created from its
 * schema or beforehand, and loading runs inside a transaction. The rows are then read back. The
 * tests check value conversion and nulls, and vectors filled from SQL arrays and JSON text. They
 * also check the loading report, which gives the line count or the error. The last test wires a
 * native-row source straight to a channel from JDBCMessageChannelFactory, with overriding types
 * and a date calculator. Its rows show only after a forced commit.
 */
package io.vallarel.loading.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.impl.JDBCTopic;
import com.selsaren.msg.jdbc.impl.TestDatabase;
import com.selsaren.source.impl.JDBCMessageChannelFactory;
import com.selsaren.store.transaction.impl.TransactionPerformer;
import com.selsaren.vector.array.impl.ArrayDoubleVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;

import io.ixdaro.database.api.IDatastore;
import io.vallarel.DataManager;
import io.vallarel.impl.SchemaBuilder;
import io.vallarel.loading.DataTableFactory;
import io.vallarel.loading.Type;
import io.vallarel.loading.impl.LoadingParams;
import io.vallarel.loading.report.LoadingReports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlDataTableTest {

  /** The data table connects with the URL alone, so the credentials are in it. */
  private static final String URL = TestDatabase.url("table") + ";USER=sa;PASSWORD=";
  private static final String DRIVER = "org.h2.Driver";

  /**
   * JUnit makes a new instance for each test method, so each test gets its own manager and
   * datastore, while the H2 tables stay shared through the static URL.
   */
  private final DataManager manager = new DataManager();
  private final IDatastore datastore = manager.getDatabaseHolder().getDatastore();

  @BeforeAll
  static void createTables() throws Exception {
    TestDatabase.execute(URL,
        "CREATE TABLE trades(id INT, trade_day DATE, booked TIMESTAMP, price NUMERIC(10, 2), trader VARCHAR(10), active BOOLEAN)",
        "INSERT INTO trades VALUES (1, DATE '2026-12-01', TIMESTAMP '2026-12-01 09:30:00', 101.25, 'ana', TRUE),"
            + " (2, NULL, NULL, NULL, 'ben', FALSE)",
        "CREATE TABLE vectors(id INT, scores INTEGER ARRAY, weights VARCHAR(40))",
        "INSERT INTO vectors VALUES (1, ARRAY[1, 2], '[0.5, 1.5]')");
  }

  private SqlDataTable table(String store, SqlLoadingParams params) {
    // The params go through their map form, the same form that deserializeMap reads back.
    return new SqlDataSourceFactory().createTable(manager, store, new LoadingParams(), params.toMap());
  }

  private void load(SqlDataTable table) {
    table.loadWithinTransaction(new TransactionPerformer(datastore), "main");
  }

  @Test
  void loadsTheQueryIntoTheStoreThatItsSchemaDescribes() {
    // Each setter returns the params, so the chain yields one object with all five sizes set.
    final SqlLoadingParams params = new SqlLoadingParams(URL, "SELECT * FROM trades ORDER BY id", DRIVER)
        .setNbAppendThreads(1).setChunkSize(1).setBatchSize(2).setAppendQueueSize(3).setFetchSize(4);
    // Turning the params into a map and back must give equal params, or the table could receive
    // different settings than those set here.
    assertEquals(params, DataTableFactory.deserializeMap(params.toMap(), SqlLoadingParams.class));
    assertEquals("JDBC", new SqlDataSourceFactory().getKey());

    final SqlDataTable table = table("trades", params);
    // The store is created from the schema the table discovered, before loading, so that the
    // loaded rows have a store to go into.
    manager.createStore("trades", table.getSchema());
    load(table);

    final List<Object[]> rows = datastore.getRows("trades");
    // NUMERIC(10, 2) arrives as the double 101.25, and DATE and TIMESTAMP arrive as LocalDate and
    // LocalDateTime.
    assertArrayEquals(new Object[] {1, LocalDate.of(2026, 12, 1), LocalDateTime.of(2026, 12, 1, 9, 30), 101.25, "ana", true},
        rows.get(0));
    // The SQL nulls of the second trade stay null in the store rather than becoming defaults.
    assertArrayEquals(new Object[] {2, null, null, null, "ben", false}, rows.get(1));
    final LoadingReports.Entry entry = manager.dataLoader().getLoadingReports().getEntries().get(0);
    // The report names the source kind SQL, the store, and the 2 rows loaded.
    assertEquals(List.of("SQL", "trades", 2L), List.of(entry.source(), entry.store(), entry.lineCount()));
    assertNull(entry.error());
  }

  @Test
  void arrayFieldsOfAStoreReceiveVectorsFromArraysAndJsonText() {
    // The store is created before the table, so its array field types pick the calculators. SCORES
    // is read from the SQL array and WEIGHTS is parsed from the JSON text.
    manager.createStore("vectors", SchemaBuilder.startBuilding().withField("ID", Type.NULLABLE_INTEGER)
        .withField("SCORES", Type.INTEGER_ARRAY).withField("WEIGHTS", Type.DOUBLE_ARRAY).build());
    load(table("vectors", new SqlLoadingParams(URL, "SELECT * FROM vectors", DRIVER)));
    assertArrayEquals(
        new Object[] {1, new ArrayIntegerVector(new int[] {1, 2}), new ArrayDoubleVector(new double[] {0.5, 1.5})},
        datastore.getRows("vectors").get(0));
  }

  @Test
  void failingQueryAddsNoRowsAndReportsTheError() throws Exception {
    TestDatabase.execute(URL, "CREATE TABLE gone(id INT)", "INSERT INTO gone VALUES (1)");
    // The table is built while gone still exists, so discovery succeeds; the drop that follows
    // makes only the load's query fail.
    final SqlDataTable table = table("gone", new SqlLoadingParams(URL, "SELECT * FROM gone", DRIVER));
    manager.createStore("gone", table.getSchema());
    TestDatabase.execute(URL, "DROP TABLE gone");
    load(table);
    // The failed load adds no rows, and the report's error names the dropped table.
    assertEquals(List.of(), datastore.getRows("gone"));
    assertTrue(manager.dataLoader().getLoadingReports().getEntries().get(0).error().contains("GONE"));
  }

  @Test
  void recordsFollowTheStoreFieldsConvertedToTheirTypes() throws Exception {
    // The store fields are in lower case while the query's labels are upper case. The field
    // missing matches no column, so it stays null.
    manager.createStore("converted", SchemaBuilder.startBuilding().withField("id", Type.NULLABLE_LONG)
        .withField("price", Type.NULLABLE_DOUBLE).withField("trade_day", Type.LOCAL_DATE)
        .withField("missing", Type.STRING).build());
    try (IJDBCSource<QfsResultSetRow> source = IJDBCSource.builder().nativeRows()
        .withConnectionInfo(URL, null, null, DRIVER).build()) {
      final JDBCTopic topic = new JDBCTopic("t", "SELECT 1 AS ID, 2.50 AS PRICE, DATE '2026-12-02' AS TRADE_DAY", 2, 5, 5, 5);
      source.addTopic(topic);
      final JDBCMessageChannelFactory factory = new JDBCMessageChannelFactory(source, datastore);
      // Overriding types turn ID into a Long and PRICE into a Double before the rows reach the
      // store.
      factory.setOverridingType("t", "id", Long.class);
      factory.setOverridingType("t", "price", Double.class);
      // The calculator turns the TRADE_DAY value into the LocalDate that the store field expects.
      factory.setCalculatedColumns("t", "converted", List.of(new SqlDateColumnCalculator("TRADE_DAY")));
      final IMessageChannel<String, QfsResultSetRow> channel = factory.createChannel("t", "converted");
      source.fetch(Map.of(channel, List.of()));
      // Right after the fetch, the store still shows no rows; they only appear once forceCommit
      // runs.
      assertEquals(List.of(), datastore.getRows("converted"));
      new TransactionPerformer(datastore).forceCommit();
      assertArrayEquals(new Object[] {1L, 2.5, LocalDate.of(2026, 12, 2), null}, datastore.getRows("converted").get(0));
    }
  }
}

// Example, doing the host program's part: fetches a query with the JDBC source, then loads it
// through the SQL data table into the DataManager stand-in and prints what the store holds.
package io.vallarel.example;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.msg.IMessageHandler;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.impl.JDBCTopic;
import com.selsaren.store.transaction.impl.TransactionPerformer;

import io.vallarel.DataManager;
import io.vallarel.loading.Schema;
import io.vallarel.loading.impl.LoadingParams;
import io.vallarel.loading.sql.SqlDataSourceFactory;
import io.vallarel.loading.sql.SqlDataTable;
import io.vallarel.loading.sql.SqlLoadingParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Usage: SqlLoadingExample JDBC_URL DRIVER_CLASS QUERY STORE. */
public final class SqlLoadingExample {

  private SqlLoadingExample() {}

  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("Usage: SqlLoadingExample JDBC_URL DRIVER_CLASS QUERY STORE");
      System.exit(2);
    }
    final String url = args[0];
    final String driverClass = args[1];
    final String query = args[2];
    final String storeName = args[3];

    System.out.println("Rows fetched by the JDBC source:");
    try (IJDBCSource<Map<String, Object>> source =
        IJDBCSource.builder().mapRows().withConnectionInfo(url, null, null, driverClass).build()) {
      source.addTopic(new JDBCTopic("rows", query, 1, 100, 10, 100));
      source.fetch(List.of(new PrintingChannel()));
    }

    final DataManager manager = new DataManager();
    final SqlDataTable table =
        new SqlDataSourceFactory()
            .createTable(
                manager, storeName, new LoadingParams(), new SqlLoadingParams(url, query, driverClass).toMap());
    final Schema schema = table.getSchema();
    System.out.println("Schema of store " + storeName + ": " + schema);
    manager.createStore(storeName, schema);
    table.loadWithinTransaction(new TransactionPerformer(manager.getDatabaseHolder().getDatastore()), "main");
    System.out.println("Rows of store " + storeName + ":");
    for (Object[] row : manager.getDatabaseHolder().getDatastore().getRows(storeName)) {
      System.out.println("  " + Arrays.toString(row));
    }
    manager.dataLoader().getLoadingReports().getEntries().forEach(entry -> System.out.println("Report: " + entry));
    // The data table's last source is not closed; its pool threads would idle for 10 seconds.
    System.exit(0);
  }

  /** Prints each row that it carries. */
  private static final class PrintingChannel implements IMessageChannel<String, Map<String, Object>> {

    @Override
    public String getTopic() {
      return "rows";
    }

    @Override
    public IMessage<String, Map<String, Object>> newMessage(String topic) {
      return new IMessage<>() {
        @Override
        public IMessageChunk<Map<String, Object>> newChunk() {
          return row -> {
            System.out.println("  " + row);
            return true;
          };
        }

        @Override
        public void append(IMessageChunk<Map<String, Object>> chunk) {}

        @Override
        public void onStarted() {}

        @Override
        public void onPublished(Object info) {
          System.out.println("  (" + topic + " published)");
        }

        @Override
        public void onError(Throwable error) {
          System.out.println("  (" + topic + " failed: " + error + ")");
        }
      };
    }

    @Override
    public void send(IMessage<String, Map<String, Object>> message) {}

    @Override
    public IMessageChannel<String, Map<String, Object>> withMessageHandler(IMessageHandler<String> handler) {
      return this;
    }
  }
}

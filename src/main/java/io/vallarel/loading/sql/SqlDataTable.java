package io.vallarel.loading.sql;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.IMessageHandler;
import com.selsaren.msg.impl.QfsResultSetRow;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.impl.AJDBCSource;
import com.selsaren.msg.jdbc.impl.JDBCTopic;
import com.selsaren.source.impl.JDBCMessageChannelFactory;
import com.selsaren.store.transaction.impl.TransactionPerformer;

import io.vallarel.DataManager;
import io.vallarel.loading.Schema;
import io.vallarel.loading.impl.ADataTableWithSchema;
import io.vallarel.loading.impl.LoadingParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of a DataSource that fetch the data from a {@link Connection}.
 */
public class SqlDataTable extends ADataTableWithSchema {
  /**
   * Static so that topic names stay distinct across all instances.
   */
  private static final AtomicInteger TOPIC_COUNTER = new AtomicInteger(0);
  /** Number of connection to establish. 1 by default to optimize fetch */
  private static final int DEFAULT_POOL_SIZE = 1;

  /** Parameters used to load data from a JDBC data source. */
  private final SqlLoadingParams params;

  /**
   * source and channel are rebuilt on every init and load; only sqlParsingInfo is kept between
   * calls.
   */
  private IJDBCSource<QfsResultSetRow> source;
  private IMessageChannel<String, QfsResultSetRow> channel;
  private SqlParsingInfo sqlParsingInfo;
  /**
   * One topic is appended per createChannel call.
   */
  List<JDBCTopic> topics = new ArrayList<>();

  public SqlDataTable(
      final DataManager manager,
      final String storeToFeed,
      final LoadingParams loadingParams,
      final SqlLoadingParams params) {
    super(manager, storeToFeed, loadingParams);
    this.params = params;
  }

  /**
   * Creates a channel, the schema is set to force the string parsing on those fields. This allows
   * to parse or ignore the data (according to the native type) before they are sent to the {@link
   * IJDBCSource}, so that the resulting data are already in a ready to be used format. This will
   * allow to make the parsing without copying the data again, as they don't need to be use directly
   * after the fetch (as their type match the output type)
   */
  private void createChannel() {
    // source must already be built by init; overriding types and calculated columns are registered
    // on the factory, keyed by topic name, before the channel is created.
    JDBCMessageChannelFactory channelFactory =
        new JDBCMessageChannelFactory(source, manager.getDatabaseHolder().getDatastore());
    JDBCTopic topic = createTopic();
    IMessageHandler<String> handler =
        new SqlMessageHandler(manager.dataLoader().getLoadingReports(), storeToFeed);
    setOverridingType(sqlParsingInfo.getStoreSchema(), channelFactory, topic);
    channelFactory.setCalculatedColumns(topic.getName(), storeToFeed, sqlParsingInfo.getCalculators());
    channel = channelFactory.createChannel(topic.getName(), storeToFeed).withMessageHandler(handler);
  }

  private JDBCTopic createTopic() {
    JDBCTopic topic =
        new JDBCTopic(
            "JDBC Topic " + TOPIC_COUNTER.getAndIncrement(),
            params.getQuery(),
            params.getNbAppendThreads(),
            params.getAppendQueueSize(),
            params.getChunkSize(),
            params.getFetchSize());
    source.addTopic(topic);
    topics.add(topic);
    return topic;
  }

  /**
   * Discovery runs only once per instance and its result is reused; the source is rebuilt on every
   * call, and the previous one closed.
   */
  protected void init() {
    IConnectionSupplier supplier = new AJDBCSource.SimpleConnectionSupplier(params.getUrl(), null, null, params.getDriverClass());

    if(sqlParsingInfo==null) {
      // We don't know yet what parsing info to use for this table
      // We need to parse the SQL metadata to make the parsing info (column calculators)
      sqlParsingInfo = JdbcDiscovery.discover(supplier, params.getQuery(), manager.getStore(storeToFeed));
    }
    if (source != null) {
      try {
        source.close();
      } catch (Exception e) {
        throw new IxdaRoRuntimeException(e);
      }
    }
    // Set the number of connections to 1 by default, because it is the best way to fetch
    source =
        IJDBCSource.builder()
            .nativeRows()
            .withConnectionSupplier(supplier)
            .withName("JDBC Source")
            .withPoolSize(DEFAULT_POOL_SIZE)
            .withAppendBatchSize(params.getBatchSize())
            .build();
  }

  /**
   * Triggers discovery on first use, so asking for the schema opens a connection.
   */
  public Schema getSchema() {
    init();
    return this.sqlParsingInfo.getStoreSchema();
  }

  public void loadWithinTransaction(TransactionPerformer transactionPerformer, String branch) {
    init();
    createChannel();
    source.fetch(channel, List.of());
    //This is required otherwise the data won't be added to the datastore:
    transactionPerformer.forceCommit();
  }

  /**
   * Types come from the discovered schema, which already prefers the store's field types.
   */
  private static void setOverridingType(
      Schema schema, JDBCMessageChannelFactory channelFactory, JDBCTopic topic) {
    // Specify native type (as defined in the datastore schema) for each field
    schema.forEachField(
        (fieldName, type) ->
            channelFactory.setOverridingType(topic.getName(), fieldName, type.getDataType()));
  }
}

package io.vallarel.loading.sql;

import com.selsaren.jackson.impl.JacksonSerializer;

import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Lombok makes the required constructor take url, query and driverClass, which reject null; the
 * private no-arg constructor is for deserialization, and setters return this for chaining.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class SqlLoadingParams {
  /**
   * The JDBC connection string used to create the connection supplier required by the
   * {@link JdbcDiscovery}.
   */
  @NonNull private String url;

  /** Query to execute - Must be a {@code SELECT} query. */
  @NonNull private String query;

  /** Name of the driver needed to connect to the data source. */
  @NonNull private String driverClass;

  /** Size of the queue used to communicate data between the fetcher and the appender. */
  private int appendQueueSize = 5000;

  /** Size of the batches of rows that will be appended to the datastore simultaneously. */
  private int batchSize = 1000;

  /** Number of raw rows to put together before they are sent to the parser. */
  private int chunkSize = 100;

  /**
   * Passed to the JDBC topic as its fetch size.
   */
  private int fetchSize = 100;

  /**
   * Number of threads the topic uses to append to the store.
   */
  private int nbAppendThreads = 2;

  /**
   * Inverse of the deserialization done in SqlDataSourceFactory.createTable.
   */
  public Map<String, Object> toMap() {
    return JacksonSerializer.getObjectMapper().convertValue(this, Map.class);
  }
}

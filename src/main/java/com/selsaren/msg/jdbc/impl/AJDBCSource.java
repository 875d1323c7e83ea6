package com.selsaren.msg.jdbc.impl;

import com.ixdaro.annotations.InternalApi;
import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.health.monitor.IHealthEventDispatcher;
import com.ixdaro.health.monitor.impl.JdbcFetchingDoneEvent;
import com.ixdaro.health.monitor.impl.JdbcFetchingFailureEvent;
import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.properties.impl.IxdaRoProperty;
import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.IJDBCSource;
import com.selsaren.msg.jdbc.IJDBCTopic;
import com.selsaren.msg.jdbc.IJdbcFetchingInfo;
import com.selsaren.msg.jdbc.IPreparedStatementSupplier;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

/**
 * JDBC implementation of {@link IJDBCSource}.
 * <p>
 * This source is usually used to fetch data from Database.
 */
@InternalApi(since = "6.0.10")
public abstract class AJDBCSource<T> implements IJDBCSource<T> {
	
	protected static final Logger LOGGER = Logger.getLogger(AJDBCSource.class.getName());

	/** The connection supplier */
	protected IConnectionSupplier connectionSupplier;
	/** name of this source */
	protected String name;
	/** map of topics */
	protected Map<String, IJDBCTopic> topics = new HashMap<>();
	/** ThreadPool */
	protected ThreadPoolExecutor threadPool;
	/** Controls the number of records that are appended at a time in the append queue. */
	protected int appendBatchSize;

	/**
	 * Creates a {@link AJDBCSource} instance.
	 *
	 * @param jdbcURL           the JDBC URL
	 * @param driverClassName   the JDBC connection driver
	 * @param connectionProps  the login/password
	 */
	protected AJDBCSource(
			String jdbcURL,
			String driverClassName,
			Properties connectionProps) {
		// Passes null for the name and -1 for pool size and batch size, so the main constructor
		// falls back to its defaults: name JDBC_SOURCE, two threads and 1000 records per append.
		this(jdbcURL, driverClassName, connectionProps, null, -1, -1);
	}

	/**
	 * Creates a new {@link AJDBCSource} with a {@link SimpleConnectionSupplier}.
	 *
	 * @param jdbcURL   the JDBC URL
	 * @param name     the name for this source, might be used to identify the source 
	 * @param poolSize the maximum number of threads allowed in the internal thread pool
	 */
	protected AJDBCSource(
			String jdbcURL,
			String driverClassName,
			Properties connectionProps,
			String name,
			int poolSize,
			int appendBatchSize) {
		this(new SimpleConnectionSupplier(jdbcURL, driverClassName, connectionProps), name, poolSize, appendBatchSize);
	}

	/**
	 * Instantiates a new JDBCSource.
	 * 
	 * @param connectionSupplier the connection supplier
	 * @param name     		   the name for this source, might be used to identify the source
	 * @param poolSize 		   the maximum number of threads allowed in the internal thread pool
	 * @param appendBatchSize 	   the number of messages per append
	 */
	protected AJDBCSource(
			@NonNull IConnectionSupplier connectionSupplier,
			String name, 
			int poolSize, 
			int appendBatchSize) {
		super();
		this.connectionSupplier = connectionSupplier;
		// Only -1 selects a default. Any other value, including 0 or another negative, is used as
		// given. The connection test runs last, after connectionSupplier is set, so construction
		// fails when the database cannot be reached.
		this.name = name == null ? "JDBC_SOURCE" : name;
		this.threadPool = createThreadPool(poolSize == -1 ? 2 : poolSize);
		this.appendBatchSize = appendBatchSize == -1 ? 1000 : appendBatchSize;
		testJdbcConnection();
	}

	/**
	 * Creates the thread pool used to execute JDBCTask.
	 */
	protected ThreadPoolExecutor createThreadPool(int poolSize) {
		// Core and maximum sizes are equal, so tasks beyond poolSize wait in the unbounded queue
		// and no extra thread is created. Threads time out after 10 idle seconds, so an unused
		// source keeps no threads alive.
		ThreadPoolExecutor pool = 
				new ThreadPoolExecutor(
						poolSize,
						poolSize,
						10L,
						TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/**
	 * Tries to establish a JDBC connection. Throws an exception if there was an  error.
	 */
	protected void testJdbcConnection() {
		try(Connection connection = createConnection()){
			connection.createStatement();
		} catch(Exception e) {
			// The supplier's toString goes into this message. SimpleConnectionSupplier prints only
			// its URL and user.
			throw new IxdaRoRuntimeException("Could not open Jdbc connection " + connectionSupplier, e);
		}
	}

	/**
	 * @return a JDBC connection
	 */
	@Override
	public Connection createConnection() throws SQLException {
		return connectionSupplier.createConnection();
	}

	@Override
	public List<String> getTopics() {
		return new ArrayList<>(topics.keySet()); // new ArrayList<>() to avoid unwanted removal
	}

	/**
	 * Fetches data from channels without specifying prepared statements parameters.
	 */
	@Override
	public Map<String, IJdbcFetchingInfo> fetch(Collection<? extends IMessageChannel<String, T>> channels) {
		// Keyed by channel, so channels that are equal under equals collapse into a single task.
		final Map<IMessageChannel<String, T>, List<Object>> channelsWithNullParams = new HashMap<>(channels.size());
		for(IMessageChannel<String, T> channel : channels) {
			channelsWithNullParams.put(channel, null);
		}
		return fetch(channelsWithNullParams);
	}
	
	@Override
	public Map<String, IJdbcFetchingInfo> fetch(Map<IMessageChannel<String, T>, List<Object>> channelsAndParams) {
		try{
			final List<JDBCTask> tasks = new ArrayList<>();

			for (Map.Entry<IMessageChannel<String, T>, List<Object>> entry : channelsAndParams.entrySet()) {
				IMessageChannel<String, T> channel = entry.getKey();
				// A channel whose topic was never added gets a null topic. The JDBCTask
				// constructor then fails on topic.getName(), and the whole fetch throws before any
				// query runs.
				tasks.add(new JDBCTask(channel, topics.get(channel.getTopic()), entry.getValue()));
			}

			// invokeAll blocks until every task is done. JDBCTask.call catches Exception itself
			// and reports it through the message and health events, so get() here rethrows only
			// other throwables.
			List<Future<Void>> futures = threadPool.invokeAll(tasks);

			for(Future<Void> future : futures) {
				future.get();
			}

			Map<String, IJdbcFetchingInfo> reports;
			// Reports are keyed by topic name, so two channels on the same topic keep only the
			// last task's info. When the property is off, the result is an immutable empty map.
			if( PropertyRegistry.getBoolean(IxdaRoProperty.PARSING_REPORT_ENABLED, false)) {
				reports = new HashMap<>();
				for(JDBCTask task: tasks) {
					reports.put(task.fetchingInfo.getTopic(), task.fetchingInfo);
				}
			}
			else {
				reports = Collections.emptyMap();
			}

			return reports;

		} catch(Exception ex) {
			throw new IxdaRoRuntimeException(ex);
		}
	}

	@Override
	public Map<Integer, String> getColumnsMapping(String topicName) {
		final Map<Integer, String> mapping = new HashMap<>();
		final IJDBCTopic topic = topics.get(topicName);

		if(topic == null) {
			throw new IxdaRoRuntimeException("A query should have been added with addTopic method for topic " + topicName);
		}

		try(final IPreparedStatementSupplier.IPreparedStatementHolder statementHolder = topic.prepareStatement(this::createConnection)) {
			final PreparedStatement statement = statementHolder.getStatement();

			final int count = statement.getMetaData().getColumnCount();
			// JDBC columns are 1-based but the keys here are 0-based. For example, the label of
			// column 1 is stored under 0.
			for(int i = 1; i < count + 1; i++) {
				final String columnLabel = statement.getMetaData().getColumnLabel(i);
				mapping.put(i - 1, columnLabel);
			}
		} catch(Exception e) {
			throw new IxdaRoRuntimeException(e);
		}

		return mapping;
	}
	
	@Override
	public LinkedHashMap<String, Integer> getMetaData(String channelTopic) {
		final LinkedHashMap<String, Integer> columnProperties = new LinkedHashMap<>();
		final IJDBCTopic topic = topics.get(channelTopic);
		
		if(topic == null) {
			throw new IxdaRoRuntimeException("A query should have been added with addTopic method for topic " + channelTopic);
		}

		try(final IPreparedStatementSupplier.IPreparedStatementHolder statementHolder = topic.prepareStatement(this::createConnection)) {
			final  PreparedStatement statement = statementHolder.getStatement();
			final ResultSetMetaData metaData = statement.getMetaData();
			if (metaData == null) {
				throw new IxdaRoRuntimeException("This Jdbc source needs to know the types of the fields in "
						+ "your table to work properly, but the Jdbc driver you use "
						+ "did not provide them."
						+ " Please use a driver that provides " +
						ResultSetMetaData.class.getSimpleName()
						+ " instead, "
						+ "or if you know that the types of the fields you are reading is correct "
						+ "use IJDBCSource.builder().arrayRows() instead.");
			}
			// Library type is the one we will use to parse the values for this column.
			// This is not necessarily the same as the SQL type provided by the metadata.
			int type;

			// Only NUMERIC and DECIMAL are remapped; every other SQL type is kept as reported. For
			// example, precision 10 with scale 0 gives BIGINT, precision 9 with scale 0 gives
			// INTEGER, and scale 2 gives DOUBLE.
			final int count = metaData.getColumnCount();
			for(int i = 1; i < count + 1; i++) {
				type = metaData.getColumnType(i);
				final boolean isNumeric = (type == Types.NUMERIC || type == Types.DECIMAL);

				if(isNumeric) {
					final int precision = metaData.getPrecision(i);
					final int scale = metaData.getScale(i);
					// scale==0 -> integer
					if(scale == 0){
						// Integer: either int or long
						type = precision > 9 ? Types.BIGINT : Types.INTEGER;
					} else if (scale == -127) {
						// Scale -127 is read as a long
						type = Types.BIGINT;
					} else {
						// Towards Double Type
						type = Types.DOUBLE;
					}
				}
				// A repeated label overwrites the earlier type but keeps the first occurrence's
				// position in the insertion order.
				columnProperties.put(metaData.getColumnLabel(i), type);
			}
		} catch(Exception e) {
			throw new IxdaRoRuntimeException(e);
		}

		return columnProperties;
	}

	/**
	 * Adds a new topic to fetch.
	 * If {@code topic} has already been added to this source, it's overwritten.
	 * 
	 * @param topic 
	 */
	@Override
	public void addTopic(IJDBCTopic topic) {
		topics.put(topic.getName(), topic);
	}

	@Override
	public void close() throws Exception {
		if (threadPool != null) {
			// shutdown lets queued and running fetch tasks finish and only rejects new ones. It
			// does not wait for them.
			threadPool.shutdown();
		}
	}

	@Override
	public IListenerKey listen(IMessageChannel<String, T> channel) {
		throw new UnsupportedOperationException(
				"Cannot listen to channels in the Jdbc source. The 'triggers' are proprietary to each database.");
	}
	
	/**
	 * Loads a JDBC driver.
	 *
	 * @param driverClassName the full name of the JDBC driver
	 */
	public static void loadJDBCDriver(String driverClassName) {
		try {
			// Loading the class is what lets a JDBC driver register itself with DriverManager.
			Class.forName(driverClassName);
		} catch (Exception e) {
			throw new IxdaRoRuntimeException("Could not load the Jdbc driver " + driverClassName, e);
		}
	}

	/** May throw {@link SQLException}s */
	public abstract T createRecord(ResultSet result, ResultSetMetaData rsMetadata
			, Map<String, Integer> nameIndexMap) throws SQLException;

	/**
	 * @return The name of this {@link AJDBCSource}.
	 *         This name is primarily used for logging purposes.
	 */
	@Override 
	public String getName(){
		return this.name;
	}

	/**
	 * Callable that fetches data from JDBC.
	 */
	public class JDBCTask implements Callable<Void> {
		/** Controls how often the average queue occupancy ratio is measured, in #rows. */
		protected static final long QUEUE_SIZE_SAMPLING_PERIOD = 1000L;
		/** Topic from which to fetch data. */
		protected final IJDBCTopic topic;
		/** Channel to send the topic fetched data. */
		protected final IMessageChannel<String, T> channel;
		/** Publication information. */
		protected final JDBCPublicationInfo publicationInfo;
		/** Fetching information. */
		protected final JdbcFetchingInfo fetchingInfo;
		/** Parameters fed to the prepared statement before fetching data.*/
		protected final List<Object> parameters;
		
		/**
		 * Instantiates a new JDBC task.
		 *
		 * @param channel the channel to send the topic fetched data
		 * @param topic the topic to fetch
		 * @param parameters parameters fed to the prepared statement before fetching data
		 */
		public JDBCTask(IMessageChannel<String, T> channel, final IJDBCTopic topic, final List<Object> parameters) {
			this.channel = channel;
			this.topic = topic;
			// Counters start at zero for each task. Append threads add to them when they finish.
			this.publicationInfo = new JDBCPublicationInfo(0, 0, 0, 0);
			this.fetchingInfo = JdbcFetchingInfo.builder().topic(topic.getName()).build();
			this.parameters = parameters;
		}

		@Override
		public Void call() {
			// onStarted comes before the query, so any failure below is still paired with onError.
			final IMessage<String, T> message = channel.newMessage(channel.getTopic());
			message.onStarted();
			final Instant begin = Instant.now();
			final AtomicBoolean stopConsuming = new AtomicBoolean();
			try (final IPreparedStatementSupplier.IPreparedStatementHolder statementHolder = topic.prepareStatement(connectionSupplier)) {
				// Recorded before the parameters are bound.
				fetchingInfo.setPreparedStatement(statementHolder.getStatement().toString());
				statementHolder.setParameters(parameters);
				final PreparedStatement preparedStatement = statementHolder.getStatement();
				try (final ResultSet result = preparedStatement.executeQuery()) {
					trySetFetchSize(result);
	
	
					final ResultSetMetaData meta = result.getMetaData();
					final int columnCount = meta.getColumnCount();
					// Case-insensitive, 0-based index by column label. Labels that differ only in
					// case map to the later column's index.
					final Map<String, Integer> nameIndexMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					for (int c = 0; c < columnCount; c++) {
						String columnLabel = meta.getColumnLabel(c + 1);
						nameIndexMap.put(columnLabel, c);
					}
					fetchingInfo.setColumns(Collections.unmodifiableSet(nameIndexMap.keySet()));
	
					final int appendQueueCapacity = topic.getAppendQueueSize();
					// Bounded by the topic's append queue size, so the reader blocks once
					// consumers fall that many records behind.
					final LinkedBlockingQueue<T> appendQueue = new LinkedBlockingQueue<>(appendQueueCapacity);
					final List<Thread> appendThreads = new LinkedList<>();
					// Created up front to collect consumer failures as suppressed exceptions. It
					// is thrown only if at least one was added.
					final IxdaRoRuntimeException jdbcTaskException = new IxdaRoRuntimeException("Unsuccessful processing of records in Jdbc source from topic : " + topic);
	
					for (int i = 0; i < topic.getNbAppendThreads(); ++i) {
						JDBCAppendRunnable r = new JDBCAppendRunnable(channel,
																	  message,
																	  appendQueue,
																	  appendBatchSize,
																	  stopConsuming,
																	  topic.getChunkSize(),
																	  publicationInfo);
						Thread t = new Thread(r);
						appendThreads.add(t);
						// A failing consumer raises stopConsuming. The reader then stops at its
						// next full-queue timeout, and the remaining consumers drain what is left
						// and exit.
						t.setUncaughtExceptionHandler((thread, e) -> {
							stopConsuming.set(true);
							IxdaRoRuntimeException childException = new IxdaRoRuntimeException("Jdbc runnable " + thread.getName() + " exited following an unexpected error.", e);
							jdbcTaskException.addSuppressed(childException);
						});
						t.start();
					}
	
					// Init counts
					long submittedRows = 0L;
					double avgQueueOccupancy = 0;
					Duration appendTime = Duration.ZERO;
	
					while(result.next()) {
						T record = createRecord(result, meta, nameIndexMap);
	
						Instant startAppend = Instant.now();
						// A slow producer relatively to consumers will block here, which is what we want.
						while (!appendQueue.offer(record, 100, TimeUnit.MILLISECONDS)) {
							// The stop flag is checked only while the queue stays full for 100 ms.
							// If the queue never fills, reading continues to the end of the result
							// set, and the failure is thrown after the consumers are joined.
							if(stopConsuming.get()) {
								for(Thread t : appendThreads) {
									t.join();
								}
								throw jdbcTaskException;
							}
						}
	
						// Update queue occupancy
						if(submittedRows++ % QUEUE_SIZE_SAMPLING_PERIOD == 0) {
							// The check uses the value before the increment, so samples are taken
							// at rows 0, 1000, 2000 and so on.
							int queueSize = appendQueue.size();
							// The actual size of the queue might have changed during this computation
							// this simplification is OK as this is just a metric for user information
							avgQueueOccupancy += (double)queueSize/appendQueueCapacity;
						}
	
						// Update append time
						appendTime = appendTime.plus(Duration.between(startAppend, Instant.now()));
					}
					
					// Time spent waiting to enqueue is subtracted, so this covers executeQuery,
					// row reads and createRecord.
					Duration fetchingTime = Duration.between(begin, Instant.now()).minus(appendTime);
					fetchingInfo.setFetchingTime(fetchingTime);
					
					publicationInfo.incrementExecutionTime(fetchingTime.toNanos());
					publicationInfo.incrementResultSize(submittedRows);
					
					// Compute average queue occupancy at the end (avg of sums)
					long numberOfSamples = 1 + (submittedRows - 1)/QUEUE_SIZE_SAMPLING_PERIOD;
					// 1 + (rows - 1) / 1000 counts the samples. For example, 2500 rows were sampled
					// at 0, 1000 and 2000, giving three samples, and 1000 rows at 0 only. With no
					// rows the divisor is 1 and the ratio stays 0.
					avgQueueOccupancy /= numberOfSamples;
					fetchingInfo.setAverageQueueOccupancyRatio(avgQueueOccupancy);
					fetchingInfo.setSubmittedRows(submittedRows);
					
					// Stop consumers
					stopConsuming.set(true);
					// The flag is set only after every row is queued, and consumers keep running
					// until the queue is empty, so queued records are still published. Joining
					// before reading publicationInfo ensures every consumer has added its counts.
					for(Thread t : appendThreads) {
						t.join();
					}
					
					if(jdbcTaskException.getSuppressed().length > 0) {
						throw jdbcTaskException;
					}
					
					fetchingInfo.setPublicationTime(Duration.ofNanos(publicationInfo.getPublicationTime()));
					fetchingInfo.setTotalFetchedLineCount(publicationInfo.getResultSize());
					fetchingInfo.setTotalPublishedRecords(publicationInfo.getPublishedResultSize());
					// Reached only after all consumers have sent and none failed.
					message.onPublished(publicationInfo);
					
					final Duration totalElapsed = Duration.between(begin, Instant.now());
					fetchingInfo.setCompletionTime(totalElapsed);
					notifyCompletion();
				}
			} catch(Exception ex) {
				// Lets the append threads drain the queue and end.
				stopConsuming.set(true);
				// Protecting the error handling
				try {
					// Errors raised while handling the failure are logged, so call returns
					// normally for any Exception.
					final Duration totalElapsed = Duration.between(begin, Instant.now());
					fetchingInfo.setCompletionTime(totalElapsed);
					notifyError(ex);
					message.onError(ex);
				} catch (Exception ex2) {
					LOGGER.log(Level.WARNING, "Exception while handling error.", ex2);
				}
			}
			return null;
		}

		/**
		 * Ask the jdbc driver to retrieve rows in bulk of 'size' rows per fetch. Will
		 * potentially increase the speed of the retrieval, but there is no guarantee
		 * on the actual fetch size used. Use this fetch size 1) for huge tables to avoid
		 * the entire table loaded into memory; 2) that consider the maximum size of the
		 * transactional log or rollback segments depending the storage engine used.
		 *
		 * @param result
		 */
		private void trySetFetchSize(final ResultSet result) {
			try {
				// The fetch size is only a hint. A driver that rejects it is logged and the fetch
				// continues.
				result.setFetchSize(topic.getFetchSize());
			} catch (final SQLException e) {
				// trying to setFetchSize on a driver that does not support the hint
				LOGGER.log(Level.INFO, "The Jdbc driver does not support hints for the number of rows to be fetched from the database.", e);
			}
		}
		
		/** Notifies the health monitoring system that this fetching task is finished. */
		protected void notifyCompletion() {
			IHealthEventDispatcher.onEvent(new JdbcFetchingDoneEvent(fetchingInfo));
		}
		
		/**
		 * Notifies the health monitoring system that this fetching task encountered an error.
		 *
		 * @param cause the cause(s) of the fetching task failure
		 */
		protected void notifyError(final Throwable cause) {
			IHealthEventDispatcher.onEvent(new JdbcFetchingFailureEvent(fetchingInfo, cause));
		}
	}

	/**
	 * Runnable that takes records from the append queue of a {@link IJDBCTopic} and appends them to the actual {@link IMessageChannel}.
	 */
	public class JDBCAppendRunnable implements Runnable {

		/** Channel where the data are appended. */
		protected final IMessageChannel<String, T> channel;
		/** Message wrapping the data. */
		protected final IMessage<String, T> message;
		/** Queue containing the data records to append. */
		protected final LinkedBlockingQueue<T> queue;
		/** A lower bound for the number of messages per append. */
		protected final int batchSize;
		/**
		 * When set to <code>true</code>, notify the whole JDBC task
		 * that the data records insertion won't happen anymore. 
		 * */
		protected final AtomicBoolean stopConsuming;
		/** Controls the size of the row chunks that are transmitted. */
		protected final int chunkSize;
		/** Publication information. */
		protected final JDBCPublicationInfo info;
		
		@Override
		public void run() {
			IMessageChunk<T> chunk = message.newChunk();
			int chunkCount = 0;
			int recordsSubmitted = 0;
			long timePublished = 0;
			final List<T> drainList = new ArrayList<>(batchSize);
			
			// Runs until the stop flag is set and the queue is empty, so records queued before the
			// flag are still published.
			while(!stopConsuming.get() || !queue.isEmpty()) {
				
				final T firstRecord; 
				
				// Poll a first element, waiting at most 100ms
				try {
					// The bounded wait rechecks the stop flag at least every 100 ms. An interrupt
					// ends this consumer through the task's uncaught exception handler, which
					// stops the whole task.
					firstRecord = queue.poll(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					throw new IxdaRoRuntimeException("Polling has been aborted due to an InterruptedException.", e);
				}
				
				// Then drain the rest
				if(firstRecord!=null) {
					drainList.add(firstRecord);
					// The first record plus batchSize - 1 drained records gives at most batchSize
					// records per pass.
					queue.drainTo(drainList, batchSize-1);

					long publishStart = System.nanoTime();
					for(T record : drainList) {
						// Records the chunk refuses are neither counted nor sent.
						if (chunk.append(record)) {
							recordsSubmitted++;
							chunkCount++;
							if (chunkCount == chunkSize) {
								message.append(chunk);
								// Prepare for the next iteration:
								chunk = message.newChunk();
								chunkCount = 0;
							}
						}
					}
					// Only chunk and message append time is measured, not polling.
					timePublished += System.nanoTime() - publishStart;
					
					drainList.clear();
				}
			}

			// Sends the last partial chunk.
			if (chunkCount > 0) {
				message.append(chunk);
			}
			
			// Each consumer thread sends the shared message once, after its own last chunk.
			channel.send(message);
			info.incrementPublishedSize(recordsSubmitted);
			info.incrementPublicationTime(timePublished);
		}

		/**
		 * Instantiates a new JDBC append runnable.
		 *
		 * @param channel the channel where the data are appended
		 * @param message the message wrapping the data
		 * @param queue   the queue containing the data records to append.
		 * @param batchSize the lower bound for the number of messages per append
		 * @param notifyEndOfInsertion indicates if the consumer should stop running the next time the queue is empty;
		 * 		 the atomic boolean is shared across several runnable, as thus might be updated simultaneously,
		 * 		 the next time the queue is empty, from several threads
		 * @param chunkSize the size of the row chunks that are transmitted
		 * @param report the publication information to update
		 */
		public JDBCAppendRunnable(
				final IMessageChannel<String, T> channel
				, final IMessage<String, T> message
				, final LinkedBlockingQueue<T> queue
				, final int batchSize
				, final AtomicBoolean notifyEndOfInsertion
				, final int chunkSize
				, final JDBCPublicationInfo report) {
			
			this.channel = channel;
			this.message = message;
			this.queue = queue;
			this.batchSize = batchSize;
			this.stopConsuming = notifyEndOfInsertion;
			this.chunkSize = chunkSize;
			this.info = report;
		}
	}
	
	@InternalApi(since = "6.0.10")
	static public class SimpleConnectionSupplier implements IConnectionSupplier {
		
		/** The JDBC URL for the source database */
		protected final String url;
		/** The username for the source database */
		protected final String username;
		/** The user's password for the source database */
		protected final String password;
		/** The JDBC connection driver */
		protected final String driverClass;

		/**
		 * Instantiates a new {@link SimpleConnectionSupplier}.
		 *
		 * @param url the name for the source database
		 * @param driverClass the JDBC connection driver
		 * @param properties the connection properties
		 */
		public SimpleConnectionSupplier(
				final String url
				, final String driverClass
				, final Properties properties) {
			// Reads the keys username and password; a missing key gives null.
			this(url, properties.getProperty("username"), properties.getProperty("password"), driverClass);
		}

		@Override
		public Connection createConnection() throws SQLException {
			// The driver class is loaded again on every connection.
			loadJDBCDriver(driverClass);
			return DriverManager.getConnection(url, username, password);	
		}

		public SimpleConnectionSupplier(
				final String url
				, final String username
				, final String password
				, final String driverClass) {
			super();
			this.url = url;
			this.username = username;
			this.password = password;
			this.driverClass = driverClass;
		}

		@Override
		public String toString() {
			// Leaves out the password, since this text goes into connection error messages.
			return "AJDBCSource.SimpleConnectionSupplier(url=" + this.url + ", username=" + this.username + ")";
		}
	}

}

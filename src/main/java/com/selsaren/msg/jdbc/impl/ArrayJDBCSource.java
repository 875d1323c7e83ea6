package com.selsaren.msg.jdbc.impl;

import com.ixdaro.annotations.DeprecatedApi;
import com.selsaren.msg.jdbc.IConnectionSupplier;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * JDBC source which represents each record as a {@code Object[]}.
 *
 * @deprecated Use {@code IJDBCSource.builder().arrayRows()} instead.
 */
@Deprecated(forRemoval = true)
@DeprecatedApi(
    forRemoval = "6.1.0",
    rationale = "Use IJDBCSource.builder().arrayRows() instead."
)
public class ArrayJDBCSource extends AJDBCSource<Object[]> {


	/**
	 * Creates a new {@link ArrayJDBCSource} with a {@link AJDBCSource.SimpleConnectionSupplier}.
	 *
	 * @param jdbcURL           the JDBC URL
	 * @param driverClassName   the JDBC connection driver
	 * @param connectionProps  the login/password
	 */
	@Deprecated(forRemoval = true)
	@DeprecatedApi(
	    forRemoval = "6.1.0",
	    rationale = "Use IJDBCSource.builder().arrayRows() instead."
	)
	public ArrayJDBCSource(
			String jdbcURL,
			String driverClassName,
			Properties connectionProps) {
		// Name, pool size and batch size fall back to the defaults of the main AJDBCSource
		// constructor.
		super(jdbcURL, driverClassName, connectionProps);
	}

	/**
	 * Creates a new {@link ArrayJDBCSource} with a {@link AJDBCSource.SimpleConnectionSupplier}.
	 *
	 * @param jdbcURL   the JDBC URL
	 * @param name     the name for this source, might be used to identify the source
	 * @param poolSize the maximum number of threads allowed in the internal thread pool
	 */
	@Deprecated(forRemoval = true)
	@DeprecatedApi(
	    forRemoval = "6.1.0",
	    rationale = "Use IJDBCSource.builder().arrayRows() instead."
	)
	public ArrayJDBCSource(
			String jdbcURL,
			String driverClassName,
			Properties connectionProps,
			String name,
			int poolSize,
			int appendBatchSize) {
		super(jdbcURL, driverClassName, connectionProps, name, poolSize, appendBatchSize);
	}

	/** Creates a new {@link ArrayJDBCSource} with a {@link IConnectionSupplier}. */
	@Deprecated(forRemoval = true)
	@DeprecatedApi(
	    forRemoval = "6.1.0",
	    rationale = "Use IJDBCSource.builder().arrayRows() instead."
	)
	public ArrayJDBCSource(
			IConnectionSupplier connectionSupplier,
			String name,
			int poolSize,
			int appendBatchSize) {
		// The superclass tests the connection here, so construction fails when the database cannot
		// be reached.
		super(connectionSupplier, name, poolSize, appendBatchSize);
	}

	@Override
	public Object[] createRecord(ResultSet result, ResultSetMetaData rsMetadata
			, Map<String, Integer> nameIndexMap)
			throws SQLException {
		// Builds one array per row, where index c holds column c + 1 exactly as getObject returns
		// it. nameIndexMap is not used.
		final int columnCount = rsMetadata.getColumnCount();
		final Object[] record = new Object[columnCount];
		for (int c = 0; c < columnCount; c++) {
			record[c] = result.getObject(c + 1);
		}
		return record;
	}
}

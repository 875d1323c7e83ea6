package com.selsaren.msg.jdbc.impl;

import com.selsaren.msg.jdbc.IConnectionSupplier;
import com.selsaren.msg.jdbc.IJDBCTopic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lombok.Data;

/**
 * A topic whose statement is its SQL query.
 */
@Data
public class JDBCTopic implements IJDBCTopic {

	/** Name of the topic */
	private final String name;
	/** SQL query, which may hold parameters */
	private final String query;
	private final int nbAppendThreads;
	private final int appendQueueSize;
	private final int chunkSize;
	private final int fetchSize;

	@Override
	public IPreparedStatementHolder prepareStatement(IConnectionSupplier connectionSupplier) throws SQLException {
		final Connection connection = connectionSupplier.createConnection();
		try {
			final PreparedStatement statement = connection.prepareStatement(query);
			return () -> statement;
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
	}
}

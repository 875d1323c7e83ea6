/*
 * Holds what one fetch of a topic did, filled through the Lombok builder. `@Data` generates the
 * getters that implement `IJdbcFetchingInfo`, along with setters, `equals` and `hashCode`.
 */
package com.selsaren.msg.jdbc.impl;

import com.selsaren.msg.jdbc.IJdbcFetchingInfo;

import java.time.Duration;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

/**
 * What a JDBC task did while fetching its topic.
 */
@Data
@Builder
public class JdbcFetchingInfo implements IJdbcFetchingInfo {

	private String topic;
	private String preparedStatement;
	private Set<String> columns;
	private Duration fetchingTime;
	/**
	 * Expected between 0 and 1, per the interface.
	 */
	private double averageQueueOccupancyRatio;
	private long submittedRows;
	private Duration publicationTime;
	private long totalFetchedLineCount;
	private long totalPublishedRecords;
	private Duration completionTime;
}

package com.selsaren.msg.jdbc.impl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts what a JDBC task fetched and published. The append threads update it at once.
 */
public class JDBCPublicationInfo {

	/** Rows read from the result set */
	private final AtomicLong resultSize;
	/** Records that the chunks took */
	private final AtomicLong publishedResultSize;
	/** Nanoseconds spent querying and reading */
	private final AtomicLong executionTime;
	/** Nanoseconds spent appending to the message */
	private final AtomicLong publicationTime;

	public JDBCPublicationInfo(long resultSize, long publishedResultSize, long executionTime, long publicationTime) {
		this.resultSize = new AtomicLong(resultSize);
		this.publishedResultSize = new AtomicLong(publishedResultSize);
		this.executionTime = new AtomicLong(executionTime);
		this.publicationTime = new AtomicLong(publicationTime);
	}

	public void incrementResultSize(long rows) {
		resultSize.addAndGet(rows);
	}

	public void incrementPublishedSize(long records) {
		publishedResultSize.addAndGet(records);
	}

	public void incrementExecutionTime(long nanos) {
		executionTime.addAndGet(nanos);
	}

	public void incrementPublicationTime(long nanos) {
		publicationTime.addAndGet(nanos);
	}

	public long getResultSize() {
		return resultSize.get();
	}

	public long getPublishedResultSize() {
		return publishedResultSize.get();
	}

	public long getExecutionTime() {
		return executionTime.get();
	}

	public long getPublicationTime() {
		return publicationTime.get();
	}
}

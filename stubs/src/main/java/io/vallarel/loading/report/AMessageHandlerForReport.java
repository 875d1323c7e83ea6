// Stand-in for the host's message handler that turns each message's end into a report entry.
package io.vallarel.loading.report;

import com.selsaren.msg.IMessageHandler;

/** Adds an entry to the loading reports for each message that ends, published or failed. */
public abstract class AMessageHandlerForReport<K, I> implements IMessageHandler<K> {

  private final String sourceKey;
  private final LoadingReports reports;
  private final String storeName;

  protected AMessageHandlerForReport(String sourceKey, LoadingReports reports, String storeName) {
    this.sourceKey = sourceKey;
    this.reports = reports;
    this.storeName = storeName;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onPublished(K key, Object info) {
    final I typedInfo = (I) info;
    reports.add(
        new LoadingReports.Entry(
            sourceKey, storeName, getKey(key), getLineCount(typedInfo), getDurationInMs(typedInfo), null));
  }

  @Override
  public void onError(K key, Throwable error) {
    reports.add(
        new LoadingReports.Entry(sourceKey, storeName, getKey(key), 0, 0, cleanMessageInfo(error)));
  }

  /** The topic as the report shows it. */
  protected abstract String getKey(K key);

  protected abstract long getLineCount(I info);

  protected abstract long getDurationInMs(I info);

  /** The error's text as the report shows it. */
  protected String cleanMessageInfo(Throwable error) {
    return String.valueOf(error.getMessage());
  }
}

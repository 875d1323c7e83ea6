// Stand-in for the host's loading reports: keeps an entry per loaded or failed message.
package io.vallarel.loading.report;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What each load did. */
public class LoadingReports {

  /** One load: its line count and duration, or the error's text when it failed. */
  public record Entry(
      String source, String store, String topic, long lineCount, long durationInMs, String error) {}

  private final List<Entry> entries = new CopyOnWriteArrayList<>();

  public void add(Entry entry) {
    entries.add(entry);
  }

  public List<Entry> getEntries() {
    return List.copyOf(entries);
  }
}

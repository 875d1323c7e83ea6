// Stand-in for the host's data manager: its datastore, its stores and its loading reports.
package io.vallarel;

import io.ixdaro.database.api.IDatastore;
import io.ixdaro.database.impl.Datastore;
import io.vallarel.loading.Schema;
import io.vallarel.loading.impl.Store;
import io.vallarel.loading.report.LoadingReports;

/** Manages the datastore and what is loaded into it. */
public class DataManager {

  private final IDatastore datastore = new Datastore();
  private final LoadingReports loadingReports = new LoadingReports();

  /** The store of that name, null when there is none. */
  public Store getStore(String name) {
    return datastore.getStore(name);
  }

  /** Creates a store with the schema's fields. */
  public Store createStore(String name, Schema schema) {
    final Store store = new Store(name, schema);
    datastore.addStore(store);
    return store;
  }

  public DatabaseHolder getDatabaseHolder() {
    return () -> datastore;
  }

  public DataLoader dataLoader() {
    return () -> loadingReports;
  }

  /** Holds the datastore. */
  public interface DatabaseHolder {
    IDatastore getDatastore();
  }

  /** Loads data into the stores. */
  public interface DataLoader {
    LoadingReports getLoadingReports();
  }
}

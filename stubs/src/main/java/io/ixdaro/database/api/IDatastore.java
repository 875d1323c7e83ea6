// Stand-in for the host's datastore: keeps each store's rows in memory.
package io.ixdaro.database.api;

import io.vallarel.loading.impl.Store;

import java.util.Collection;
import java.util.List;

/** Stores and their rows. Added rows wait in the transaction until {@link #commit()}. */
public interface IDatastore {

  /** The store of that name, null when there is none. */
  Store getStore(String name);

  void addStore(Store store);

  /** Adds rows, in the store's field order, to the open transaction. */
  void add(String store, Collection<Object[]> rows);

  /** Makes the rows added since the last commit visible. */
  void commit();

  /** The committed rows of the store. */
  List<Object[]> getRows(String store);
}

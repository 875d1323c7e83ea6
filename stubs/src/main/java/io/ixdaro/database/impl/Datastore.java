// Stand-in for the host's datastore: keeps each store's rows in memory.
package io.ixdaro.database.impl;

import io.ixdaro.database.api.IDatastore;
import io.vallarel.loading.impl.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An in-memory {@link IDatastore}. */
public class Datastore implements IDatastore {

  private final Map<String, Store> stores = new HashMap<>();
  private final Map<String, List<Object[]>> rows = new HashMap<>();
  private final Map<String, List<Object[]>> pending = new HashMap<>();

  @Override
  public synchronized Store getStore(String name) {
    return stores.get(name);
  }

  @Override
  public synchronized void addStore(Store store) {
    stores.put(store.getName(), store);
  }

  @Override
  public synchronized void add(String store, Collection<Object[]> added) {
    if (!stores.containsKey(store)) {
      throw new IllegalArgumentException("No store " + store);
    }
    pending.computeIfAbsent(store, name -> new ArrayList<>()).addAll(added);
  }

  @Override
  public synchronized void commit() {
    pending.forEach((store, added) -> rows.computeIfAbsent(store, name -> new ArrayList<>()).addAll(added));
    pending.clear();
  }

  @Override
  public synchronized List<Object[]> getRows(String store) {
    return List.copyOf(rows.getOrDefault(store, List.of()));
  }
}

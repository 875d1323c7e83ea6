// Stand-in for the host's base class of data tables.
package io.vallarel.loading.impl;

import io.vallarel.DataManager;

/** A data table that feeds one store of a data manager. */
public abstract class ADataTableWithSchema {

  protected final DataManager manager;
  protected final String storeToFeed;
  protected final LoadingParams loadingParams;

  protected ADataTableWithSchema(
      DataManager manager, String storeToFeed, LoadingParams loadingParams) {
    this.manager = manager;
    this.storeToFeed = storeToFeed;
    this.loadingParams = loadingParams;
  }
}

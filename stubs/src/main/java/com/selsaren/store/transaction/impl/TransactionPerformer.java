// Stand-in for the host datastore's transaction: commits the rows that a load added.
package com.selsaren.store.transaction.impl;

import io.ixdaro.database.api.IDatastore;

import lombok.RequiredArgsConstructor;

/** Performs the transaction of a load on a datastore. */
@RequiredArgsConstructor
public class TransactionPerformer {

  private final IDatastore datastore;

  /** Commits the rows added since the last commit, so that the stores show them. */
  public void forceCommit() {
    datastore.commit();
  }
}

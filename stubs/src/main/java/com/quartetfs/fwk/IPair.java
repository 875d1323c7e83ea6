// Stand-in for the host framework's pair.
package com.quartetfs.fwk;

/** Two values. */
public interface IPair<L, R> {

  L getLeft();

  R getRight();
}

// Stand-in for the host framework's pair.
package com.quartetfs.fwk.impl;

import com.quartetfs.fwk.IPair;

import lombok.Data;

/** An immutable pair. */
@Data
public class Pair<L, R> implements IPair<L, R> {

  private final L left;
  private final R right;
}

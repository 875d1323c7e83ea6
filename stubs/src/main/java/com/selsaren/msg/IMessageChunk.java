// Stand-in for the host's messaging framework: a chunk of a message's records.
package com.selsaren.msg;

/** A chunk of records of a message. */
public interface IMessageChunk<T> {

  /** Adds a record; false when the chunk does not take it. */
  boolean append(T record);
}

// Stand-in for the host's messaging framework: a message made of chunks.
package com.selsaren.msg;

/** A message on a topic of key K, carrying records of type T. */
public interface IMessage<K, T> {

  /** A new empty chunk of this message. */
  IMessageChunk<T> newChunk();

  /** Adds a filled chunk to this message. */
  void append(IMessageChunk<T> chunk);

  /** The source starts filling this message. */
  void onStarted();

  /** All the message's records were sent; {@code info} tells how. */
  void onPublished(Object info);

  /** The message failed. */
  void onError(Throwable error);
}

// Stand-in for the host's messaging framework: told of the end of a channel's messages.
package com.selsaren.msg;

/** Told how each message of a channel on a topic of key K ended. */
public interface IMessageHandler<K> {

  /** The message on {@code key} was published; {@code info} tells how. */
  void onPublished(K key, Object info);

  /** The message on {@code key} failed. */
  void onError(K key, Throwable error);
}

// Stand-in for the host's messaging framework: a channel that carries messages to a consumer.
package com.selsaren.msg;

/** A channel on a topic of key K, carrying records of type T. */
public interface IMessageChannel<K, T> {

  K getTopic();

  /** A new message on {@code topic}. */
  IMessage<K, T> newMessage(K topic);

  /** Hands the message's records to the consumer. */
  void send(IMessage<K, T> message);

  /** Sets the handler told of each message's end; returns this channel. */
  IMessageChannel<K, T> withMessageHandler(IMessageHandler<K> handler);
}

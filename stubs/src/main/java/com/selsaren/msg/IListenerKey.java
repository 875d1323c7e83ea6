// Stand-in for the host's messaging framework: the key of a channel's listener.
package com.selsaren.msg;

/** Identifies a listener registered on a source. */
public interface IListenerKey {}

// Stand-in for the host's health monitor: records each event through java.util.logging.
package com.ixdaro.health.monitor;

import java.util.logging.Logger;

/** Dispatches health events to the health monitor. */
public interface IHealthEventDispatcher {

  /** Records the event. */
  static void onEvent(Object event) {
    Logger.getLogger(IHealthEventDispatcher.class.getName()).info(event::toString);
  }
}

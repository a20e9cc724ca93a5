/*
 * Runs on one counter entry of a Hazelcast map to read it, or to read and decrement it, in one
 * atomic step. A missing entry counts as m_maxAllowedEvents.
 */
package com.rb.util.engine.services.cache.eventscounter;

import com.hazelcast.map.AbstractEntryProcessor;

import java.util.Map;

public final class EventsCounterUpdateEntryProcessor extends AbstractEntryProcessor<Long, Integer> {
  private static final long serialVersionUID = -1957074314621531504L;

  final static int GET_AND_DECREMENT_EVENTS_COUNTER = 0;
  final static int GET_EVENTS_COUNTER = 1;

  private final int m_command;
  private final int m_maxAllowedEvents;

  EventsCounterUpdateEntryProcessor(int command, int maxAllowedEvents) {
    this.m_command = command;
    this.m_maxAllowedEvents = maxAllowedEvents;
  }

  @Override
  public Object process(Map.Entry<Long, Integer> entry) {
    Integer counter = entry.getValue();
    Integer result = null;
    switch (m_command) {
      case GET_AND_DECREMENT_EVENTS_COUNTER:
        if (counter == null) {
          counter = m_maxAllowedEvents;
        }
        result = counter;
        // With a maximum of 2, successive calls return 2, 1, 0, then -1 every time after that,
        // since -1 is stored and never lowered.
        if (counter.intValue() >= 0) {
          // Decrement only while the count is not negative
          counter = (counter.intValue() - 1);
        }
        entry.setValue(counter);
        break;
      case GET_EVENTS_COUNTER:
        if (counter == null) {
          counter = m_maxAllowedEvents;
        }
        // There is no setValue here, so a plain read leaves a missing entry missing.
        result = counter;
    }
    return result;
  }
}

/*
 * Tracks a remaining-events allowance per customer in a Hazelcast map keyed by the customer id as
 * decimal text. Both reads go through executeOnKey with an EventsCounterUpdateEntryProcessor, so
 * the read and the decrement run as one step on the member that owns the key, and two concurrent
 * decrements cannot read the same count before either writes. The maxAllowedEvents argument
 * matters only while no counter exists yet.
 */
package com.rb.util.engine.services.cache.eventscounter;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

public final class HazelcastEventsCounterCacheImpl implements IEventsCounterCache {
  private static final String EVENTS_COUNTER_CACHE = "rb-events-counter-cache";

  private final IMap<String, Integer> m_eventsKeyVsEventsCounter;

  private static final class SingletonHolder {
    private static final IEventsCounterCache instance = new HazelcastEventsCounterCacheImpl();
  }

  private HazelcastEventsCounterCacheImpl() {
    m_eventsKeyVsEventsCounter = HazelcastCacheUtil.getMap("rb_global", EVENTS_COUNTER_CACHE);
  }

  public static final IEventsCounterCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public int getAndDecrement(long custId, int maxAllowedEvents) {
    if (custId <= 0) {
      // Invalid customer id
      return -1;
    }
    String key = Long.toString(custId);
    Object result = m_eventsKeyVsEventsCounter.executeOnKey(key, new EventsCounterUpdateEntryProcessor(EventsCounterUpdateEntryProcessor.GET_AND_DECREMENT_EVENTS_COUNTER, maxAllowedEvents));
    return CommonUtil.toInt(result);
  }

  @Override
  public int get(long custId, int maxAllowedEvents) {
    if (custId <= 0) {
      // Invalid customer id
      return -1;
    }
    String key = Long.toString(custId);
    Object result = m_eventsKeyVsEventsCounter.executeOnKey(key, new EventsCounterUpdateEntryProcessor(EventsCounterUpdateEntryProcessor.GET_EVENTS_COUNTER, maxAllowedEvents));
    return CommonUtil.toInt(result);
  }

  @Override
  public void reset() {
    // Clears every customer's counter, so each customer's next call starts again from the
    // maxAllowedEvents it passes.
    m_eventsKeyVsEventsCounter.clear();
  }
}

/*
 * Contract for per-customer event allowances that count down and can be cleared.
 */
package com.rb.util.engine.services.cache.eventscounter;

public interface IEventsCounterCache {
  public int getAndDecrement(long custId, int maxAllowedEvents);

  public int get(long custId, int maxAllowedEvents);

  public void reset();
}

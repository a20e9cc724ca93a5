/*
 * Contract for reading and replacing one shared properties object.
 */
package com.rb.util.engine.services.cache.config.sharedprops;

public interface ISharedPropsCache {
  public SharedPropsCacheable getProps();
  public void put(SharedPropsCacheable sharedPropsCacheable);
}

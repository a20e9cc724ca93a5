package com.rb.util.interfaces;

/**
 * Defines what an entity must return.
 *
 */
public interface IEntity {
    public long     getId();
    /**
     * Boxed Long, unlike the primitive getId, so callers must allow null.
     */
    public Long     getHashKey();
    public long     getCustomerId();
    public ICustomer getCustomer();
}

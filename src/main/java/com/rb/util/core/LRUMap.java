/*
 * A size-bounded LinkedHashMap that evicts its least recently accessed entry once it holds more
 * than capacity entries, 200 by default.
 */
package com.rb.util.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 9166734630987528195L;

    public LRUMap() {

        this(MAX_DEFAULT_CAPACITY);
    }

    public LRUMap(int capacity) {

        // access-ordered so the least recently used entry is evicted first
        super(capacity + 1, 1.1f, true);
        this.capacity = capacity;
    }

    private static final int MAX_DEFAULT_CAPACITY = 200;

    /**
     * size of the cache
     */
    private final int capacity;

    /**
     * LinkedHashMap calls this after each insertion. Once size exceeds capacity the eldest entry
     * is dropped, and if its value is Closeable it is closed first, with any IOException ignored.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {

        if (size() > capacity) {
            Object value = eldest.getValue();
            if (value instanceof Closeable) {
                try {
                    ((Closeable) value).close();
                } catch (IOException e) {
                }
            }
            return true;
        }

        return false;
    }
}

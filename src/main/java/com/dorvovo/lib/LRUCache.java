package com.dorvovo.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity entries in access order; a put past the capacity drops the least
 * recently used entry.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    private final int capacity;

    public LRUCache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}

/*
 * Contract for a store mapping string keys to any object values.
 */
package com.syvovio.superapp.utility.cache;

public interface ICache {
    void put(String key, Object value);

    boolean contains(String key);

    Object get(String key);

    void remove(String key);

    void clear();
}

/*
 * Contract for reading and writing string, long and boolean values by key, so callers stay
 * independent of the store.
 */
package com.lorderex.app3856ei.cache;

public interface KeyValueStorage {

    void putString(String key, String value);
    String getString(String key);

    void putLong(String key, long value);
    long getLong(String key);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key);

}

/*
 * Implements KeyValueStorage over one SharedPreferences instance, saving each put with apply and
 * giving fixed defaults for missing keys.
 */
package com.lorderex.app3856ei.cache;

import android.content.SharedPreferences;

import com.lorderex.app3856ei.common.StringUtils;

public class KeyValueStorageImpl implements KeyValueStorage {

    private final SharedPreferences sharedPreferences;

    public KeyValueStorageImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void putString(String key, String value) {
        // With apply, the change is visible to reads at once, while the disk write happens in the
        // background.
        sharedPreferences.edit()
                .putString(key, value)
                .apply();
    }

    @Override
    public String getString(String key) {
        // A missing key yields the default "" rather than null.
        return StringUtils.emptyIfNull(sharedPreferences.getString(key, ""));
    }

    @Override
    public void putLong(String key, long value) {
        sharedPreferences.edit()
                .putLong(key, value)
                .apply();
    }

    @Override
    public long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return sharedPreferences.getLong(key, 0);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit()
                .putBoolean(key, value)
                .apply();
    }

    @Override
    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false.
        return sharedPreferences.getBoolean(key, false);
    }
}

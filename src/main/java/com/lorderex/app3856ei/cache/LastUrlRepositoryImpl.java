/*
 * Keeps the last URL under one fixed key in KeyValueStorage.
 */
package com.lorderex.app3856ei.cache;

import com.lorderex.app3856ei.common.StringUtils;

public class LastUrlRepositoryImpl implements LastUrlRepository {

    private static final String KEY_LAST_URL = "last-url";

    private final KeyValueStorage keyValueStorage;

    public LastUrlRepositoryImpl(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    @Override
    public void saveLastUrl(String url) {
        // The URL passes through emptyIfNull before it is stored, so a null argument is not handed
        // to the store.
        keyValueStorage.putString(KEY_LAST_URL, StringUtils.emptyIfNull(url));
    }

    @Override
    public String getLastUrl() {
        // This returns "" when nothing has been saved, through the storage's string default.
        return keyValueStorage.getString(KEY_LAST_URL);
    }

}

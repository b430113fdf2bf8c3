/*
 * Saves the most recent URL and returns it later.
 */
package com.lorderex.app3856ei.cache;

public interface LastUrlRepository {

    void saveLastUrl(String url);
    String getLastUrl();

}

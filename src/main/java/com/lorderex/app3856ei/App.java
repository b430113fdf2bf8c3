/*
 * Application subclass that builds the app-wide service objects once in onCreate and hands them
 * out through plain getters, so every screen shares the same instances. Each getter returns null
 * if it is called before onCreate has run. The key-value storage is built before the last-URL
 * repository and the review manager because both take it. As a result, they read and write the
 * same preferences file.
 */
package com.lorderex.app3856ei;

import android.app.Application;

import com.lorderex.app3856ei.cache.KeyValueStorage;
import com.lorderex.app3856ei.cache.KeyValueStorageImpl;
import com.lorderex.app3856ei.cache.LastUrlRepository;
import com.lorderex.app3856ei.cache.LastUrlRepositoryImpl;
import com.lorderex.app3856ei.common.AppReviewManager;
import com.lorderex.app3856ei.common.AppUpgradeManager;
import com.lorderex.app3856ei.common.remote.logger.RemoteLogger;
import com.lorderex.app3856ei.common.remote.logger.RemoteLoggerImpl;
import com.lorderex.app3856ei.fcm.NotificationsController;

public class App extends Application {

    /**
     * All fields stay null until onCreate assigns them, and nothing reassigns them afterwards.
     */
    private LastUrlRepository lastUrlRepository;
    private NotificationsController notificationsController;
    private AppReviewManager appReviewManager;
    private KeyValueStorage keyValueStorage;
    private RemoteLogger remoteLogger;

    private AppUpgradeManager appUpgradeManager;

    @Override
    public void onCreate() {
        // The superclass setup has to run before any of the objects below receive this context.
        super.onCreate();
        appUpgradeManager = new AppUpgradeManager();
        remoteLogger = new RemoteLoggerImpl(this);
        // The private "prefs" preferences file backs every value stored through keyValueStorage
        // for the whole app.
        keyValueStorage = new KeyValueStorageImpl(getSharedPreferences("prefs", MODE_PRIVATE));
        // This has to come after keyValueStorage is assigned, or the repository would receive
        // null.
        lastUrlRepository = new LastUrlRepositoryImpl(keyValueStorage);
        notificationsController = new NotificationsController(this);
        appReviewManager = new AppReviewManager(this, keyValueStorage);
    }

    public LastUrlRepository getLastUrlRepository() {
        return lastUrlRepository;
    }

    public NotificationsController getNotificationsController() {
        return notificationsController;
    }

    public AppReviewManager getAppReviewManager() {
        return appReviewManager;
    }

    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    public RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    public AppUpgradeManager getAppUpgradeManager() {
        return appUpgradeManager;
    }
}

/*
 * Each start intent runs on one background thread, and then the service stops itself for that
 * start.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's service: each intent that starts it goes to
 * handleIntent off the main thread, and a NEW_TOKEN intent's token to onNewToken.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
        } else {
            executor.execute(() -> {
                handleIntent(intent);
                stopSelf(startId);
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void handleIntent(@NonNull Intent intent) {
        // Only NEW_TOKEN intents reach a callback here, while the real service also passes
        // received messages to onMessageReceived.
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    public void onNewToken(@NonNull String token) {
    }
}

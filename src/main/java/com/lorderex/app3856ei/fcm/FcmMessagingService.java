/*
 * Takes over delivery of incoming FCM intents. A receive intent has its notification title, body
 * and image read from the extras and passed to the App's NotificationsController, which builds the
 * visible notification. Any other action falls through to the Firebase base class. New tokens are
 * only logged.
 */
package com.lorderex.app3856ei.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lorderex.app3856ei.App;
import com.lorderex.app3856ei.common.Logger;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String ACTION_MESSAGE_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ARG_TITLE = "gcm.notification.title";
    private static final String ARG_BODY = "gcm.notification.body";
    private static final String ARG_IMAGE = "gcm.notification.image";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        log("onNewToken");
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        Context context = getApplicationContext();
        log("handleIntent: ");

        // If the application context is not App, the intent is dropped without reaching the base
        // class either, so nothing is shown.
        if (!(context instanceof App)) {
            return;
        }

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        log("handleIntent: " + action);

        // Receive intents never reach super.handleIntent, so the library's own notification
        // display is skipped for them.
        if (TextUtils.equals(action, ACTION_MESSAGE_RECEIVED)) {
            String title = extras.getString(ARG_TITLE);
            String body = extras.getString(ARG_BODY);
            String image = extras.getString(ARG_IMAGE);
            App app = (App) context;
            app.getNotificationsController().showNotification(title, body, image);
        } else {
            super.handleIntent(intent);
        }
    }

    private void log(String message) {
        Logger.d("FcmMessagingService", "[FCM]: " + message);
    }
}

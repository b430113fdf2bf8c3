package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging, whose tokens come only from Google Play services and
 * Google's servers: the token is made at random once per run.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        token = builder.toString();
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // Already complete, unlike Firebase, whose task finishes later.
        return Tasks.forResult(token);
    }
}

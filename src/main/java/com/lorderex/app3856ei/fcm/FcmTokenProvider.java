/*
 * Requests the current FCM registration token asynchronously; the caller's listener gets it on
 * success, while a failure is only logged and the caller is never called back.
 */
package com.lorderex.app3856ei.fcm;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorderex.app3856ei.common.Logger;

public class FcmTokenProvider {

    public static void getFcmToken(OnSuccessListener<String> onSuccessListener) {
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(onSuccessListener)
            .addOnFailureListener((exception) -> {
                Logger.d("FCM", "[FCM]: ", exception);
            });
    }
}

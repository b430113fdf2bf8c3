package com.lorderex.app3856ei.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorderex.app3856ei.cache.KeyValueStorage;

import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play for the in-app review flow at most once every 30 days.
 */
public class AppReviewManager {

    private static final String TAG = "AppReviewManager";
    /**
     * When the review flow was last asked for, in ms; 0 means never.
     */
    private static final String KEY_LAST_REVIEW_REQUEST_TIME = "last-review-request-time";
    private static final long REVIEW_INTERVAL = TimeUnit.DAYS.toMillis(30);

    private final ReviewManager reviewManager;
    private final KeyValueStorage keyValueStorage;

    public AppReviewManager(Context context, KeyValueStorage keyValueStorage) {
        this.reviewManager = ReviewManagerFactory.create(context);
        this.keyValueStorage = keyValueStorage;
    }

    /**
     * Asks for the review flow when it is due and launches it on the activity. The callback runs
     * once on the main thread in every case: not due, request failed, or flow ended.
     */
    public void checkCanShowAppReviewDialog(Activity activity, Runnable callback) {
        long lastRequestTime = keyValueStorage.getLong(KEY_LAST_REVIEW_REQUEST_TIME);
        long now = System.currentTimeMillis();
        // A stored 0 is always due. Otherwise the flow is due from 30 days after the last request:
        // asked 29 days ago is not due, 31 days ago is. If the clock moved back, the difference is
        // negative and the flow is not due.
        if (lastRequestTime != 0 && now - lastRequestTime < REVIEW_INTERVAL) {
            Logger.d(TAG, "review not due");
            callback.run();
            return;
        }

        // The time is stored before the request. A failed or unfinished request therefore still
        // counts, and the next attempt waits another 30 days.
        keyValueStorage.putLong(KEY_LAST_REVIEW_REQUEST_TIME, now);
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                reviewManager.launchReviewFlow(activity, request.getResult())
                        .addOnCompleteListener(flow -> callback.run());
            } else {
                Logger.d(TAG, "review request failed", request.getException());
                callback.run();
            }
        });
    }
}

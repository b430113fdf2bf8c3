/*
 * Tests the start-up sequence in which the review check is expected after the first page finishes
 * and the upgrade check after that. The stored last request time is set before launch, which makes
 * the review due or not due. The upgrade SDK is told that a newer version exists before each test
 * and is cleared after it. Each test waits for the upgrade dialog as the sign that the whole
 * sequence has run.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorderex.app3856ei.App;
import com.lorderex.app3856ei.BuildConfig;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.cache.KeyValueStorage;
import com.syrario.app_upgrade_android_sdk.AppUpgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndUpdateTest {

    /**
     * Must equal the key AppReviewManager stores under, or the tests would set and read an
     * unrelated value.
     */
    private static final String KEY_LAST_REVIEW_REQUEST_TIME = "last-review-request-time";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * The cast requires the test application to be App; the same storage is the one the launched
     * activity reads.
     */
    private final KeyValueStorage storage = ((App) RuntimeEnvironment.getApplication()).getKeyValueStorage();

    @Before
    public void newerVersionExists() {
        AppUpgrade.setNewerVersion("5");
    }

    @After
    public void noNewerVersion() {
        AppUpgrade.setNewerVersion(null);
    }

    /**
     * Starts the app, reports the first page finished and runs the main looper until the update
     * dialog shows, or for at most 10 s.
     */
    private static Activity startUntilUpdateDialog() throws InterruptedException {
        Activity activity = WebViewActivityTest.launch().get();
        WebViewActivityTest.loadPage(WebViewActivityTest.webView(activity), "https://webapp.example/", null);
        // Each round advances the main looper 100 ms and sleeps 50 ms of real time, so work
        // finishing on other threads, such as the review request, can post back before the next
        // round.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            WebViewActivityTest.idle(100);
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void notDueSkipsTheReviewAndChecksForUpdates() throws Exception {
        // Twenty-nine days ago is inside the 30-day interval, so the review is not due and the
        // stored time must stay as it was.
        long askedBefore = System.currentTimeMillis() - 29 * DAY;
        storage.putLong(KEY_LAST_REVIEW_REQUEST_TIME, askedBefore);

        startUntilUpdateDialog();

        assertEquals(askedBefore, storage.getLong(KEY_LAST_REVIEW_REQUEST_TIME));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dueAsksForTheReviewAndChecksForUpdatesAfterItFails() throws Exception {
        // Thirty-one days ago is past the interval, so the review is requested; the request is
        // expected to fail here, and the update check must still follow.
        storage.putLong(KEY_LAST_REVIEW_REQUEST_TIME, System.currentTimeMillis() - 31 * DAY);
        long start = System.currentTimeMillis();

        startUntilUpdateDialog();

        // The new time is stamped when the request is made, so it is no earlier than start, which
        // was read before launch.
        assertTrue(storage.getLong(KEY_LAST_REVIEW_REQUEST_TIME) >= start);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateDialogShowsTheAppTextsAndOpensTheStorePage() throws Exception {
        Activity activity = startUntilUpdateDialog();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.app_update_title), title.getText().toString());
        assertEquals(activity.getString(R.string.app_update_later_btn_title),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button is expected to open the store page for this app's id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks already queued, letting the start caused by the click take place.
        WebViewActivityTest.idle(0);

        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

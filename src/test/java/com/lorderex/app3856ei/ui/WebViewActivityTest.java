/*
 * Tests the main screen through what it does. The checks cover the intents it starts, the URLs and
 * history recorded by the WebView shadow, the splash and WebView visibility over simulated time,
 * and the dialogs it shows. The helpers launch, webView, loadPage and idle are shared with the
 * other UI tests. Page loads are played by calling the activity's WebViewClient directly in a real
 * load's order. Failed WebView creation is played by a shadow whose constructor throws a message
 * set by each test.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.web.LordeRexWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String START_PAGE = "https://webapp.example/";

    /**
     * Starts the manifest's launcher intent, as Android does.
     */
    static ActivityController<WebViewActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher is this activity, so a changed manifest fails here
        // rather than in a later assert.
        assertEquals(WebViewActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(WebViewActivity.class, launcher).setup();
    }

    static LordeRexWebView webView(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.web_view_container);
        // The activity must put the WebView at index 0 of the container; any other view there
        // makes the cast throw.
        return (LordeRexWebView) container.getChildAt(0);
    }

    /**
     * Plays the page's part: the page enters the history, starts, fails with the error unless it
     * is null, and finishes.
     */
    static void loadPage(WebView webView, String url, String error) {
        // Pushing the URL into the shadow's history is what lets canGoBack, goBack and
        // getOriginalUrl reflect the page, since the client callbacks below are only called
        // directly.
        shadowOf(webView).pushEntryToHistory(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        if (error != null) {
            // The four-argument form is the one LordeRexWebView overrides to record the error; the
            // code is fixed to a host lookup failure.
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, error, url);
        }
        client.onPageFinished(webView, url);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs what falls due; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void startShowsTheWebAppInTheContainer() {
        Activity activity = launch().get();

        LordeRexWebView webView = webView(activity);
        // With nothing stored from an earlier run, the first launch loads the start page.
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void nextStartLoadsTheLastPageThatLoadedWithoutError() {
        ActivityController<WebViewActivity> first = launch();
        LordeRexWebView webView = webView(first.get());
        // The trade page loads cleanly and the offline page then fails, so the failed one must not
        // replace the remembered URL.
        loadPage(webView, "https://webapp.example/trade", null);
        loadPage(webView, "https://webapp.example/offline", "net::ERR_NAME_NOT_RESOLVED");
        // The first activity is destroyed before the second launch, so the URL has to survive in
        // storage, not in the old instance.
        first.pause().stop().destroy();

        assertEquals("https://webapp.example/trade", shadowOf(webView(launch().get())).getLastLoadedUrl());
    }

    @Test
    public void splashShowsUntilOneSecondAfterTheFirstPageFinished() {
        Activity activity = launch().get();
        View gif = activity.findViewById(R.id.gif_img_view);
        LordeRexWebView webView = webView(activity);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        loadPage(webView, START_PAGE, null);
        // At 999 ms after the finish the splash is still up, and at 1000 ms it is gone, so the
        // delay counts from onPageFinished and not from launch.
        idle(999);
        assertEquals(View.VISIBLE, gif.getVisibility());
        idle(1);
        assertEquals(View.GONE, gif.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backGoesBackInTheWebHistoryThenClosesTheScreen() {
        Activity activity = launch().get();
        LordeRexWebView webView = webView(activity);
        loadPage(webView, START_PAGE, null);
        loadPage(webView, "https://webapp.example/trade", null);

        // The first back returns to the start page in the WebView history and keeps the activity;
        // the second, with no history left, falls through to the default back, which finishes it.
        activity.onBackPressed();
        assertEquals(START_PAGE, webView.getOriginalUrl());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresTheWebViewWithoutTheSplash() {
        ActivityController<WebViewActivity> controller = launch();
        loadPage(webView(controller.get()), "https://webapp.example/trade", null);

        // recreate() saves instance state, destroys the activity and creates it again, as on a
        // configuration change.
        Activity recreated = controller.recreate().get();

        LordeRexWebView webView = webView(recreated);
        // The restored WebView shows the page it was on and is visible at once, with the splash
        // gone.
        assertEquals("https://webapp.example/trade", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, recreated.findViewById(R.id.gif_img_view).getVisibility());
    }

    @Test
    public void recreationBeforeTheFirstPageLoadedLoadsItBehindTheSplash() {
        // Recreating before any page finished still shows the splash and loads the start page.
        Activity recreated = launch().recreate().get();

        assertEquals(START_PAGE, shadowOf(webView(recreated)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.gif_img_view).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettings() {
        Activity activity = launch().get();

        activity.findViewById(R.id.ibtn_settings).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void notificationPermissionIsRequestedAtStartAfterTheRationaleWhenDue() {
        Activity activity = launch().get();
        // On the first launch the notification permission is requested directly, with no
        // rationale.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once a rationale should be shown, the next launch shows the rationale dialog instead of
        // requesting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        Activity second = launch().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
        AlertDialog dialog = latestDialog();
        assertEquals(second.getString(R.string.notification_permission_title), dialogTitle(dialog));
        assertEquals(second.getString(R.string.notification_permission_button_negative),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Confirming the rationale then sends the permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * A WebView that can't be created, as on a device without a working WebView.
     */
    @Implements(WebView.class)
    public static class BrokenWebView extends ShadowWebView {
        /**
         * Static, so each test can set the message before launch without a reference to the shadow
         * instance.
         */
        static String message;

        @Implementation
        protected void __constructor__(Context context) {
            // Throwing from the constructor shadow makes every WebView construction in the test
            // fail with the configured message.
            throw new RuntimeException(message);
        }
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void firstWebViewFailureAsksToUpdateWebView() {
        BrokenWebView.message = "Failed to load WebView provider: No WebView installed";
        Activity activity = launch().get();

        AlertDialog dialog = latestDialog();
        // The first failure in a run is expected to offer a WebView update.
        assertEquals(activity.getString(R.string.update_webview_title), dialogTitle(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // The positive button opens the store page of the system WebView package and finishes the
        // activity.
        assertEquals("market://details?id=com.google.android.webview",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void laterWebViewFailuresShowTheMissingWebViewOrTheFatalErrorDialog() {
        BrokenWebView.message = "any";
        // This launch only counts as the first failure, and its dialog is not checked.
        launch();

        // A message containing the missing-provider text, even after a prefix, gets the missing
        // WebView dialog.
        BrokenWebView.message = "java.lang.RuntimeException: Failed to load WebView provider: No WebView installed";
        Activity missing = launch().get();
        AlertDialog dialog = latestDialog();
        assertEquals(missing.getString(R.string.web_view_missing_title), dialogTitle(dialog));
        // The negative button here also opens the WebView store page and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(missing.isFinishing());
        assertEquals("market://details?id=com.google.android.webview",
                shadowOf(missing).getNextStartedActivity().getDataString());

        // Any other message gets the fatal error dialog, with the message placed in its text and
        // no negative button.
        BrokenWebView.message = "Renderer crashed";
        Activity fatal = launch().get();
        dialog = latestDialog();
        assertEquals(fatal.getString(R.string.fatal_error_title), dialogTitle(dialog));
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(fatal.getString(R.string.fatal_error_message, "Renderer crashed"), message.getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}

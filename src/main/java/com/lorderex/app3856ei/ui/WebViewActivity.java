/*
 * Brings up the main screen. The system splash gives way at once to a gif, and a LordeRexWebView
 * is built hidden and loads either its saved state or the last URL. The first finished load hides
 * the gif after a delay. After the splash, each resume schedules an app review check followed by
 * an update check. A failure while creating the WebView becomes one of three dialogs chosen in
 * handleException; on Android 13 and later the screen also asks for the notification permission.
 */
package com.lorderex.app3856ei.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.webkit.WebViewCompat;

import com.bumptech.glide.Glide;
import com.lorderex.app3856ei.BuildConfig;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.AbsActivity;
import com.lorderex.app3856ei.common.Logger;
import com.lorderex.app3856ei.common.web.LordeRexWebView;

/**
 * Hosts LordeRexWebView behind a splash gif, reopens the last successfully loaded URL, and
 * turns WebView creation failures into dialogs.
 */
public class WebViewActivity extends AbsActivity {

    private static final String KEY_WEB_VIEW_STATE = "web_view_state";
    private static final String KEY_ASKED_TO_UPDATE_WEB_VIEW = "asked_to_update_web_view";
    private static final String WEB_VIEW_PACKAGE_NAME = "com.google.android.webview";
    private static final String TAG = "WebViewActivity";

    private static final int WEB_VIEW_LATEST_VERSION_CODE = 548106534;
    /**
     * Matched as a substring of the exception message to tell a missing WebView apart from other
     * setup failures.
     */
    private static final String NO_WEB_VIEW_CRASH = "Failed to load WebView provider: No WebView installed";
    /**
     * Milliseconds between the first finished load and hiding the gif; the review/update check
     * then waits another APP_REVIEW_AND_UPDATES_DELAY ms.
     */
    private static final int SPLASH_DELAY = 1000;
    private static final int APP_REVIEW_AND_UPDATES_DELAY = 1000;
    private ImageView gifImageView;
    private SplashScreen splashScreen;
    private LordeRexWebView webView;

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires; the result is only logged.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Logger.d(TAG, "Granted");
                } else {
                    Logger.d(TAG, "not granted");
                }
            });

    /**
     * Ends the splash: swaps the gif for the WebView, then schedules the review/update check,
     * which now goes ahead because isSplash was cleared before this was posted.
     */
    private final Runnable splashRunnable = () -> {

        if (gifImageView != null) {
            gifImageView.setVisibility(View.GONE);
        }

        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }

        handleAppReviewAndAppUpdate();
    };

    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper after a delay, so it rechecks that the activity is still alive. The
     * update check is chained into the review callback and runs only after the review step reports
     * back.
     */
    private final Runnable appReviewAndUpdatesRunnable = () -> {
        if (app == null || !isRunningOk()) {
            return;
        }
        Logger.d(TAG, "appReviewAndUpdatesRunnable: checkCanShowAppReviewDialog");
        app.getAppReviewManager().checkCanShowAppReviewDialog(this, () -> {
            if (isRunningOk()) {
                app.getAppUpgradeManager().checkForUpdates(this);
            } else {
                remoteLog("appReviewAndUpdatesRunnable: activity is finishing or is destroyed while trying to check for updates");
            }
        });
    };

    private final Handler appReviewAndUpdatesHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays true until the WebView's first load finishes; while true, handleAppReviewAndAppUpdate
     * does nothing, so resumes during the splash schedule no checks.
     */
    private boolean isSplash = true;

    @Override
    protected void beforeSuper() {
        super.beforeSuper();
        // installSplashScreen has to run before the activity's content is set up, so it happens
        // here rather than in setupView.
        splashScreen = SplashScreen.installSplashScreen(this);
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        remoteLog("setupView: start");

        // Returning false lets the system splash go at the first frame; from then on the gif in
        // the layout plays the splash role.
        splashScreen.setKeepOnScreenCondition(() -> false);

        setContentView(R.layout.activity_web_view);

        gifImageView = findViewById(R.id.gif_img_view);

        // The gif starts before the WebView is built, so it is still visible when WebView creation
        // fails and a dialog appears.
        showGif();

        View settingsButton = findViewById(R.id.ibtn_settings);
        settingsButton.setOnClickListener((v) -> {
            SettingsActivity.start(this);
        });

        // WebView can crash if it not installed
        try {
            webView = new LordeRexWebView(this);
            // INVISIBLE keeps the WebView laid out and loading behind the gif until splashRunnable
            // makes it visible.
            webView.setVisibility(View.INVISIBLE);
            webView.setLoadingListener((url, isLoading, error) -> {
                // Only finished loads count: the first one starts the splash timer once, and each
                // load that ended without an error becomes the URL reopened on the next cold
                // start.
                if (!isLoading) {
                    if (isSplash) {
                        isSplash = false;
                        remoteLog("splash dismissed");
                        splashHandler.postDelayed(splashRunnable, SPLASH_DELAY);
                    }

                    if (error == null) {
                        saveLastUrl(url);
                    }
                }
            });

            ViewGroup viewGroup = findViewById(R.id.web_view_container);
            remoteLog("setupView: adding WebView to the container");
            viewGroup.addView(webView, 0);

            // Runs only after the WebView exists; a failure anywhere above skips it, the
            // permission check and page loading.
            restoreState(savedInstanceState);

            checkHasNotificationPermission();
        } catch (Exception e) {
            // Any exception from the block, including WebView provider failures, ends in one of
            // the dialogs chosen by handleException.
            handleException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume re-schedules the review/update check; it is ignored while the splash is
        // still up.
        handleAppReviewAndAppUpdate();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Bundle webViewState = new Bundle();

        // The key is written only when the WebView saved some history. Otherwise (no WebView, or
        // no page yet) restoreState takes loadInitialPage after recreation.
        if (webView != null) {
            webView.saveState(webViewState);
        }

        if (!webViewState.isEmpty()) {
            outState.putBundle(KEY_WEB_VIEW_STATE, webViewState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The WebView gets the back press first; the default back handling runs only when there is
        // no WebView or it did not consume the press.
        boolean isHandledHere = webView != null && webView.onBackPressed();
        if (!isHandledHere) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending splashRunnable so it cannot touch views after destruction; the
        // review/update runnable guards itself with isRunningOk.
        splashHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A saved bundle with WebView state restores history and shows the WebView at once, skipping
     * the gif; a fresh start or a bundle without that key loads the initial page.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(KEY_WEB_VIEW_STATE)) {
                remoteLog("restoreState: state exists");
                gifImageView.setVisibility(View.GONE);
                webView.restoreState(
                        bundle.getBundle(KEY_WEB_VIEW_STATE)
                );
                webView.setVisibility(View.VISIBLE);
            } else {
                loadInitialPage();
            }
        } else {
            loadInitialPage();
        }
    }

    private void loadInitialPage() {
        if (app == null) {
            Logger.d(TAG, "app is null");
            return;
        }

        // A null or empty saved URL, as on first launch, falls back to the fixed default address.
        String lastUrl = app.getLastUrlRepository().getLastUrl();

        if (TextUtils.isEmpty(lastUrl)) {
            lastUrl = "https://webapp.example/";
        }

        webView.loadUrl(lastUrl);
    }

    private void checkHasNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13. When it is already
        // granted nothing happens, and when a rationale is due the explanation dialog comes first.
        // Otherwise, including the very first time, the system prompt is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                askNotificationPermission(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                requestPermission(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void askNotificationPermission(String manifestPermission) {
        // The dialog is cancelable, and only its positive button launches the system request.
        showMessageDialog(
                R.string.notification_permission_title,
                R.string.notification_permission_message,
                R.string.notification_permission_button_positive,
                R.string.notification_permission_button_negative,
                true,
                (dialog, which) -> requestPermission(manifestPermission),
                null
        );
    }

    private void requestPermission(String manifestPermission) {
        requestPermissionLauncher.launch(manifestPermission);
    }

    private void saveLastUrl(String url) {
        if (app == null) {
            return;
        }

        app.getLastUrlRepository().saveLastUrl(url);
    }

    private void handleAppReviewAndAppUpdate() {
        if (isSplash) {
            return;
        }

        Logger.d(TAG, "handleAppReviewAndAppUpdate: start");

        // Clearing before posting means repeated calls collapse into a single run
        // APP_REVIEW_AND_UPDATES_DELAY ms after the latest one.
        stopAppReviewAndUpdatesHandler();

        appReviewAndUpdatesHandler.postDelayed(appReviewAndUpdatesRunnable, APP_REVIEW_AND_UPDATES_DELAY);
    }

    private void stopAppReviewAndUpdatesHandler() {
        appReviewAndUpdatesHandler.removeCallbacksAndMessages(null);
        appReviewAndUpdatesHandler.removeCallbacks(appReviewAndUpdatesRunnable);
        Logger.d(TAG, "stopAppReviewAndUpdatesHandler: removed callbacks!");
    }

    /**
     * Handle WebView crashes and other unknown exceptions
     *
     * @param e unknown exception thrown by WebView
     */
    private void handleException(Exception e) {
        // Picks one dialog: the first failure for a given app version code asks to update WebView.
        // After that, a message containing NO_WEB_VIEW_CRASH gives the missing-WebView dialog, and
        // anything else gives the fatal dialog. A null message becomes, for example, "Crash
        // IllegalStateException". The exception is reported remotely in every case.
        String errorMessage;

        if (e.getMessage() != null) {
            errorMessage = e.getMessage();
        } else {
            errorMessage = "Crash " + e.getClass().getSimpleName();
        }

        if (shouldAskToUpdateWebView()) {
            askToUpdateWebView();
        } else if (errorMessage.contains(NO_WEB_VIEW_CRASH)) {
            showWebViewIsMissingOrUpdatingMessage();
        } else {
            showFatalErrorMessage(errorMessage);
        }

        remoteException(e);
    }

    /**
     * Ask to update WebView on a first crash
     */
    private boolean shouldAskToUpdateWebView() {
        // Without App there is no storage, so the update prompt is never chosen and
        // handleException falls through to the other dialogs.
        if (app == null) {
            return false;
        }

        // The flag is written before the dialog shows, so the prompt appears once per version
        // code: an update to a new version code asks again.
        boolean askedToUpdateWebView = app.getKeyValueStorage().getBoolean(KEY_ASKED_TO_UPDATE_WEB_VIEW + "_" + BuildConfig.VERSION_CODE);

        // With version code 12 the stored key is asked_to_update_web_view_12; once it is true,
        // this returns false for that version.
        if (!askedToUpdateWebView) {
            remoteLog("asking to update WebView");
            recordWebViewVersion();
            app.getKeyValueStorage().putBoolean(KEY_ASKED_TO_UPDATE_WEB_VIEW + "_" + BuildConfig.VERSION_CODE, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only logs the installed WebView's version code. It tries the current provider from
     * WebViewCompat first, then looks up the fixed package name. getPackageInfo throws when that
     * package is absent, and the catch reports the exception remotely.
     */
    private void recordWebViewVersion() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return;
        }
        try {
            PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(this);
            if (packageInfo == null) {
                packageInfo = packageManager.getPackageInfo(WEB_VIEW_PACKAGE_NAME, 0);
            }
            if (packageInfo != null) {
                remoteLog("getWebViewVersion " + packageInfo.versionCode + " LATEST " + WEB_VIEW_LATEST_VERSION_CODE);
            } else {
                remoteLog("getWebViewVersion: web view package info not found");
            }
        } catch (Exception ex) {
            remoteException(ex);
        }
    }

    /**
     * Show dialog with a message to update WebView
     */
    private void askToUpdateWebView() {
        remoteLog("askToUpdateWebView");

        // Not cancelable and without a negative button, so the only way out is the store page,
        // after which the activity finishes.
        showMessageDialog(
                R.string.update_webview_title,
                R.string.update_webview_message,
                R.string.update_webview_button,
                null,
                false,
                (dialog, which) -> {
                    openWebViewUpdate();
                    finish();
                },
                null
        );
    }

    /**
     * Show a fatal error message for non-WebView issue
     *
     * @param errorMessage to display on a crash
     */
    private void showFatalErrorMessage(String errorMessage) {
        remoteLog("showFatalErrorMessage");
        showMessageDialog(
                getString(R.string.fatal_error_title),
                getString(R.string.fatal_error_message, errorMessage),
                getString(R.string.fatal_error_button_positive),
                "",
                false,
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                },
                null
        );
    }

    /**
     * Show a dialog if the device does not have a WebView installed, or it is in a progress to be updated
     */
    private void showWebViewIsMissingOrUpdatingMessage() {
        remoteLog("showWebViewIsMissingOrUpdatingMessage");

        // Positive recreates the activity to retry WebView creation from setupView; negative
        // finishes and sends the user to the store page.
        showMessageDialog(
                R.string.web_view_missing_title,
                R.string.web_view_missing_message,
                R.string.web_view_missing_positive,
                R.string.web_view_missing_negative,
                false,
                (dialog, which) -> recreate(),
                (dialog, which) -> {
                    finish();
                    openWebViewUpdate();
                }
        );
    }

    /**
     * Try go to the market to update WebView.
     * If market app is not installed - open the link to the Play Store
     */
    private void openWebViewUpdate() {
        try {
            remoteLog("openWebViewUpdate: opening market to update WebView");
            // Tries the market scheme first; if no app handles it, the same package page is opened
            // as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEB_VIEW_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            remoteException(anfe);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + WEB_VIEW_PACKAGE_NAME)));
        }
    }

    /**
     * Show splash gif
     */
    private void showGif() {
        remoteLog("showGif");
        Glide.with(gifImageView).load(R.drawable.splash).into(gifImageView);
    }

    /**
     * True while the activity is neither finishing nor destroyed; the delayed review/update code
     * checks it before and after the review step.
     */
    private boolean isRunningOk() {
        return !isFinishing() && !isDestroyed();
    }
}

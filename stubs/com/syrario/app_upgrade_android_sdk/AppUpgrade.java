package com.syrario.app_upgrade_android_sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the app-upgrade SDK, whose version service can't be had: it answers that no newer
 * version exists unless a test has set one, and then shows the update dialog.
 */
public class AppUpgrade {

    private static volatile String newerVersion;

    /**
     * The version that the version service reports as newer; null, the default, for none.
     */
    public static void setNewerVersion(String version) {
        newerVersion = version;
    }

    public static void checkForUpdates(Activity activity, String appId, String appName, String appVersion,
                                       String title, String updateButtonTitle, String laterButtonTitle) {
        String version = newerVersion;
        if (version == null || version.equals(appVersion)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(appName + " " + version)
                .setPositiveButton(updateButtonTitle, (dialog, which) -> openStorePage(activity, appId))
                .setNegativeButton(laterButtonTitle, null)
                .show();
    }

    private static void openStorePage(Activity activity, String appId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }
}

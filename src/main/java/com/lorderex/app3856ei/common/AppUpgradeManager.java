package com.lorderex.app3856ei.common;

import android.app.Activity;

import com.lorderex.app3856ei.BuildConfig;
import com.lorderex.app3856ei.R;
import com.syrario.app_upgrade_android_sdk.AppUpgrade;

/**
 * Asks the app-upgrade SDK whether this version must be upgraded; the SDK shows the dialog.
 */
public class AppUpgradeManager {

    /**
     * The texts come from the activity's resources. The SDK takes them in this order: package id,
     * app name, version name, dialog title, upgrade button, later button.
     */
    public void checkForUpdates(Activity activity) {
        AppUpgrade.checkForUpdates(
                activity,
                BuildConfig.APPLICATION_ID,
                activity.getString(R.string.app_name),
                BuildConfig.VERSION_NAME,
                activity.getString(R.string.app_update_title),
                activity.getString(R.string.app_update_btn_title),
                activity.getString(R.string.app_update_later_btn_title)
        );
    }
}

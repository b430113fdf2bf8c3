/*
 * Gives the app's activities a fixed onCreate order: an optional hook before the framework's
 * onCreate, then the App lookup, then the subclass's setupView, so setupView can already use app.
 * The logging helpers depend on that lookup, and when the Application is not App they do nothing
 * while the dialogs still work. The resource-id form of showMessageDialog resolves its strings and
 * hands them to the text form, which builds and shows an AlertDialog.
 */
package com.lorderex.app3856ei.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorderex.app3856ei.App;

/**
 * Base of the app's screens: builds the view in setupView once App is at hand, and offers remote
 * logging and message dialogs.
 */
public abstract class AbsActivity extends AppCompatActivity {

    /**
     * Null when the Application is not App.
     */
    @Nullable
    protected App app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called first, so whatever a subclass override sets is in place before the framework's
        // onCreate runs, and well before setupView.
        beforeSuper();
        super.onCreate(savedInstanceState);
        // The instanceof check keeps the cast from throwing under any other Application class; app
        // then stays null.
        if (getApplication() instanceof App) {
            app = (App) getApplication();
        }
        // setupView runs last, so an override can rely on the framework's onCreate having run and
        // on app being set or null.
        setupView(savedInstanceState);
    }

    /**
     * Runs before super.onCreate.
     */
    protected void beforeSuper() {
    }

    /**
     * Called once per onCreate, after app is set; savedInstanceState is null on a fresh start and
     * non-null when the activity is recreated.
     */
    protected abstract void setupView(@Nullable Bundle savedInstanceState);

    protected void remoteLog(String message) {
        // Both logging helpers check app, so callers need no null check of their own.
        if (app != null) {
            app.getRemoteLogger().log(message);
        }
    }

    protected void remoteException(Exception exception) {
        if (app != null) {
            app.getRemoteLogger().logException(exception);
        }
    }

    /**
     * A null negative id means no negative button.
     */
    protected void showMessageDialog(@StringRes int titleId, @StringRes int messageId, @StringRes int positiveId,
                                     @Nullable @StringRes Integer negativeId, boolean cancelable,
                                     @Nullable DialogInterface.OnClickListener positiveListener,
                                     @Nullable DialogInterface.OnClickListener negativeListener) {
        // A null negativeId becomes the empty string, which the text form reads as no negative
        // button.
        showMessageDialog(getString(titleId), getString(messageId), getString(positiveId),
                negativeId == null ? "" : getString(negativeId), cancelable, positiveListener, negativeListener);
    }

    /**
     * An empty negative text means no negative button.
     */
    protected void showMessageDialog(String title, String message, String positive, String negative, boolean cancelable,
                                     @Nullable DialogInterface.OnClickListener positiveListener,
                                     @Nullable DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves only the positive
        // button.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        // The dialog is shown at once and not returned, so callers have no handle to dismiss it
        // later.
        builder.show();
    }
}

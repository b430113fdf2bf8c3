/*
 * Tests the settings screen reached the way a user reaches it: by launching the main activity,
 * clicking its settings button and starting the intent that click produced. The copy helper clicks
 * the token field's end icon, checks the clipboard label and the toast, and returns the first clip
 * item for the caller to compare.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorderex.app3856ei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Opens settings with the main screen's settings button.
     */
    private static Activity openSettings() {
        Activity main = WebViewActivityTest.launch().get();
        main.findViewById(R.id.ibtn_settings).performClick();
        // The click's recorded intent is used to build the activity, so any extras the main screen
        // adds are kept.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ClipData.Item copy(Activity settings) {
        settings.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ClipData clip = settings.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("FCM_TOKEN", clip.getDescription().getLabel().toString());
        assertEquals("Copied to clipboard!", ShadowToast.getTextOfLatestToast());
        return clip.getItemAt(0);
    }

    @Test
    public void showsThePushTokenAndCopiesTheField() {
        Activity settings = openSettings();
        TextView token = settings.findViewById(R.id.ted_fcm_token);

        // getResult throws unless the token task has already completed, so the test depends on it
        // being complete when settings is shown.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token.getText().toString());
        assertEquals(token.getText().toString(), copy(settings).getText().toString());

        // Clearing the field checks that copy takes the field's current text rather than the token
        // it was filled with.
        token.setText("");
        assertEquals("", copy(settings).getText().toString());
    }

    @Test
    public void toolbarBackIconClosesTheScreen() {
        Activity settings = openSettings();
        MaterialToolbar toolbar = settings.findViewById(R.id.toolbar);
        // The navigation button is found as an ImageButton child of the toolbar rather than by id;
        // any other ImageButton there would be clicked as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }
}

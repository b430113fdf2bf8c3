/*
 * Shows the device's FCM registration token in a text field and lets the user copy it. The token
 * arrives asynchronously from FcmTokenProvider after the layout is set up. The field's end icon
 * copies whatever text the field holds at that moment to the clipboard.
 */
package com.lorderex.app3856ei.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.AbsActivity;
import com.lorderex.app3856ei.fcm.FcmTokenProvider;

public class SettingsActivity extends AbsActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        TextInputLayout textInputLayout = findViewById(R.id.til_fcm_token);
        TextInputEditText textInputEditText = findViewById(R.id.ted_fcm_token);

        toolbar.setNavigationOnClickListener((view) -> finish());


        // Reads the field at tap time, so tapping before the token arrives copies an empty string
        // and still shows the toast.
        textInputLayout.setEndIconOnClickListener((view) -> {
            Editable editable = textInputEditText.getText();
            if (editable != null) {
                copyToClip(editable.toString());
                Toast.makeText(
                        this,
                        "Copied to clipboard!",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });

        FcmTokenProvider.getFcmToken((token) -> {
            // The token can arrive after the screen is closed, so it is written only while the
            // activity is alive.
            if (!isDestroyed()) {
                textInputEditText.setText(token);
            }
        });
    }

    private void copyToClip(String token) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // FCM_TOKEN is only the clip's label; the token itself is the plain-text content.
        ClipData clip = ClipData.newPlainText("FCM_TOKEN", token);
        clipboard.setPrimaryClip(clip);
    }
}

/*
 * Shows one dialog with no layout of its own; each button sets one of the two result codes and
 * finishes the activity.
 */
package com.norvaza.printerservice;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to turn Bluetooth on. Answers ConnectDeviceActivity with result code 32 for yes
 * and 33 for no.
 */
public class OpenBleActivity extends AppCompatActivity {

    public static final int RESULT_OPEN = 32;
    public static final int RESULT_CLOSE = 33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and taps outside do not dismiss it without an answer.
        new AlertDialog.Builder(this)
                .setMessage("Bluetooth is off. Turn it on?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Dismissed before finish so the dialog window is not left open after the
                    // activity goes.
                    dialog.dismiss();
                    setResult(RESULT_OPEN);
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    setResult(RESULT_CLOSE);
                    finish();
                })
                .show();
    }
}

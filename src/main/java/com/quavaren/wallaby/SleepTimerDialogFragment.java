/*
 * Shows a single-choice dialog of sleep timer settings with the active one checked, and hands the
 * tapped position to SleepTimer as the new setting.
 */
package com.quavaren.wallaby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.quavaren.wallaby.feature.SleepTimer;

/**
 * Lets the listener turn the sleep timer off or set it to 15, 30, 60, 90 or 120 minutes.
 */
public class SleepTimerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reading the seconds left turns an expired timer off first.
        int setting = SleepTimer.getSecondsRemaining(getActivity(), preferences) > 0
                ? SleepTimer.getSetting(preferences) : SleepTimer.SETTING_OFF;
        // The list position is used as the setting value both ways, as the checked item here and
        // as the setting on a tap, so the array's order must follow SleepTimer's setting numbers.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sleep_timer_title)
                .setSingleChoiceItems(R.array.sleep_timer_settings, setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SleepTimer.setSleepTimer(getActivity(), preferences, which);
                        // The builder adds no buttons, so the dialog is dismissed here and closes
                        // on the first choice.
                        dismiss();
                    }
                })
                .create();
    }
}

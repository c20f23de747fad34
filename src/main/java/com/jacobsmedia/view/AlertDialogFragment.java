/*
 * Builds an OK-only dialog from a title and message string, or from a message string resource.
 * Either form is stored in the fragment arguments, so it survives re-creation, and onCreateDialog
 * reads it back from there.
 */
package com.jacobsmedia.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with an optional title, a message and an OK button.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_ID = "message_id";

    public static AlertDialogFragment newInstance(String title, String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return create(args, cancelable);
    }

    public static AlertDialogFragment newInstance(@StringRes int message, boolean cancelable) {
        Bundle args = new Bundle();
        // The title key is never set here, so onCreateDialog passes a null title.
        args.putInt(ARG_MESSAGE_ID, message);
        return create(args, cancelable);
    }

    private static AlertDialogFragment create(Bundle args, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        // Controls whether back or an outside touch dismisses the dialog.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // An absent ARG_MESSAGE_ID reads as 0, which selects the string message; a resource id of
        // 0 would also fall back to it.
        int messageId = args.getInt(ARG_MESSAGE_ID);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(messageId != 0 ? getString(messageId) : args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

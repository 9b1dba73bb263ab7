/*
 * Alert dialog fragment whose OK button finishes the hosting activity, so closing the error also
 * leaves that screen.
 */
package com.priberio.decode.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 显示错误信息，确定后关闭所在的页面
 */
public class ErrorDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes into the arguments bundle rather than a field, so it survives when the
     * framework recreates the fragment.
     */
    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured before the dialog is built, so the click lambda finishes this same activity.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .create();
    }
}

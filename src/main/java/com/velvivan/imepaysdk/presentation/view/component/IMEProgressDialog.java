/*
 * Shows a modal dialog that cannot be cancelled, with an indeterminate spinner and one line of
 * text, built from an inflated layout inside an AlertDialog. Callers set the text with setMessage
 * before the dialog is created. onDestroyView clears the text, so a reused instance shows empty
 * text unless setMessage is called again.
 */
package com.velvivan.imepaysdk.presentation.view.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvivan.imepaysdk.R;

public class IMEProgressDialog extends DialogFragment {

    private ProgressBar progressBar;
    TextView progressBarTxt;
    private String message = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_imeprogressbar, null);

        progressBarTxt = dialog.findViewById(R.id.imeProgressDialogTextView);
        progressBar = dialog.findViewById(R.id.imePayProgressDialog);
        // Copies the message that setMessage stored beforehand; a later change reaches the view
        // only through onViewCreated.
        progressBarTxt.setText(message);

        setProgressBarRed();
        builder.setView(dialog);
        // With cancelable set to false, back presses and outside touches do not dismiss the
        // dialog, so code must dismiss it.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Tints the spinner with the primary color using SRC_IN, which keeps the drawable's shape but
     * replaces its colors. The branch picks the getColor overload available on the running API
     * level; the two-argument one needs M or later.
     */
    private void setProgressBarRed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)

        {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary), PorterDuff.Mode.SRC_IN);

        } else {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary, null), PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBarTxt.setText(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.message = "";
    }
}

package com.obnelia.yuerdashi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * Small modal loading dialog: a spinner with an optional message under it.
 */
public class AppProgressDialog extends Dialog {

    private TextView mTvMessage;

    public AppProgressDialog(Context context) {
        super(context, R.style.AppProgressDialog);
        setContentView(R.layout.dialog_app_progress);
        mTvMessage = (TextView) findViewById(R.id.tv_progress_message);
        // Tapping outside never dismisses; the back key still cancels unless setCancelable(false)
        // is called.
        setCanceledOnTouchOutside(false);
        // Starts with the text line hidden, since an empty message sets it to GONE.
        setMessage(null);
    }

    /**
     * Shows the text under the spinner; an empty message hides the text line.
     */
    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
        mTvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds, shows and returns a dialog in one call.
     */
    public static AppProgressDialog show(Context context, CharSequence message, boolean cancelable,
                                         DialogInterface.OnCancelListener cancelListener) {
        AppProgressDialog dialog = new AppProgressDialog(context);
        dialog.setMessage(message);
        // With cancelable false the back key no longer closes the dialog either.
        dialog.setCancelable(cancelable);
        // The listener runs only when the dialog is cancelled, not when dismiss() is called.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}

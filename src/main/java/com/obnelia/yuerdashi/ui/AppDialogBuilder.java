/*
 * Static helpers that build and immediately show AlertDialogs themed with R.style.AppDialog,
 * keeping no state between calls. The prompt and confirm overloads all forward to showDialog,
 * passing null for a missing title or negative button and true for cancelable unless told
 * otherwise. showConfirmDialog2 and showInputDialog inflate their own content layout instead of
 * using setMessage. showUpdateDialog shows a layout-only dialog through showeCustomDialog and then
 * wires its update button by hand.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

public class AppDialogBuilder {

    /**
     * Passes null as the negative button text, so AlertDialog leaves that button out and only the
     * positive button appears; back or an outside tap can still close it.
     */
    public static void showPromptDialog(Context context, CharSequence message, CharSequence positiveButton, DialogInterface.OnClickListener positiveButtonListener) {
        showDialog(context, null, message, null, positiveButton,
                null, positiveButtonListener, true);
    }

    public static void showPromptDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveButton, DialogInterface.OnClickListener positiveButtonListener) {
        showDialog(context, title, message, null, positiveButton,
                null, positiveButtonListener, true);
    }

    /**
     * Two-button confirm with no title; the dialog is cancelable, so it can close without either
     * listener being called.
     */
    public static void showConfirmDialog(Context context, CharSequence message, CharSequence negativeButton, CharSequence positiveButton, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener) {
        showDialog(context, null, message, negativeButton, positiveButton,
                negativeButtonListener, positiveButtonListener, true);
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence negativeButton, CharSequence positiveButton, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener) {
        showDialog(context, title, message, negativeButton, positiveButton,
                negativeButtonListener, positiveButtonListener, true);
    }

    /**
     * The message goes into the inflated app_dialog_content_panel instead of setMessage, so that
     * layout decides how the text looks.
     */
    public static void showConfirmDialog2(Context context, CharSequence title, CharSequence message, CharSequence negativeButton, CharSequence positiveButton, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener) {
        View contentPanelView = LayoutInflater.from(context).inflate(R.layout.app_dialog_content_panel, null);
        TextView msgView = (TextView) contentPanelView.findViewById(R.id.message);
        msgView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialog);
        builder.setTitle(title)
                .setView(contentPanelView)
                .setNegativeButton(negativeButton, negativeButtonListener)
                .setPositiveButton(positiveButton, positiveButtonListener)
                .setCancelable(true)
                .show();
    }

    /**
     * Returns the EditText so the caller can read what was typed, usually inside
     * positiveButtonListener; there is no negative button. The field starts out holding the same
     * tip text as the label above it.
     */
    public static EditText showInputDialog(Context context, CharSequence title, CharSequence tip, CharSequence positiveButton, DialogInterface.OnClickListener positiveButtonListener) {
        View contentPanelView = LayoutInflater.from(context).inflate(R.layout.app_dialog_input, null);
        TextView tipView = (TextView)contentPanelView.findViewById(R.id.message);
        tipView.setText(tip);
        EditText input=(EditText)contentPanelView.findViewById(R.id.et_input);
        input.setText(tip);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialog);
        builder.setTitle(title)
                .setView(contentPanelView)
                .setPositiveButton(positiveButton, positiveButtonListener)
                .setCancelable(true)
                .show();
        // The returned view is already attached, because show() ran on the line before.
        return input;
    }

    /**
     * Same as the titled confirm overload, but the caller chooses cancelable; false blocks both
     * the back key and outside taps.
     */
    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence negativeButton, CharSequence positiveButton, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
        showDialog(context, title, message, negativeButton, positiveButton,
                negativeButtonListener, positiveButtonListener, cancelable);
    }

    /**
     * Shared builder for the overloads above; a null title or null button text leaves that part
     * out of the dialog.
     */
    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence negativeButton, CharSequence positiveButton, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialog);
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, negativeButtonListener)
                .setPositiveButton(positiveButton, positiveButtonListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * itemsId names an array resource; the listener gets the tapped position as its which
     * argument, and tapping an item also closes the dialog.
     */
    public static void showItemsDialog(Context context, CharSequence title, int itemsId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialog);
        builder.setTitle(title)
                .setItems(itemsId, listener)
                .show();
    }

    /**
     * Same as the resource overload, but with an in-memory array; an item's position in items is
     * the which value passed to the listener.
     */
    public static void showItemsDialog(Context context, CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialog);
        builder.setTitle(title)
                .setItems(items, listener)
                .show();
    }

    public static void showUpdateDialog(Context context, final DialogInterface.OnClickListener listener) {
        final AlertDialog dialog = showeCustomDialog(context, R.layout.app_update_dialog);
        // findViewById on the dialog only works after show(), which showeCustomDialog has already
        // called, since the content view is created during show.
        View view = dialog.findViewById(R.id.btn_update);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives the dialog itself and a fixed which value of 0.
                    listener.onClick(dialog, 0);
                }
                // Dismisses only if the listener has not already closed the dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds without showing; the caller must call show(), and the dialog keeps the default
     * cancelable behaviour.
     */
    public static AlertDialog createCustomDialog(Context context, View view) {
        return new AlertDialog.Builder(context, R.style.AppDialog)
                .setView(view)
                .create();
    }

    /**
     * The resource layout is inflated when the dialog shows, so the returned dialog's views can be
     * looked up right away.
     */
    public static AlertDialog showeCustomDialog(Context context, int resId) {
        return new AlertDialog.Builder(context, R.style.AppDialog)
                .setView(resId)
                .show();
    }
}

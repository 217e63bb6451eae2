/*
 * Builds and shows the app's dialogs. Each public method gets a NiftyDialogBuilder from newDialog,
 * which sets the dialog_untran style, ignores touches outside and adds a Fall effect of 300 ms.
 * The method then fills the title, message, buttons or a list through the builder and calls show.
 * Results return through the listener interfaces at the end; every callback receives the dialog,
 * and any of these result listeners may be null. A prompt tells its listener once, whatever closes
 * it; the confirm, comment and choice dialogs report only button and item taps.
 */
package com.obnelia.yuerdashi.ui.niftyDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.niftyDialog.effects.Fall;

/**
 * The app's standard dialogs on {@link NiftyDialogBuilder}; every button closes its dialog before
 * the listener is called.
 */
public class NiftyDialogUtil {

    /**
     * Milliseconds given to withDuration, replacing the effect's own length.
     */
    private static final long EFFECT_DURATION = 300;

    private static NiftyDialogBuilder newDialog(Context context) {
        // False: touches outside do not close the dialog; the menu, list and QR dialogs turn this
        // back on.
        NiftyDialogBuilder dialog = new NiftyDialogBuilder(context, R.style.dialog_untran, false);
        dialog.withEffect(new Fall()).withDuration(EFFECT_DURATION);
        return dialog;
    }

    /**
     * A message with one button. The listener (may be null) hears when the dialog closes, by its
     * button or by the back key.
     */
    public static void showPromptNiftyDialog(Context context, CharSequence message, CharSequence button,
                                             OnPromptDismissListener listener) {
        // A null title makes withTitle hide the title line.
        showPromptNiftyDialog(context, null, message, button, listener);
    }

    /** As above with a title line; a null title shows none. */
    public static void showPromptNiftyDialog(Context context, CharSequence title, CharSequence message,
                                             CharSequence button, OnPromptDismissListener listener) {
        // Horizontal centring, to which withMessageGravity adds vertical centring.
        buildPrompt(context, title, message, Gravity.CENTER_HORIZONTAL, button, listener).show();
    }

    /** As above with the message laid out by this gravity (e.g. Gravity.LEFT for long texts). */
    public static void showPromptNiftyDialog(Context context, String title, String message, int messageGravity,
                                             String button, OnPromptDismissListener listener) {
        buildPrompt(context, title, message, messageGravity, button, listener).show();
    }

    /**
     * A prompt that only its button closes: no touch outside, and key presses go to the given
     * key listener first (one that swallows BACK keeps the dialog up).
     */
    public static void showPromptNiftyDialogDismiss(Activity activity, String message, String button,
                                                    OnPromptDismissListener listener,
                                                    DialogInterface.OnKeyListener keyListener) {
        // Built like the other prompts, so its button still closes it and tells the listener once.
        NiftyDialogBuilder dialog = buildPrompt(activity, null, message, Gravity.CENTER_HORIZONTAL, button, listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    private static NiftyDialogBuilder buildPrompt(Context context, CharSequence title, CharSequence message,
                                                  int messageGravity, CharSequence button,
                                                  final OnPromptDismissListener listener) {
        final NiftyDialogBuilder dialog = newDialog(context);
        // The listener hears of the closing once: at once for the button, else when it has closed.
        final boolean[] told = new boolean[1];
        final Runnable tell = new Runnable() {
            @Override
            public void run() {
                if (!told[0]) {
                    told[0] = true;
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                }
            }
        };
        dialog.withTitle(title)
                .withMessage(message)
                .withMessageGravity(messageGravity)
                .withButton(0, button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss also leads to the OnDismissListener below; whichever call runs
                        // tell second finds the flag set and does nothing, so the listener is
                        // called exactly once.
                        dialog.dismiss();
                        tell.run();
                    }
                });
        // Covers every close that does not come from the button, such as the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                tell.run();
            }
        });
        return dialog;
    }

    /** A question with a left (usually the action) and a right button side by side. */
    public static void showConfirmNiftyDialog(Context context, String message, String leftButton,
                                              String rightButton, OnConfirmDismissListener listener) {
        // False keeps the two buttons side by side.
        buildConfirm(context, message, leftButton, rightButton, false, listener).show();
    }

    /**
     * As {@link #showConfirmNiftyDialog} for long button texts: the two buttons are stacked, the
     * left one on top.
     */
    public static void showConfirmNiftyDialogOrSo(Context context, String message, String leftButton,
                                                  String rightButton, OnConfirmDismissListener listener) {
        buildConfirm(context, message, leftButton, rightButton, true, listener).show();
    }

    private static NiftyDialogBuilder buildConfirm(Context context, String message, String leftButton,
                                                   String rightButton, boolean stacked,
                                                   final OnConfirmDismissListener listener) {
        final NiftyDialogBuilder dialog = newDialog(context);
        dialog.withMessage(message)
                .withButtonsStacked(stacked)
                .withButton(0, leftButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener is called.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onLeftBtnClick(dialog);
                        }
                    }
                })
                .withButton(1, rightButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRightBtnClick(dialog);
                        }
                    }
                });
        return dialog;
    }

    /** The comment menu: reply (left), praise (middle) and report (right). */
    public static void showCommentNiftyDialog(Activity activity, final OnCommentDismissListener listener) {
        final NiftyDialogBuilder dialog = newDialog(activity);
        // A touch outside closes this menu without calling any listener.
        dialog.isCancelableOnTouchOutside(true)
                .withButton(0, activity.getString(R.string.nifty_comment_reply), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onLeftBtnClick(dialog);
                        }
                    }
                })
                .withButton(1, activity.getString(R.string.nifty_comment_praise), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onMiddleBtnClick(dialog);
                        }
                    }
                })
                .withButton(2, activity.getString(R.string.nifty_comment_report), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRightBtnClick(dialog);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * A single-choice list with a confirm button. Tapping an item marks it (onItemClick); the
     * button hands over the marked item (onButtonClick). {@code selected} is the item marked at
     * first, -1 for none; with none marked the button only closes the dialog.
     */
    public static void showChoiceItemsNiftyDialog(Activity activity, String[] items, int selected, String button,
                                                  final OnChoiceClickListener listener) {
        final NiftyDialogBuilder dialog = newDialog(activity);
        final ListView list = newList(activity);
        // Single-choice mode makes the list keep one checked row, which the button later reads.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.nifty_dialog_choice_item, items));
        // An out-of-range value, such as -1, leaves no row checked.
        if (selected >= 0 && selected < items.length) {
            list.setItemChecked(selected, true);
        }
        // A tap checks the row and reports it, but the dialog stays open.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(dialog, position);
                }
            }
        });
        dialog.isCancelableOnTouchOutside(true)
                .setCustomView(list)
                .withButton(0, button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // INVALID_POSITION when no row is checked; here the listener is called
                        // before dismiss, unlike the other buttons.
                        int which = list.getCheckedItemPosition();
                        if (which != ListView.INVALID_POSITION && listener != null) {
                            listener.onButtonClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * A plain list of actions with a cancel button: tapping an item calls onItemClick and closes
     * the dialog; the cancel button closes it and calls onButtonClick with -1.
     */
    public static void showChoiceItemsNiftyDialog2(Activity activity, String[] items, String cancelButton,
                                                   final OnChoiceClickListener listener) {
        final NiftyDialogBuilder dialog = newDialog(activity);
        ListView list = newList(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.nifty_dialog_list_item, items));
        // A tap reports the row and then closes the dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(dialog, position);
                }
                dialog.dismiss();
            }
        });
        dialog.isCancelableOnTouchOutside(true)
                .setCustomView(list)
                .withButton(0, cancelButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            // -1 because no item was chosen.
                            listener.onButtonClick(dialog, -1);
                        }
                    }
                });
        dialog.show();
    }

    private static ListView newList(Context context) {
        ListView list = new ListView(context);
        // Divider height is one pixel per density unit, and at least 1.
        list.setDividerHeight(Math.max(1, (int) context.getResources().getDisplayMetrics().density));
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    /** Shows a QR code picture; a tap on it or outside closes the dialog. */
    public static void showQRCodeDialog(Activity activity, Bitmap bitmap) {
        final NiftyDialogBuilder dialog = newDialog(activity);
        // Inflated with no parent and not attached; setCustomView adds it to the panel.
        View view = LayoutInflater.from(activity).inflate(R.layout.nifty_dialog_qrcode, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.nifty_qrcode);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A touch outside closes the dialog as well as a tap on the image.
        dialog.isCancelableOnTouchOutside(true).setCustomView(view);
        dialog.show();
    }

    public interface OnPromptDismissListener {
        void onDismiss(NiftyDialogBuilder dialog);
    }

    public interface OnConfirmDismissListener {
        void onLeftBtnClick(NiftyDialogBuilder dialog);

        void onRightBtnClick(NiftyDialogBuilder dialog);
    }

    public interface OnCommentDismissListener {
        void onLeftBtnClick(NiftyDialogBuilder dialog);

        void onMiddleBtnClick(NiftyDialogBuilder dialog);

        void onRightBtnClick(NiftyDialogBuilder dialog);
    }

    /**
     * onItemClick gets the tapped row; onButtonClick gets the checked row, or -1 from the cancel
     * list.
     */
    public interface OnChoiceClickListener {
        void onItemClick(NiftyDialogBuilder dialog, int which);

        void onButtonClick(NiftyDialogBuilder dialog, int which);
    }
}

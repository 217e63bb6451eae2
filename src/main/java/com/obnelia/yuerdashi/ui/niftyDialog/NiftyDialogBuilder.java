/*
 * Extends Dialog to show either a content view the caller set, or the standard
 * nifty_dialog_layout, which the first with* or setCustomView call inflates with all of its parts
 * hidden; each of those calls then shows the part it fills. Each setter returns the same dialog,
 * so calls can be chained. updateButtonBar keeps the dividers and the button bar in step with
 * which buttons are visible. onStart sizes the window to a share of the screen width, and show
 * runs the entrance effect, if one is set, on the standard main view or else on the first child of
 * the content frame.
 */
package com.obnelia.yuerdashi.ui.niftyDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.niftyDialog.effects.BaseEffects;

/**
 * The app's dialog: the caller's own layout, or the standard one the with* methods fill (title,
 * message, custom view, up to three buttons), shown with an entrance effect.
 */
public class NiftyDialogBuilder extends Dialog {

    /**
     * Share of the screen width that onStart gives the window.
     */
    private static final float WIDTH_RATIO = 0.85f;

    /**
     * Non-null once the standard layout is inflated; it is both the flag ensureStandardLayout
     * checks and the view that show animates.
     */
    private View mMainView;
    private TextView mTitle;
    private View mTitleDivider;
    private View mMessagePanel;
    private TextView mMessage;
    private FrameLayout mCustomPanel;
    private LinearLayout mButtonBar;
    /**
     * Indexes 0 to 2, as used by withButton.
     */
    private Button[] mButtons;
    /**
     * Divider i sits between button i and button i + 1.
     */
    private View[] mButtonDividers;

    private BaseEffects mEffect;
    /**
     * -1 means unset, and the effect keeps its own duration; any value of 0 or more, including 0,
     * replaces that duration in show.
     */
    private long mDuration = -1;

    /**
     * @param cancelOnTouchOutside whether a touch outside the dialog closes it
     */
    public NiftyDialogBuilder(Context context, int theme, boolean cancelOnTouchOutside) {
        super(context, theme);
        // Must run before any content view is set, because Android rejects window features
        // requested after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /** Inflates the standard layout the first time a with* method needs it. */
    private void ensureStandardLayout() {
        // Only the first call inflates; later calls keep what earlier with* calls set.
        if (mMainView != null) {
            return;
        }
        // Replaces any content view the caller set earlier.
        setContentView(R.layout.nifty_dialog_layout);
        mMainView = findViewById(R.id.nifty_main);
        mTitle = (TextView) findViewById(R.id.nifty_title);
        mTitleDivider = findViewById(R.id.nifty_title_divider);
        mMessagePanel = findViewById(R.id.nifty_message_panel);
        mMessage = (TextView) findViewById(R.id.nifty_message);
        mCustomPanel = (FrameLayout) findViewById(R.id.nifty_custom_panel);
        mButtonBar = (LinearLayout) findViewById(R.id.nifty_button_bar);
        mButtons = new Button[]{(Button) findViewById(R.id.nifty_button1),
                (Button) findViewById(R.id.nifty_button2), (Button) findViewById(R.id.nifty_button3)};
        mButtonDividers = new View[]{findViewById(R.id.nifty_button_divider1),
                findViewById(R.id.nifty_button_divider2)};
        // Every optional part starts hidden, so only what later calls fill appears.
        mTitle.setVisibility(View.GONE);
        mTitleDivider.setVisibility(View.GONE);
        mMessagePanel.setVisibility(View.GONE);
        mCustomPanel.setVisibility(View.GONE);
        for (Button button : mButtons) {
            button.setVisibility(View.GONE);
        }
        // With no visible button this hides the bar, its dividers and the line above it.
        updateButtonBar();
    }

    /** A null or empty title hides the title line. */
    public NiftyDialogBuilder withTitle(CharSequence title) {
        ensureStandardLayout();
        boolean show = !TextUtils.isEmpty(title);
        mTitle.setText(title);
        mTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        mTitleDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        ensureStandardLayout();
        mMessage.setText(message);
        mMessagePanel.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Gravity of the message text, e.g. Gravity.LEFT for long texts; centred by default. */
    public NiftyDialogBuilder withMessageGravity(int gravity) {
        ensureStandardLayout();
        // Vertical centring is always added, so Gravity.LEFT becomes LEFT | CENTER_VERTICAL.
        mMessage.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return this;
    }

    /** Puts a view of the caller's below the message. */
    public NiftyDialogBuilder setCustomView(View view) {
        ensureStandardLayout();
        // Drops the previous view; passing null leaves the panel empty and hidden.
        mCustomPanel.removeAllViews();
        if (view != null) {
            mCustomPanel.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mCustomPanel.setVisibility(view == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Shows button 0, 1 or 2 (left to right, or top to bottom when stacked) with this text and
     * click action.
     */
    public NiftyDialogBuilder withButton(int index, CharSequence text, View.OnClickListener listener) {
        ensureStandardLayout();
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        Button button = mButtons[index];
        button.setText(text);
        button.setOnClickListener(listener);
        // Once shown, a button stays shown; no method here hides it again.
        button.setVisibility(View.VISIBLE);
        updateButtonBar();
        return this;
    }

    /** Lays the buttons out one above the other instead of side by side. */
    public NiftyDialogBuilder withButtonsStacked(boolean stacked) {
        ensureStandardLayout();
        mButtonBar.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (Button button : mButtons) {
            // Stacked buttons span the full width; side by side, they split the width by equal
            // weights.
            LinearLayout.LayoutParams lp = stacked
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            button.setLayoutParams(lp);
        }
        // Line thickness is one pixel per density unit, truncated, and at least 1.
        int line = Math.max(1, (int) getContext().getResources().getDisplayMetrics().density);
        for (View divider : mButtonDividers) {
            // Dividers become horizontal lines between stacked buttons and vertical lines between
            // side-by-side ones.
            divider.setLayoutParams(stacked
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line)
                    : new LinearLayout.LayoutParams(line, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    /**
     * The divider before button i shows only when button i and some earlier button are both
     * visible. With buttons 0 and 2 shown and button 1 hidden, the first divider is hidden, and
     * the second shows because button 0 was already counted.
     */
    private void updateButtonBar() {
        boolean any = false;
        for (int i = 0; i < mButtons.length; i++) {
            boolean shown = mButtons[i].getVisibility() == View.VISIBLE;
            if (i > 0) {
                mButtonDividers[i - 1].setVisibility(shown && any ? View.VISIBLE : View.GONE);
            }
            any |= shown;
        }
        mButtonBar.setVisibility(any ? View.VISIBLE : View.GONE);
        // The line above the bar appears and disappears with the bar.
        findViewById(R.id.nifty_button_bar_divider).setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public NiftyDialogBuilder withEffect(BaseEffects effect) {
        mEffect = effect;
        return this;
    }

    /** Length of the entrance effect in ms; the effect's own length when not set. */
    public NiftyDialogBuilder withDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // On a 1080 px wide screen the window is 918 px wide, and its height wraps the
            // content.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * WIDTH_RATIO);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        // The effect starts only after the dialog is shown, so it runs on a view that is already
        // attached to the window.
        super.show();
        if (mEffect != null) {
            View content = mMainView;
            if (content == null) {
                // Fallback for a dialog whose content the caller set: the first child of the
                // content frame is animated, and nothing is animated if that frame is empty.
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                content = root != null && root.getChildCount() > 0 ? root.getChildAt(0) : null;
            }
            if (content != null) {
                if (mDuration >= 0) {
                    // The duration is set on the effect object itself, so it stays on that object
                    // after this dialog.
                    mEffect.setDuration(mDuration);
                }
                mEffect.start(content);
            }
        }
    }
}

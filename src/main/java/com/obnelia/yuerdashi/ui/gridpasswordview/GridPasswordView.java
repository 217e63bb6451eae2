/*
 * Draws a row of boxes for a fixed-length code, while the keystrokes go into one hidden EditText
 * placed first in the row. A length filter caps that field at the number of boxes. Its TextWatcher
 * redraws the boxes from the field's text after each change and then reports to the listener. A
 * click on the row or on any box calls forceInputViewGetFocus, which focuses the hidden field and
 * raises the soft keyboard. The boxes hold no text of their own: getPassWord, setPassword and
 * clearPassword all read or write the hidden field, so text set from code goes through the same
 * watcher as typed text.
 */
package com.obnelia.yuerdashi.ui.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * Row of boxes for a fixed-length code (card number, card password), one character per box,
 * masked unless the password is made visible.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    /**
     * Drawn in each filled box while mPasswordVisible is false, instead of the typed character.
     */
    private static final String MASK = "●";

    /**
     * Number of boxes, and the most characters the hidden field accepts; at least 1 and fixed once
     * built.
     */
    private final int mLength;
    private final TextView[] mCells;
    /**
     * Holds the real text; it is kept in the layout, though unseen, so that it can take focus and
     * keyboard input.
     */
    private final EditText mInputView;
    /**
     * Only changes how showCells draws the boxes; the hidden field's input type is set separately
     * by setPasswordType.
     */
    private boolean mPasswordVisible;
    /**
     * Null until set; while null, changes only redraw the boxes.
     */
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView, defStyleAttr, 0);
        // Clamped to at least 1 so the box array and the length filter are never empty; without
        // the attribute there are 6 boxes.
        mLength = Math.max(1, a.getInt(R.styleable.GridPasswordView_gpvPasswordLength, 6));
        int textColor = a.getColor(R.styleable.GridPasswordView_gpvTextColor,
                getResources().getColor(R.color.widget_text_dark));
        // The default is 18 dp in pixels, applied below as COMPLEX_UNIT_PX; at density 2 it is 36
        // px.
        float textSize = a.getDimension(R.styleable.GridPasswordView_gpvTextSize, 18 * density);
        int lineColor = a.getColor(R.styleable.GridPasswordView_gpvLineColor,
                getResources().getColor(R.color.widget_divider));
        // Raw ordinal of a PasswordType, clamped into range before use below.
        int type = a.getInt(R.styleable.GridPasswordView_gpvPasswordType, 0);
        // Recycled only after every attribute above has been read.
        a.recycle();

        mInputView = new EditText(context);
        // No background, no cursor and alpha 0 make the field invisible, so only the boxes show
        // its content.
        mInputView.setBackground(null);
        mInputView.setCursorVisible(false);
        mInputView.setAlpha(0f);
        // Caps the text at mLength, so showCells never has more characters than boxes and
        // onInputFinish fires at exactly the full length.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
        mInputView.addTextChangedListener(mTextWatcher);
        // One pixel wide, so it takes almost no room beside the weighted boxes.
        addView(mInputView, new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        mCells = new TextView[mLength];
        for (int i = 0; i < mLength; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(textColor);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            GradientDrawable box = new GradientDrawable();
            box.setColor(getResources().getColor(R.color.widget_white));
            // Border width is the density truncated to whole pixels, but at least 1; density 1.5
            // gives 1 px.
            box.setStroke(Math.max(1, (int) density), lineColor);
            cell.setBackground(box);
            // Zero width with weight 1 makes all boxes share the row's width equally.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                // Each box after the first moves left by one border width, so that neighbouring
                // borders overlap into a single line instead of a double one.
                lp.leftMargin = -Math.max(1, (int) density);
            }
            addView(cell, lp);
            mCells[i] = cell;
        }

        // An ordinal above the last PasswordType picks the last one instead of indexing past the
        // array.
        setPasswordType(PasswordType.values()[Math.min(type, PasswordType.values().length - 1)]);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
        for (TextView cell : mCells) {
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceInputViewGetFocus();
                }
            });
        }
    }

    /**
     * Field initialisers run after super() and before the rest of the constructor body, so this
     * watcher already exists when the constructor registers it.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Redraws first, so the boxes already show the new text when the listener is called.
            showCells();
            String password = s.toString();
            if (mListener != null) {
                mListener.onTextChanged(password);
                // With 6 boxes, typing the sixth character fires onTextChanged and then
                // onInputFinish; deleting one character and typing again fires onInputFinish
                // again.
                if (password.length() == mLength) {
                    mListener.onInputFinish(password);
                }
            }
        }
    };

    /**
     * Box i shows character i, or MASK, and every box past the end of the text is blanked; text
     * "12" in 6 boxes gives two filled boxes and four empty ones.
     */
    private void showCells() {
        CharSequence text = mInputView.getText();
        for (int i = 0; i < mLength; i++) {
            if (i < text.length()) {
                mCells[i].setText(mPasswordVisible ? String.valueOf(text.charAt(i)) : MASK);
            } else {
                mCells[i].setText("");
            }
        }
    }

    /**
     * Focuses the hidden input field and opens the soft keyboard for it.
     */
    public void forceInputViewGetFocus() {
        // The field is made focusable before requestFocus, because a view that cannot take focus
        // refuses the request.
        mInputView.setFocusable(true);
        mInputView.setFocusableInTouchMode(true);
        mInputView.requestFocus();
        // Puts the caret at the end, so new typing appends and a delete removes the last
        // character.
        mInputView.setSelection(mInputView.getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void clearPassword() {
        // Goes through the watcher, so the boxes are cleared and the listener receives an empty
        // string.
        mInputView.setText("");
    }

    @Override
    public void setPassword(String password) {
        // Null is stored as empty text rather than passed to setText.
        mInputView.setText(password == null ? "" : password);
    }

    @Override
    public String getPassWord() {
        return mInputView.getText().toString();
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mPasswordVisible = visible;
        // Redraws at once with the new mode; the text itself is unchanged.
        showCells();
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        int inputType;
        // Sets only the keyboard's input type; a TEXTVISIBLE field still shows MASK in the boxes
        // until setPasswordVisibility(true).
        switch (passwordType) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            case NUMBER:
            // NUMBER, and any other value, gets the numeric password keyboard.
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        mInputView.setInputType(inputType);
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mPasswordVisible);
    }

    public interface OnPasswordChangedListener {
        /** Called on every change with the text typed so far. */
        void onTextChanged(String psw);

        /** Called when all boxes are filled, with the whole code. */
        void onInputFinish(String psw);
    }
}

/*
 * Shortens a TextView to a set number of lines, ending it with a marker whose last four characters
 * are tinted, and makes a tap show the saved full text in a dialog. setEllipsize registers a
 * pre-draw listener that checks the laid-out line count before each draw and rewrites the text
 * when it overflows. The two-argument constructor calls setEllipsize with values from XML.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

public class EllipsizeTextView extends TextView {
    /**
     * Text from before truncation, kept so the dialog can show it.
     */
    private String mOriginalText;
    private String mEndFormat = "...";
    private int ellipsizeLine;
    private String ellipsizeString;
    private Context mContext;
    private boolean isEllipsize;

    public EllipsizeTextView(Context context) {
        super(context);
        mContext = context;
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
        // Without the line attribute this is 0, and setEllipsize then adds no listener.
        ellipsizeLine = mTypedArray.getInt(0, 0);
        ellipsizeString = mTypedArray.getString(1);

        setEllipsize(ellipsizeLine, ellipsizeString);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setEllipsize(final int line, String endFormat) {
        if (line > 0) {
            // A null or empty format keeps the current marker, "..." by default.
            if (endFormat != null && !"".equals(endFormat)) {
                mEndFormat = endFormat;
            }
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int count = getLayout().getLineCount();
                    if (count > line) {
                        // The text is saved as the original unless it already looks like this
                        // view's own shortened output, so later passes do not replace the full
                        // text with the cut one.
                        if (!isEllipsize || !getText().toString().endsWith(mEndFormat)) {
                            mOriginalText = getText().toString();
                        }
                        isEllipsize = true;
                        // Keeps text up to the end of line number line, minus one less than the
                        // marker length, then appends the marker; e.g. line end 40 with "..."
                        // keeps 38 characters and adds 3.
                        String ellipsizeText = getText().subSequence(0,
                                getLayout().getLineEnd(line - 1) - (mEndFormat.length() - 1)) + mEndFormat;
                        SpannableString spannableString = new SpannableString(ellipsizeText);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_0096ff)),
                                spannableString.length() - 4,
                                spannableString.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        setText(spannableString);
                        setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog shows the saved text without its first five
                                // characters.
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, "擅长疾病",
                                        mOriginalText.substring(5), "我知道了", null);
                            }
                        });
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        }

    }

    public boolean isEllipsize() {
        return isEllipsize;
    }

    public String getOriginalText() {
        return mOriginalText;
    }
}

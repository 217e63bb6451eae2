/*
 * Collapses or expands a TextView between a short line limit and its full line count, and reports
 * each state change to a listener. setShowLines installs a pre-draw listener that, once per text
 * given to setExpandText, counts lines and picks STATUS_EXPAND, STATUS_HIDE or STATUS_ENOUGH.
 * expandText and hideText then switch between the two limits, using the counted total.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ExpandTextView extends TextView {
    public static final int STATUS_HIDE = -1;
    public static final int STATUS_EXPAND = 1;
    public static final int STATUS_ENOUGH = 0;

    /**
     * Cleared by setExpandText and set once the pre-draw listener has counted lines, so the count
     * runs once per text.
     */
    private boolean hasMeasured;
    private int showLines = 1;
    /**
     * Starts at 0, which equals STATUS_ENOUGH.
     */
    private int status;
    private int totalLines;

    private OnStatusChangeListener statusChangeListener;

    public interface OnStatusChangeListener {
        void onStatusChanged(int newStatus);
    }

    public void setShowLines(final int showLines) {
        if (showLines > 0) {
            this.showLines = showLines;
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!hasMeasured) {
                        totalLines = getLineCount();
                        if (totalLines > ExpandTextView.this.showLines) {
                            // Keeps a collapsed state chosen earlier, for instance via
                            // setStatus(STATUS_HIDE); any other prior status, including the
                            // initial 0, leads to fully expanded text.
                            if (status == STATUS_HIDE) {
                                status = STATUS_HIDE;
                                setMaxLines(ExpandTextView.this.showLines);
                            } else {
                                status = STATUS_EXPAND;
                                setMaxLines(totalLines);
                            }
                        } else {
                            status = STATUS_ENOUGH;
                        }
                        if (statusChangeListener != null) {
                            statusChangeListener.onStatusChanged(status);
                        }
                        hasMeasured = true;
                    }
                    return true;
                }
            });
        }
    }

    public void setExpandText(CharSequence text) {
        hasMeasured = false;
        // Raises the line limit to 200 so the next pre-draw count sees the whole text, up to 200
        // lines.
        setMaxLines(200);
        super.setText(text);
    }

    public void expandText() {
        // Skipped only when the text fits; when already expanded it reapplies the limit and
        // notifies again.
        if (status != STATUS_ENOUGH) {
            status = STATUS_EXPAND;
            setMaxLines(totalLines);
            if (statusChangeListener != null) {
                statusChangeListener.onStatusChanged(status);
            }
        }
    }

    public void hideText() {
        // Does nothing when already collapsed.
        if (status != STATUS_HIDE) {
            status = STATUS_HIDE;
            setMaxLines(showLines);
            if (statusChangeListener != null) {
                statusChangeListener.onStatusChanged(status);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes status without touching line limits or notifying; setting STATUS_HIDE before
     * setExpandText makes the next count collapse overflowing text.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalLines() {
        return totalLines;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

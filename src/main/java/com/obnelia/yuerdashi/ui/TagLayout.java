/*
 * Places child tag views left to right and wraps to a new line when the next tag would overflow.
 * It can also collapse to at most mMaxLines lines. onMeasure counts lines and picks the height,
 * and onLayout positions children by the same wrapping rule. mEllipsizeStatus, set by setTags or
 * toggled by expandOrHideTags, decides whether lines beyond the limit are cut off. The status
 * listener is told HIDE, EXPAND or ENOUGH on every measure pass and on every toggle.
 */
package com.obnelia.yuerdashi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

import java.util.List;

public class TagLayout extends ViewGroup {
    /**
     * ENOUGH means all tags fit within the line limit, EXPAND means they need more lines but all
     * are shown, and HIDE means lines past the limit are cut off.
     */
    public static final int STATUS_ENOUGH = 0;
    public static final int STATUS_EXPAND = 1;
    public static final int STATUS_HIDE = -1;

    private int mTagMargin = 0;
    private int mMaxLines = -1;// 若小于等于零，则表示无限行
    private int mTotalLines;
    /**
     * True while collapsed; it only changes the height when mMaxLines is positive and the tags
     * need more lines than that.
     */
    private boolean mEllipsizeStatus;
    private Context mContext;
    private OnStatusChangeListener statusChangeListener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiseaseTagLayout);
        // attribute 0: max lines, attribute 1: tag margin
        mMaxLines = a.getInt(0, -1);
        mTagMargin = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With no children the layout takes the default width and zero height.
        if (childCount <= 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = 0;
        int lineHeight = 0;
        mTotalLines = 1;
        boolean showExpandTips = false;

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Each tag takes its measured size plus mTagMargin, so the margin sits to its right
            // and below it.
            int childWidth = child.getMeasuredWidth() + mTagMargin;
            // Row height comes from the last child measured, so every row is assumed to be that
            // tall.
            lineHeight = child.getMeasuredHeight() + mTagMargin;

            if (lineWidth + childWidth > width) {
                lineWidth = childWidth;
                mTotalLines++;
                if (mMaxLines > 0 && mMaxLines < mTotalLines) {
                    showExpandTips = true;
                }
            } else {
                lineWidth += childWidth;
            }
        }

        // When collapsed, the height is exactly mMaxLines rows; the listener is called on every
        // measure pass, which can happen several times per layout.
        if (showExpandTips && mEllipsizeStatus) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mMaxLines * lineHeight);
            if (statusChangeListener != null)
                statusChangeListener.onChanged(STATUS_HIDE);
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mTotalLines * lineHeight);
            if (statusChangeListener != null) {
                if (showExpandTips) {
                    statusChangeListener.onChanged(STATUS_EXPAND);
                } else {
                    statusChangeListener.onChanged(STATUS_ENOUGH);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineWidth = 0;
        int lineHeight = 0;
        int line = 1;

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int childWidth = child.getMeasuredWidth() + mTagMargin;
            int childHeight = child.getMeasuredHeight() + mTagMargin;

            lineWidth += childWidth;
            // This uses the same wrap rule as onMeasure; when collapsed, children past the last
            // allowed line are not positioned in this pass.
            if (lineWidth > r - l) {
                lineWidth = childWidth;
                // The top of a new line is the line count times the current child's height plus
                // margin.
                lineHeight = line * childHeight;
                line++;
                if (mMaxLines > 0 && mMaxLines < line && mEllipsizeStatus) {
                    break;
                }
            }

            // The left edge is lineWidth minus the child and its margin, so a first tag 100 wide
            // with margin 10 gets left 0 and right 100.
            child.layout(lineWidth - child.getMeasuredWidth() - mTagMargin, lineHeight, lineWidth - mTagMargin,
                    lineHeight + child.getMeasuredHeight());
        }
    }

    // Switch expand or hide DiseaseTags
    public void expandOrHideTags() {
        // requestLayout reruns onMeasure, which picks the new height and reports the status once
        // more.
        mEllipsizeStatus = mEllipsizeStatus ? false : true;

        requestLayout();
        // Must call this method for redrawing
        invalidate();

        if (statusChangeListener != null)
            statusChangeListener.onChanged(mEllipsizeStatus ? STATUS_HIDE : STATUS_EXPAND);
    }

    private View createDiseaseTag(String text, int resId) {

        // mContext must be an Activity because its inflater is used; inflating with this as the
        // parent but attachToRoot false gives the view this layout's params without adding it.
        View tagView = ((Activity) mContext).getLayoutInflater().inflate(resId, this, false);
        TextView tagNameView = (TextView) tagView.findViewById(R.id.tv_tag_name);
        tagNameView.setText(text);

        return tagView;
    }

    public void setTags(List<String> mDiseaseTagList, int resId) {
        setTags(mDiseaseTagList, resId, false);
    }

    public void setTags(List<String> mDiseaseTagList, int resId, boolean hideTags) {
        // A null or empty list returns early, leaving the current tags and collapse state as they
        // were.
        if (mDiseaseTagList == null || mDiseaseTagList.isEmpty())
            return;

        // The collapse state is set before the views are replaced, so the next measure pass
        // already uses it.
        mEllipsizeStatus = hideTags;
        removeAllViews();
        for (int index = 0; index < mDiseaseTagList.size(); index++) {
            addView(createDiseaseTag(mDiseaseTagList.get(index), resId));
        }
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public interface OnStatusChangeListener {
        /**
         * @param status 状态码（隐藏，扩展展开，充足）
         */
        void onChanged(int status);
    }

    public interface OnClickListener {
        void onClick();
    }
}

/*
 * Lays out a row-wrapping strip of tag views built by setTags: a leading start view, one text view
 * per tag and a trailing "more" view, in that child order. onMeasure walks the tags to count rows,
 * stops once a row limit is passed and records which child would have opened the overflow row.
 * onLayout repeats the same walk to place children and puts the more view in that child's spot.
 * The flag set in onMeasure also decides whether tapping the more view opens a dialog listing
 * every tag as one joined string.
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
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

import java.util.List;

public class DiseaseTagLayout extends ViewGroup {

    /**
     * Added to each child's measured width and height, so it spaces children along a row and rows
     * from each other.
     */
    private int mTagMargin = 0;
    /**
     * Row limit from XML; -1, or any value up to 0, means no limit.
     */
    private int mMaxLines = -1;
    private boolean mEllipsizeStatus;
    private Context mContext;

    /**
     * Index of the first child cut off by the row limit, written by onMeasure and read by
     * onLayout; -1 when everything fits.
     */
    private int mMoreTagPosition = -1;
    private View mDiseaseStartTag;
    private View mDiseaseMoreTag;
    /**
     * All tags joined for the dialog text; null until setTags runs.
     */
    private String tagStr;

    public DiseaseTagLayout(Context context) {
        this(context, null);
    }

    public DiseaseTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiseaseTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiseaseTagLayout);
        mMaxLines = typedArray.getInt(0, -1);
        mTagMargin = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // The more view is measured first because its width may be reserved on the last
            // allowed row; this assumes the children came from setTags, so mDiseaseMoreTag is set
            // and is the last child.
            measureChild(mDiseaseMoreTag, widthMeasureSpec, heightMeasureSpec);
            int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            // With a single allowed row, the more view's width is reserved from the start.
            int maxWidth = mMaxLines == 1 ? mDiseaseMoreTag.getMeasuredWidth() + mTagMargin : 0;
            int childWidth, childHeight = 0;
            boolean moreFlag = mMaxLines == 1;
            //行数
            int lines = 1;

            mMoreTagPosition = -1;
            mEllipsizeStatus = false;

            // Stops before the last child, which is the more view.
            for (int i = 0; i < childCount - 1; i++) {
                View childView = getChildAt(i);
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                childWidth = childView.getMeasuredWidth() + mTagMargin;
                childHeight = childView.getMeasuredHeight() + mTagMargin;

                // Example with width 300, every child 100 wide, no margin, a 40-wide more view and
                // mMaxLines 2: children 0 to 2 fill row 1 to 300; child 3 wraps and 40 is
                // reserved, giving 140; child 4 gives 240; child 5 wraps again, lines hits 3, so
                // it is clamped to 2 and position 5 is recorded.
                if (maxWidth + childWidth > specWidthSize) {
                    //换行
                    maxWidth = childWidth;
                    //行数自加
                    lines++;

                    if (mMaxLines > 0 && !moreFlag && mMaxLines == lines) {
                        maxWidth += mDiseaseMoreTag.getMeasuredWidth() + mTagMargin;
                        moreFlag = true;
                    } else if (mMaxLines > 0 && mMaxLines < lines) {
                        lines = mMaxLines;
                        mMoreTagPosition = i;
                        mEllipsizeStatus = true;
                        break;
                    }

                } else {
                    maxWidth += childWidth;
                }
            }

            // Height is the row count times the last measured child's height plus margin, so rows
            // are taken to be equal in height.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    lines * childHeight);
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //每行最大宽度
        int width = 0;
        //每行的高度累加
        int heightSum = 0;
        //行数
        int lines = 1;
        int childWidth, childHeight;
        int childrenCount = getChildCount() - 1;
        // Mirrors onMeasure: space for the more view is reserved from the start only when one row
        // is allowed and there are tags.
        boolean moreFlag = mMaxLines == 1 && childrenCount > 0;
        int moreTagTag = moreFlag ? mDiseaseMoreTag.getMeasuredWidth() + mTagMargin : 0;
        for (int i = 0; i < childrenCount; i++) {
            // mMoreTagPosition comes from the latest onMeasure, so layout relies on a measure of
            // the same children; after the jump the loop's increment ends it, so the remaining
            // tags are not laid out.
            if (moreFlag && i == mMoreTagPosition) {
                // jump to the trailing "more" tag and lay it out in place of the rest
                i = childrenCount;
                moreTagTag = 0;
            }
            View childView = getChildAt(i);
            childWidth = childView.getMeasuredWidth() + mTagMargin;
            childHeight = childView.getMeasuredHeight() + mTagMargin;

            width += childWidth;
            // Unlike onMeasure, the reserved more-view width is part of this wrap test, and the
            // row width is the parent's r - l.
            if (width + moreTagTag > (r - l)) {
                //换行
                width = childWidth;
                //加上height
                heightSum = lines * childHeight;
                //行数自加
                lines++;
                // Same rule as onMeasure: on reaching the last allowed row, reserve the more
                // view's width; past the limit, stop placing children.
                if (mMaxLines > 0 && !moreFlag && mMaxLines == lines) {
                    moreTagTag = mDiseaseMoreTag.getMeasuredWidth() + mTagMargin;
                    moreFlag = true;
                } else if (mMaxLines > 0 && mMaxLines < lines) {
                    break;
                }
            }
            // Puts the child's right edge at the running row width, so the margin falls on its
            // left; its top is heightSum, the number of rows above times this child's height plus
            // margin.
            childView.layout(width - childView.getMeasuredWidth(), heightSum, width, heightSum + childView.getMeasuredHeight());
        }
    }

    private View createDiseaseStartTag() {
        // mContext must be an Activity, as all three inflaters cast it; views are inflated
        // unattached so that addView decides their order.
        mDiseaseStartTag = ((Activity) mContext).getLayoutInflater().inflate(R.layout.listitem_disease_start_tag, this, false);
        return mDiseaseStartTag;
    }

    private View createDiseaseMoreTag() {
        mDiseaseMoreTag = ((Activity) mContext).getLayoutInflater().inflate(R.layout.listitem_disease_more_tag, this, false);
        return mDiseaseMoreTag;
    }

    private View createDiseaseTag(String tagName) {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.listitem_disease_tag, this, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_tag_name);
        tv.setText(tagName);
        return view;
    }

    /**
     * Rebuilds all children and tagStr; e.g. {"A", "B"} gives "A，B。". An empty array still adds
     * the start and more views, with an empty tagStr.
     */
    public void setTags(String[] tags) {
        if (tags == null)
            return;

        this.tagStr = "";

        removeAllViews();
        addView(createDiseaseStartTag());
        for (int i = 0; i < tags.length; i++) {
            tagStr += tags[i];
            if (i == tags.length - 1) {
                tagStr += "。";
            } else {
                tagStr += "，";
            }
            addView(createDiseaseTag(tags[i]));
        }

        addView(createDiseaseMoreTag());
        // The dialog opens only when the latest measure cut off some tags.
        mDiseaseMoreTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DiseaseTagLayout.this.mEllipsizeStatus) {
                    NiftyDialogUtil.showPromptNiftyDialog(mContext, "擅长", tagStr, 3, "我知道了", null);
                }
            }
        });
    }

    /**
     * Same as the array overload, except that a null or empty list leaves the current children
     * untouched.
     */
    public void setTags(List<String> tags) {
        if (tags == null || tags.isEmpty())
            return;

        this.tagStr = "";

        removeAllViews();
        addView(createDiseaseStartTag());
        for (int i = 0; i < tags.size(); i++) {
            tagStr += tags.get(i);
            if (i == tags.size() - 1) {
                tagStr += "。";
            } else {
                tagStr += "，";
            }
            addView(createDiseaseTag(tags.get(i)));
        }

        addView(createDiseaseMoreTag());
        mDiseaseMoreTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DiseaseTagLayout.this.mEllipsizeStatus) {
                    NiftyDialogUtil.showPromptNiftyDialog(mContext, "擅长", tagStr, 3, "我知道了", null);
                }
            }
        });
    }

    /**
     * Reflects the most recent onMeasure pass.
     */
    public boolean isEllipsizeStatus() {
        return mEllipsizeStatus;
    }

    @Override
    public String toString() {
        return tagStr;
    }
}

/*
 * The constructor inflates the frame, wires the "more" link and sets the title with an icon.
 * Callers then fill it through getArticleTypeView or getSmallClassTypeView and add the returned
 * view themselves. The visibility of the "more" link is never changed here. Item taps go to the
 * matching listener, which is read at click time, so it can be set after the rows exist.
 */
package com.obnelia.yuerdashi.master.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.master.entity.ArticleList;
import com.obnelia.yuerdashi.master.entity.SmallClassList;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

/**
 * Builds one titled section listing up to four articles or small classes. Rows are appended on
 * each call and the same root view is returned; the "more" link calls onMoreClick on the listener
 * that is set.
 */
public class MasterDetailsTypeView {
    private LinearLayout mLiseLayout;
    private View mView;
    private TextView mTitleTv;
    private TextView mMoreTv;
    private EnentArticleListener mEnentArticleListener;
    private EnentSmallClassListener mEnentSmallClassListener;

    private Context mContext;
    private List<ArticleList> mItemArticleData;
    private List<SmallClassList> mItemSmallClassData;
    private String mTitleName;
    private int mIconType;

    public MasterDetailsTypeView(Context context, String titleNane, int iconType) {
        mContext = context;
        mTitleName = titleNane;
        mIconType = iconType;
        init();
    }

    /**
     * 专家文章
     */
    public View getArticleTypeView(List<ArticleList> itemArticleData) {
        // Seven articles give four rows and three give three. A null list adds nothing, and repeat
        // calls add to earlier rows.
        mItemArticleData = itemArticleData;
        if (mItemArticleData != null) {
            int size = mItemArticleData.size();
            if (size > 4) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                mLiseLayout.addView(createArticleListItemRow(mItemArticleData.get(i)));
            }
        }
        return mView;
    }

    /**
     * 专家小课
     */
    public View getSmallClassTypeView(List<SmallClassList> itemSmallClassData) {
        // Same four-row cap as the article list, applied to small classes.
        mItemSmallClassData = itemSmallClassData;
        if (mItemSmallClassData != null) {
            int size = mItemSmallClassData.size();
            if (size > 4) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                mLiseLayout.addView(createSmallClassListItemRow(mItemSmallClassData.get(i)));
            }
        }
        return mView;
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.master_details_type_view, null);
        mTitleTv = (TextView) mView.findViewById(R.id.tv_title);
        mMoreTv = (TextView) mView.findViewById(R.id.tv_more);
        // Both checks run rather than an else-if chain, so with both listeners set one tap calls
        // both onMoreClick methods, article listener first.
        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnentArticleListener != null) {
                    mEnentArticleListener.onMoreClick();
                }
                if (mEnentSmallClassListener != null) {
                    mEnentSmallClassListener.onMoreClick();
                }
            }
        });
        mLiseLayout = (LinearLayout) mView.findViewById(R.id.lise_layout);
        Drawable drawable;
        // Icon type 0 picks the article icon; every other value falls back to the mini-course
        // icon, so drawable is assigned on both branches.
        if (mIconType == 0) {
            drawable = mContext.getResources().getDrawable(R.mipmap.z_article);

        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_mini_course);
        }
        // Bounds must be set before setCompoundDrawables; the minimum size keeps the icon at its
        // natural size left of the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleTv.setCompoundDrawables(drawable, null, null, null);
        mTitleTv.setText(mTitleName);
        // Removes any children declared in the layout XML so the list starts empty.
        mLiseLayout.removeAllViews();
    }

    /**
     * Article row: icon loaded with a default loading image, title, release time prefixed with
     * 发布时间, consult count formatted by TypeTransformUtil.parseInt2String and like count as text.
     */
    private View createArticleListItemRow(final ArticleList articleList) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.master_details_type_view_item, null);
        ImageView iconIv = (ImageView) rowView.findViewById(R.id.iv_icon);
        TextView nameTV = (TextView) rowView.findViewById(R.id.tv_name);
        TextView timeTV = (TextView) rowView.findViewById(R.id.tv_tiem);
        TextView numberTV = (TextView) rowView.findViewById(R.id.tv_number);
        TextView likeTV = (TextView) rowView.findViewById(R.id.tv_like);
        UniversalImageLoadTool.disPlay(articleList.getArticleIcon(), iconIv, R.drawable.app_thumb_default_loading_img);
        nameTV.setText(articleList.getArticleTitle());
        timeTV.setText("发布时间: " + articleList.getReleaseTime());
        numberTV.setText(TypeTransformUtil.parseInt2String(articleList.getConsultNum()));
        likeTV.setText(articleList.getLikeNum() + "");
        // Tapping row_layout passes the captured article to the article listener only.
        rowView.findViewById(R.id.row_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnentArticleListener != null) {
                    mEnentArticleListener.onItemClick(articleList);
                }
            }
        });
        return rowView;
    }


    /**
     * Small-class row reuses the video list item layout. Its play-count cell shows the consult
     * number and its like cell the like count.
     */
    private View createSmallClassListItemRow(final SmallClassList smallClassList) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.listitem_production, null);
        ImageView imageIv = (ImageView) rowView.findViewById(R.id.iv_image);
        TextView titleTV = (TextView) rowView.findViewById(R.id.tv_title);
        TextView userNameTV = (TextView) rowView.findViewById(R.id.tv_username);
        TextView jobTV = (TextView) rowView.findViewById(R.id.tv_job);
        TextView dateTV = (TextView) rowView.findViewById(R.id.tv_date);
        TextView playNumTV = (TextView) rowView.findViewById(R.id.tv_play_num);
        TextView likeTV = (TextView) rowView.findViewById(R.id.tv_like);
        UniversalImageLoadTool.disPlay(smallClassList.getSmallClassIcon(), imageIv, R.drawable.app_thumb_default_loading_img);
        titleTV.setText(smallClassList.getSmallClassTitle());
        userNameTV.setText(smallClassList.getExpertName());
        jobTV.setText(smallClassList.getJobTitle());
        dateTV.setText("发布时间: " + smallClassList.getReleaseTime());
        playNumTV.setText(smallClassList.getConsultNum() + "");
        likeTV.setText(smallClassList.getLikeNum() + "");
        // Tapping row_layout passes the captured small class to the small-class listener only.
        rowView.findViewById(R.id.row_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnentSmallClassListener != null) {
                    mEnentSmallClassListener.onItemClick(smallClassList);
                }
            }
        });
        return rowView;
    }


    /**
     * Registers the article listener for item taps and the "more" link.
     */
    public void setOnEnentListener(EnentArticleListener enentListener) {
        mEnentArticleListener = enentListener;
    }

    public interface EnentArticleListener {
        void onMoreClick();

        void onItemClick(ArticleList articleList);
    }

    /**
     * Registers the small-class listener for item taps and the "more" link.
     */
    public void setOnSmallClassEnentListener(EnentSmallClassListener enentListener) {
        mEnentSmallClassListener = enentListener;
    }

    public interface EnentSmallClassListener {
        void onMoreClick();

        void onItemClick(SmallClassList smallClassList);
    }
}

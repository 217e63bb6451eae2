/*
 * Builds one titled section of an expert page from a list of articles, video classes or user
 * evaluations, returning a root view inflated once in the constructor. The constructor sets the
 * title and icon. A caller then picks one of the three get…TypeView methods, which appends up to
 * three article or video rows, or up to four evaluation rows, into the inner list layout. Repeat
 * calls append without clearing, so the rows add up. Row clicks and the "more" link go to
 * whichever listener has been set, read at click time, so listeners may be set after the view is
 * built.
 */
package com.obnelia.yuerdashi.master.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.master.entity.ArticleList;
import com.obnelia.yuerdashi.model2.UserEvaluate;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.ui.DiseaseTagLayout;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.utils.ViewUtils;

import java.util.List;

public class ExpertTypeView {
    /**
     * Inner container that receives the rows; it is emptied once in init and only appended to
     * afterwards.
     */
    private LinearLayout mLiseLayout;
    private View mView;
    private TextView mTitleTv;
    private TextView mMoreTv;
    /**
     * The "more" link checks these three in article, small class, evaluation order and calls only
     * the first non-null one.
     */
    private EnentArticleListener mEnentArticleListener;
    private EnentSmallClassListener mEnentSmallClassListener;
    private EnenUserEvaluateListener mEnenUserEvaluateListener;

    private Context mContext;
    private List<ArticleList> mItemArticleData;
    private List<UserEvaluate> mItemUserEvaluate;
    private List<Video> mItemVideoData;
    private String mTitleName;
    private int mIconType;

    /**
     * init reads mIconType and mTitleName, so both must be assigned before it runs.
     */
    public ExpertTypeView(Context context, String titleNane, int iconType) {
        mContext = context;
        mTitleName = titleNane;
        mIconType = iconType;
        init();
    }

    /**
     * 专家文章
     */
    public View getArticleTypeView(List<ArticleList> itemArticleData) {
        // Rows are capped at three: five articles give three rows and a visible "more" link, two
        // give two rows and a hidden link. A null list adds nothing and leaves the link as the
        // layout declared it.
        mItemArticleData = itemArticleData;
        if (mItemArticleData != null) {
            int size = mItemArticleData.size();
            if (size > 3) {
                mMoreTv.setVisibility(View.VISIBLE);
                size = 3;
            } else {
                mMoreTv.setVisibility(View.GONE);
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
    public View getSmallClassTypeView(List<Video> itemVideoData) {
        // Same three-row cap and "more" link rule as the article list, applied to videos.
        mItemVideoData = itemVideoData;
        if (mItemVideoData != null) {
            int size = mItemVideoData.size();
            if (size > 3) {
                mMoreTv.setVisibility(View.VISIBLE);
                size = 3;
            } else {
                mMoreTv.setVisibility(View.GONE);
            }
            for (int i = 0; i < size; i++) {
                mLiseLayout.addView(createSmallClassListItemRow(mItemVideoData.get(i)));
            }
        }
        return mView;
    }

    public View getEvaluateTypeView(List<UserEvaluate> itemUserEvaluate) {
        // A null or empty list shows a hint message instead of rows and returns early, so no
        // evaluation rows follow it.
        if (itemUserEvaluate == null || itemUserEvaluate.size() <= 0) {
            int dp40 = ViewUtils.dpToPx(40, mContext.getResources());
            View errorView = LayoutInflater.from(mContext).inflate(R.layout.include_app_hint_view, mLiseLayout, false);
            TextView hint = (TextView) errorView.findViewById(R.id.tv_hint);
            errorView.findViewById(R.id.ll_hint_view).setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            hint.setText(mContext.getString(R.string.no_user_evaluate));
            // The hint's own LinearLayout params get 40dp margins on every side and are then
            // reused as the params for adding the whole hint view to the list.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hint.getLayoutParams();
            layoutParams.setMargins(dp40, dp40, dp40, dp40);
            mLiseLayout.addView(errorView, layoutParams);
            return mView;
        }
        // Evaluations are capped at four rows and never change the "more" link; six evaluations
        // give four rows.
        mItemUserEvaluate = itemUserEvaluate;
        if (mItemUserEvaluate != null) {
            int size = mItemUserEvaluate.size();
            if (size > 4) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                mLiseLayout.addView(createEvaluateItemRow(mItemUserEvaluate.get(i)));
            }
        }
        return mView;
    }

    private void init() {
        // Inflated without a parent, so the returned view carries no layout params from the XML
        // root; the container the caller adds it to supplies them.
        mView = LayoutInflater.from(mContext).inflate(R.layout.master_details_type_view, null);
        mTitleTv = (TextView) mView.findViewById(R.id.tv_title);
        mMoreTv = (TextView) mView.findViewById(R.id.tv_more);
        mLiseLayout = (LinearLayout) mView.findViewById(R.id.lise_layout);
        Drawable drawable=null;
        if(mIconType==0){

        }
        // Icon type 0 picks the article icon and 1 the mini-course icon.
        switch (mIconType) {
            case 0:
                drawable = mContext.getResources().getDrawable(R.mipmap.z_article);
                break;
            case 1:
                drawable = mContext.getResources().getDrawable(R.mipmap.ic_mini_course);
                break;
        }
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set to
        // its minimum size to draw it at natural size left of the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleTv.setCompoundDrawables(drawable, null, null, null);
        mTitleTv.setText(mTitleName);
        // Removes any children the layout XML declares in the list, so only rows added by the
        // get…TypeView methods appear.
        mLiseLayout.removeAllViews();
        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnentArticleListener != null) {
                    mEnentArticleListener.onMoreClick();
                } else if (mEnentSmallClassListener != null) {
                    mEnentSmallClassListener.onMoreClick();
                } else if (mEnenUserEvaluateListener != null) {
                    mEnenUserEvaluateListener.onMoreClick();
                }
            }
        });
    }


    /**
     * Builds one evaluation row: avatar loaded with a default circular icon resource, user name,
     * evaluation time formatted as year-month-day hour:minute, star rating and content.
     */
    private View createEvaluateItemRow(final UserEvaluate userEvaluate) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.home_expert_details_evaluate_item, null);
        ImageView ivAvatar = (ImageView) rowView.findViewById(R.id.iv_avatar);
        TextView tvUsername = (TextView) rowView.findViewById(R.id.tv_username);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tv_date);
        TextView tvContent = (TextView) rowView.findViewById(R.id.tv_content);
        RatingBar ratingbar = (RatingBar) rowView.findViewById(R.id.ratingbar);
        TextView tvEvaluation = (TextView) rowView.findViewById(R.id.tv_evaluation);
        DiseaseTagLayout layout = (DiseaseTagLayout) rowView.findViewById(R.id.vg_disease_tags);
        TextView replyTimeTv = (TextView) rowView.findViewById(R.id.reply_time);
        TextView replyContentTv = (TextView) rowView.findViewById(R.id.reply_content);
        UniversalImageLoadTool.disPlay(userEvaluate.getUserIcon(), ivAvatar, R.mipmap.app_default_circular_icon);
        tvUsername.setText(userEvaluate.getUserName());
        tvDate.setText(TypeTransformUtil.formatTime(userEvaluate.getEvaluateTime(), "yyyy-MM-dd HH:mm"));
        ratingbar.setRating(userEvaluate.getUserStarLevel());
        // The score label shows the same star level as the rating bar, with 分 appended by string
        // concatenation.
        tvEvaluation.setText(userEvaluate.getUserStarLevel() + "分");
        tvContent.setText(userEvaluate.getEvaluateInfo());
        return rowView;
    }


    /**
     * Article row with title and description. Tapping the row_layout view passes this article to
     * the article listener's onItemClick; the final parameter is captured by the click handler.
     */
    private View createArticleListItemRow(final ArticleList articleList) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.home_expert_details_type_view_item, null);
        TextView articleTitleTv = (TextView) rowView.findViewById(R.id.article_title);
        TextView articleBriefTv = (TextView) rowView.findViewById(R.id.article_brief);
        articleTitleTv.setText(articleList.getArticleTitle());
        articleBriefTv.setText(articleList.getArticleDescription());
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
     * Video row with cover image, title, expert name, position, publish time prefixed with 发布时间,
     * play count and likes; the counts are concatenated with an empty string to become text.
     */
    private View createSmallClassListItemRow(final Video video) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.listitem_production, null);
        ImageView imageIv = (ImageView) rowView.findViewById(R.id.iv_image);
        TextView titleTV = (TextView) rowView.findViewById(R.id.tv_title);
        TextView userNameTV = (TextView) rowView.findViewById(R.id.tv_username);
        TextView jobTV = (TextView) rowView.findViewById(R.id.tv_job);
        TextView dateTV = (TextView) rowView.findViewById(R.id.tv_date);
        TextView playNumTV = (TextView) rowView.findViewById(R.id.tv_play_num);
        TextView likeTV = (TextView) rowView.findViewById(R.id.tv_like);
        UniversalImageLoadTool.disPlay(video.getImage(), imageIv, R.mipmap.app_default_circular_icon);
        titleTV.setText(video.getTitle());
        userNameTV.setText(video.getExpertName());
        jobTV.setText(video.getPosition());
        dateTV.setText("发布时间: " + video.getPublicTime());
        playNumTV.setText(video.getPlayNum() + "");
        likeTV.setText(video.getPraise() + "");
        // Only the small-class listener hears item taps here; the captured video is passed
        // unchanged.
        rowView.findViewById(R.id.row_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnentSmallClassListener != null) {
                    mEnentSmallClassListener.onItemClick(video);
                }
            }
        });
        return rowView;
    }


    /**
     * Registers the article listener, which also takes priority for the "more" link.
     */
    public void setOnEnentListener(EnentArticleListener enentListener) {
        mEnentArticleListener = enentListener;
    }

    public interface EnentArticleListener {
        void onMoreClick();

        void onItemClick(ArticleList articleList);
    }

    /**
     * Registers the video listener; it handles "more" only when no article listener is set.
     */
    public void setOnSmallClassEnentListener(EnentSmallClassListener enentListener) {
        mEnentSmallClassListener = enentListener;
    }

    public interface EnentSmallClassListener {
        void onMoreClick();

        void onItemClick(Video video);
    }

    public interface EnenUserEvaluateListener {
        void onMoreClick();

        void onItemClick(UserEvaluate userEvaluate);
    }

    /**
     * This overload takes an EnenUserEvaluateListener and stores it as the evaluation listener;
     * Java overload resolution picks between the two setOnSmallClassEnentListener methods by
     * argument type.
     */
    public void setOnSmallClassEnentListener(EnenUserEvaluateListener enentListener) {
        mEnenUserEvaluateListener = enentListener;
    }
}

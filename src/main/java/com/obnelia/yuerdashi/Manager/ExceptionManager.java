/*
 * Shows one of a fixed set of message strings, or any caller text, in a single hint TextView, and
 * hides it again. The constructor finds that view right away, either inside the given View or in
 * the Activity behind the Context, and wires its click. Each show method sets the text, decides
 * whether the hint can be tapped and makes it visible. Only the no-network state leaves the hint
 * enabled, so a tap there hides it and asks the registered OnExceptionListener to refresh.
 */
package com.obnelia.yuerdashi.Manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

public class ExceptionManager {
    private static final String TAG = "ExceptionManager";

    /**
     * Used for the lookup only when mView is null, and in that case it must be an Activity.
     */
    private Context mContext;
    private View mView;

    /**
     * The layout holding tv_hint must already be in place, because init looks it up at once and
     * would throw a NullPointerException on a missing view.
     */
    public ExceptionManager(Context context, View view) {
        this.mContext = context;
        this.mView = view;
        init();
    }

    private View findViewById(int id) {
        // Searches inside mView when one was given, otherwise in the Activity's content; a null
        // view with a non-Activity context throws ClassCastException.
        return mView != null ? mView.findViewById(id) : ((Activity) mContext).findViewById(id);
    }

    private TextView mTvHint;

    private void init() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is hidden before onRefresh, so the reload starts with it gone; with no
                // listener set the tap does nothing and the hint stays.
                if (listener != null) {
                    hide();
                    listener.onRefresh();
                }
            }
        });
    }

    public void hide() {
        mTvHint.setVisibility(View.GONE);
    }

    public void showNoColectWecourse() {
        mTvHint.setText(R.string.no_collect_wecourse);
        // Disabled, so taps on this message never reach the click listener; the other show methods
        // follow the same text, enabled, visible order.
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoColectExpert() {
        mTvHint.setText(R.string.no_collect_expert);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoMessage() {
        mTvHint.setText(R.string.no_message);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoUserEvaluate() {
        mTvHint.setText(R.string.no_user_evaluate);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 没有订单
     */
    public void showNoOrder() {
        mTvHint.setText(R.string.no_order);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 没有播放记录
     */
    public void showNoPlayRecord() {
        mTvHint.setText(R.string.no_play_record);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 没有预约中的课程
     */
    public void showNoReservedCard() {
        mTvHint.setText(R.string.no_reserved_card);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 没有网络
     */
    public void showNoNetwork() {
        mTvHint.setText(R.string.no_network);
        // The only state left enabled, which turns the hint into a tap-to-retry target that runs
        // hide and then onRefresh.
        mTvHint.setEnabled(true);
        mTvHint.setVisibility(View.VISIBLE);
    }


    /**
     * 没有优惠券
     */
    public void showNoCoupon() {
        mTvHint.setText(R.string.no_coupon);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoSearchResult() {
        mTvHint.setText(R.string.no_search_result);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoLocation() {
        mTvHint.setText(R.string.no_location);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoData() {
        mTvHint.setText(R.string.no_data);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoCourseData() {
        mTvHint.setText(R.string.no_course_data);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    public void showNoExpertData() {
        mTvHint.setText(R.string.no_expert_data);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }



    /**
     * 其它异常
     */
    public void showOtherException(String text) {
        // Shows caller text as given instead of a string resource; it still cannot be tapped.
        mTvHint.setText(text);
        mTvHint.setEnabled(false);
        mTvHint.setVisibility(View.VISIBLE);
    }

    private OnExceptionListener listener;

    /**
     * Replaces any earlier listener; passing null makes retry taps do nothing.
     */
    public void setListener(OnExceptionListener listener) {
        this.listener = listener;
    }

    public interface OnExceptionListener {
        void onRefresh();
    }
}

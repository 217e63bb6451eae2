/*
 * Drives one hint area that switches between a loading indicator (a list or detail image) and a
 * text message with an optional refresh icon. Views are looked up once, at construction, from the
 * given view or, if that is null, from the Activity the context must then be. The show methods all
 * go through setHint or the two loading methods, which toggle the same set of views so that only
 * one state shows at a time. Tapping an enabled hint area switches it back to the loading state
 * last used, then notifies the registered listener so the caller can reload.
 */
package com.obnelia.yuerdashi.Manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * 显示加载数据的异常View
 */
public class HintViewManager {
    public static final String TAG = "HintViewManager";

    /**
     * 1 selects the list loading image and 2 the detail one; the two loading methods write it, and
     * the click handler reads it to restore the same loading state on retry.
     */
    private int defaultType = 1; // 用于区分重试时显示列表还是详情的加载图标

    private LinearLayout mLlHintView;
    private TextView bt_refresh;
    private LinearLayout ll_loading;
    private TextView mTvHint;

    private ImageView img_list;

    private ImageView img_detail;

    private Context mContext;

    private View mView;

    private OnExceptionListener mListener;

    public HintViewManager(Context context, View view) {
        mContext = context;
        mView = view;
        init();
    }

    /**
     * With a null view the context is cast to Activity, so a context that is not an Activity must
     * come with a non-null view or the cast throws.
     */
    private View findViewById(int resId) {
        if (mView != null) {
            return mView.findViewById(resId);
        } else {
            return ((Activity) mContext).findViewById(resId);
        }
    }

    private void init() {
        mLlHintView = (LinearLayout) findViewById(R.id.ll_hint_view);
        bt_refresh = (TextView) findViewById(R.id.iv_hint);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        img_list = (ImageView) findViewById(R.id.img_list);
        img_detail = (ImageView) findViewById(R.id.img_detail);

        // Android delivers no clicks to a disabled view, so a retry is possible only while
        // setHint's isEnabled flag left the container enabled; among the show methods here, only
        // showNoNetwork and showReadError pass true.
        mLlHintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (defaultType == 1) {
                    showFirstLoadingList();
                } else {
                    showFirstLoadingDetail();
                }

                // The loading state is shown before the listener runs, so a listener that reloads
                // and fails at once can replace it with a new hint.
                if (mListener != null) mListener.onClick();
            }
        });
    }

    public void showNoNetwork() {
        setHint(R.string.no_network2, true, true);
    }

    public void showNoPlayRecord() {
        setHint(R.string.no_play_record, false, false);
    }

    public void showNoColectExpert() {
        setHint(R.string.no_collect_expert, false, false);
    }

    public void showNoExpert() {
        setHint(R.string.no_expert, false, false);
    }

    public void showNoColectWecourse() {
        setHint(R.string.no_collect_wecourse, false, false);
    }

    public void showNoCoupon() {
        setHint(R.string.no_coupon, false, false);
    }

    public void showNoOrder() {
        setHint(R.string.no_order, false, false);
    }

    public void showNoData() {
        setHint(R.string.no_data, false, false);
    }

    public void showNoSearchResult() {
        setHint(R.string.no_search_result, false, false);
    }


    /**
     * isShow switches the refresh icon between VISIBLE and INVISIBLE, so its space stays reserved
     * either way; isEnabled decides whether a tap retries; the loading block is hidden so the
     * message replaces it.
     */
    public void setHint(int resId, boolean isShow, boolean isEnabled) {
        mTvHint.setText(resId);
        mTvHint.setVisibility(View.VISIBLE);
        bt_refresh.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLlHintView.setEnabled(isEnabled);
        mLlHintView.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Same steps as the resource-id overload, for text built at runtime, such as showMsg's.
     */
    public void setHint(CharSequence sequence, boolean isShow, boolean isEnabled) {
        mTvHint.setText(sequence);
        mTvHint.setVisibility(View.VISIBLE);
        bt_refresh.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLlHintView.setEnabled(isEnabled);
        mLlHintView.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Records type 1 so a later retry returns to this state, and hides the message and refresh
     * icon so only the list image shows.
     */
    public void showFirstLoadingList() {
        defaultType = 1;
        ll_loading.setVisibility(View.VISIBLE);
        img_list.setVisibility(View.VISIBLE);
        img_detail.setVisibility(View.GONE);
        mLlHintView.setVisibility(View.VISIBLE);
        mTvHint.setVisibility(View.GONE);
        bt_refresh.setVisibility(View.GONE);

    }

    public void showFirstLoadingDetail() {
        defaultType = 2;
        ll_loading.setVisibility(View.VISIBLE);
        img_list.setVisibility(View.GONE);
        img_detail.setVisibility(View.VISIBLE);
        mLlHintView.setVisibility(View.VISIBLE);
        mTvHint.setVisibility(View.GONE);
        bt_refresh.setVisibility(View.GONE);
    }

    public void hide() {
        mLlHintView.setVisibility(View.GONE);
    }

    public void setListener(OnExceptionListener listener) {
        mListener = listener;
    }

    public void showNoExpertData() {
        setHint(R.string.no_expert_data, false, false);
    }

    public void showNoReservedCard() {
        setHint(R.string.no_reserved_card, false, false);
    }

    public void showNoMessage() {
        setHint(R.string.no_message, false, false);
    }

    public interface OnExceptionListener {
        void onClick();
    }

    public void showReadError() {
        setHint(R.string.hint_error, true, true);
    }

    /**
     * True in both the message and the loading states, since both keep the container visible;
     * false once hide has run.
     */
    public boolean isShowIng() {
        return mLlHintView.getVisibility() == View.VISIBLE;
    }

    public void showMsg(String msg) {
        setHint(msg, false, false);
    }

}

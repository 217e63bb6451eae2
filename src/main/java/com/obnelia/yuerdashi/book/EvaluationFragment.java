/*
 * Shows an expert's user reviews: a total count, the review list and a button that opens the full
 * review screen for that expert. The host passes the expert id, reviews and total through
 * refreshData. If that happens before init has built the adapter, the values are only stored and
 * init applies them; otherwise they are applied at once. Both paths hide the more button when the
 * total is at most MAX_COUNT and show either the review block or an empty notice depending on the
 * total. Page views are reported to the analytics agent between resume and pause.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.model.EvaluateModel;
import com.obnelia.yuerdashi.ui.ExpandListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 医生详情--用户评价
 */
public class EvaluationFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvTotal, mTvDataException;
    private ExpandListView mLvEvaluation;
    private Button mBtnMore;
    private List<EvaluateModel> mDatas;
    private CommonAdapter<EvaluateModel> mAdapter;
    /**
     * Threshold for hiding the more button: a total of 5 or fewer hides it, a total of 6 leaves it
     * visible.
     */
    private final int MAX_COUNT = 5; // 只显示前5条数据
    private int mExpertId;
    /**
     * Server-side review count; it, not the list size, decides between the review block and the
     * empty notice.
     */
    private int total;
    private LinearLayout mRoot;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_evaluation, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void findViewById() {
        mRoot = (LinearLayout) findViewById(R.id.root);
        mLvEvaluation = (ExpandListView) findViewById(R.id.lv_evaluation);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mBtnMore = (Button) findViewById(R.id.btn_more);
        mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
    }

    @Override
    protected void setListener() {
        mBtnMore.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // mDatas may still be null here if refreshData has not been called yet.
        mAdapter = new CommonAdapter<EvaluateModel>(getActivity(), R.layout.listitem_evaluation,mDatas) {

            @Override
            protected void convert(ViewHolderHelper helper, EvaluateModel item, int position) {

                if (item != null) {
                    float score = 0;
                    try {
                        // The star level arrives as text: null or empty gives 0, "4.5" gives a 4.5
                        // rating and "4.5分", and non-numeric text is logged and also leaves 0.
                        if (item.getUserStarLevel() != null && !"".equals(item.getUserStarLevel())) {
                            score = Float.parseFloat(item.getUserStarLevel());
                        } else {
                            score = 0;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    helper
                            .setText(R.id.tv_username, item.getUserName())
                            .setText(R.id.tv_date, item.getEvaluateTime())
                            .setRating(R.id.ratingbar, score)
                            .setText(R.id.tv_evaluation, score + "分")
                            .setText(R.id.tv_content, item.getEvaluateInfo())
                            .loadImage(R.id.iv_head_portrai, item.getUserIcon());
                }

            }
        };
        mLvEvaluation.setAdapter(mAdapter);
        mTvTotal.setText("所有评价（" + total + "）");
        // The button is hidden only when a list has been supplied and the total is at most
        // MAX_COUNT.
        if (mDatas != null && MAX_COUNT >= total) {
            mBtnMore.setVisibility(View.GONE);
        }
        showOrHideExceptionView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                Bundle bundle = new Bundle();
                // mExpertId is 0 if refreshData was never called.
                bundle.putInt("id", mExpertId);
                IntentUtils.startActivity(getActivity(), EvaluationActivity.class, bundle);
                break;

            default:
                break;
        }
    }

    public void refreshData(int expertId, List<EvaluateModel> datas, int total) {
        this.mDatas = datas;
        this.mExpertId = expertId;
        this.total = total;
        // Before init the adapter is null, so the values are only stored for init to apply.
        if (mAdapter != null) {
            mAdapter.setDatas(mDatas);
            mTvTotal.setText("所有评价（" + total + "）");
            if (mDatas != null && MAX_COUNT >= total) {
                mBtnMore.setVisibility(View.GONE);
            }
            showOrHideExceptionView();
        }
    }

    /**
     * 显示或者隐藏异常提示
     */
    private void showOrHideExceptionView() {

        // Example: a total of 0 hides the whole review block and shows the empty notice, even if a
        // non-empty list was passed.
        if (total > 0) {
            mTvDataException.setVisibility(View.GONE);
            mRoot.setVisibility(View.VISIBLE);
        } else {
            mRoot.setVisibility(View.GONE);
            mTvDataException.setVisibility(View.VISIBLE);
        }
    }

    private String transformTime(String time) {
        String result = "";
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
            result = new SimpleDateFormat("MM/dd HH:mm").format(date).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name so each pair marks one visit to this page.
        MobclickAgent.onPageStart("用户评价"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户评价");
    }
}

/*
 * An evaluation form for one order. On open, `loadData` hides the form and shows a loading hint.
 * It then fetches the available impression tags into `ImpressionTagLayout`, and shows the form
 * only if the reply status is 1. Otherwise it shows a no-network hint whose tap retries
 * `loadData`. The four rating bars write their values into float fields through `onRatingChanged`,
 * and the text watcher keeps the trimmed comment in `mContent`. Submitting requires all four
 * ratings to be non-zero, then posts the ratings, comment and tags. A status of 1 ends the screen
 * with `RESULT_OK`.
 */
package com.obnelia.yuerdashi.order;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4List;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Tag;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.List;

public class UserEvaluationActivity extends BaseFragmentActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mBtnSubmit;
    /**
     * Replaced in `init` by the `orderId` string extra, which is null if the extra is absent.
     */
    private String mOrderId = "";

    private String mContent = "";
    private EditText mEtEvaluation;
    private ImpressionTagLayout mTagLayout;
    private ProgressBar mProgressBar;
    private ScrollView mScrollView;
    private HintViewManager mExceptionManager;

    private RatingBar mRbAdvice;
    private RatingBar mRbAttitude;
    private RatingBar mRbOnTime;
    private RatingBar mRbHelpful;

    /**
     * These hold the latest value of each rating bar and start at 0, which `validate` treats as
     * "not rated yet".
     */
    private float mAdviceCount;
    private float mAttitudeCount;
    private float mOnTimeCount;
    private float mHelpCount;

    /**
     * Holds the tag list from the last successful load. The layout receives the same list through
     * `setTags`.
     */
    private List<Tag> mTagData;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_user_evaluation);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mRbAdvice = (RatingBar) findViewById(R.id.rb_advice);
        mRbAttitude = (RatingBar) findViewById(R.id.rb_service_attitude);
        mRbOnTime = (RatingBar) findViewById(R.id.rb_on_time);
        mRbHelpful = (RatingBar) findViewById(R.id.rb_helpful);
        mEtEvaluation = (EditText) findViewById(R.id.et_evaluation);
        mTagLayout = (ImpressionTagLayout) findViewById(R.id.vg_tags);
        mBtnSubmit = (TextView) findViewById(R.id.btn_text);
        mBtnSubmit.setText(getString(R.string.submit));
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The hint manager shows the loading and no-network states in place of the hidden form.
        // Its listener is attached in `setListener`.
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mRbAdvice.setOnRatingBarChangeListener(this);
        mRbAttitude.setOnRatingBarChangeListener(this);
        mRbOnTime.setOnRatingBarChangeListener(this);
        mRbHelpful.setOnRatingBarChangeListener(this);

        mEtEvaluation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mContent = s.toString().trim();
                // This only toggles the enabled state. `validate` ignores the text, so an enabled
                // button can still be refused for missing ratings.
                if (TextUtils.isEmpty(mContent)) {
                    mBtnSubmit.setEnabled(false);
                } else {
                    mBtnSubmit.setEnabled(true);
                }
            }
        });

        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                loadData();
            }
        });

        mTagLayout.setListener(new ImpressionTagLayout.TagListener() {
            @Override
            public void onSure() {
                // The scroll is posted to the main-thread `Handler` rather than done inline, so it
                // runs after the current callback returns and can reach the bottom of the content
                // as laid out by then.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    protected void init() {
        mTvTitle.setText("评价");
        mOrderId = getIntent().getStringExtra("orderId");
        loadData();
    }

    private void loadData() {
        // The form and submit button stay hidden until `showOrHideExceptionView` receives a status
        // of 1, so the user cannot rate before the tags arrive.
        mScrollView.setVisibility(View.GONE);
        mBtnSubmit.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingDetail();
        RequestParams params = new RequestParams();
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_IMPRESSIONS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply is parsed as a list of `Tag`, and the tags are applied only when the
                // status is 1.
                Json4List<?> json4List = Json4List.fromJson(content, Tag.class);
                if (1 == json4List.getStatus()) {
                    mTagData = (List<Tag>) json4List.getData();
                    mTagLayout.setTags(mTagData);
                }
                showOrHideExceptionView(json4List.getStatus());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Any transport failure is passed on as status -1, which leads to the no-network
                // view.
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * Any code other than 1 hides the form and shows the no-network hint, so a server-side error
     * status looks the same as a lost connection. The progress bar is hidden in both cases.
     */
    private void showOrHideExceptionView(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        if (1 != errorCode) {
            mScrollView.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            mExceptionManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            mBtnSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * `new Handler()` binds to the looper of the thread that creates the activity, which is the
     * main thread, so posted runnables may touch views.
     */
    Handler mHandler = new Handler();

    private boolean validate() {
        // A rating bar the user never touched keeps its field at the default of 0, so all four
        // must be rated before submit goes ahead. The comment text is not checked here.
        if (mAdviceCount == 0f || mAttitudeCount == 0f || mOnTimeCount == 0f || mHelpCount == 0f) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_text:
                if (validate()) {
                    submitCommentValuation();
                } else {
                    ToastUtils.show(this, "请对各服务项进行评分", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()) {
            case R.id.rb_advice:
                mAdviceCount = rating;
                break;
            case R.id.rb_service_attitude:
                mAttitudeCount = rating;
                break;
            case R.id.rb_on_time:
                mOnTimeCount = rating;
                break;
            case R.id.rb_helpful:
                mHelpCount = rating;
                break;
        }
    }

    private void submitCommentValuation() {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("evaluationContent", mContent);
        // Scores are sent as float strings, so a rating of 4 becomes "4.0" and a half star becomes
        // "3.5".
        params.put("opinionScore", "" + mAdviceCount);
        params.put("attitudeScore", "" + mAttitudeCount);
        params.put("whetheronTime", "" + mOnTimeCount);
        params.put("whethertoelp", "" + mHelpCount);
        // The `tags` value is whatever `ImpressionTagLayout.toString()` returns.
        params.put("tags", mTagLayout.toString());
        AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_VALUATION, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mProgressBar.setVisibility(View.GONE);
                if (content != null) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The server message is shown only when `EnvUtil.tokenError` returns false
                        // for this status and message.
                        if (!EnvUtil.tokenError(UserEvaluationActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The `MobclickAgent.onResume`/`onPause` pair marks this activity's foreground time for
        // Umeng analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

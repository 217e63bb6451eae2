/*
 * A form where the user writes a reason and then sends either a refund request or an expert-change
 * request for one order. `init` reads the order id and the mode from the intent extras. The mode
 * sets the title, label and hint, and for the class and VIP modes it fetches rule text into
 * `mTvRule`. A text watcher keeps the trimmed input in `content`, allows submitting only when it
 * is non-empty, caps the text at `MAX_COUNT` characters and updates the remaining-count label.
 * `onClick` checks a minimum length, then sends the request through `RequestBiz`. On a status of 1
 * the screen returns `RESULT_OK` and closes.
 */
package com.obnelia.yuerdashi.order;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.json.JSONException;

/**
 * `findViewById` must fill the view fields before `setListener` and `init` run, because both of
 * them dereference those fields without checking for null.
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The upper bound on input characters. The watcher trims text down to it, and the
     * remaining-count label shows `MAX_COUNT` minus the current length.
     */
    private static final int MAX_COUNT = 1000;

    /**
     * The lower bound, checked against the trimmed `content` only when submit is pressed, not
     * while the user types.
     */
    private static final int MIN_COUNT = 5;
    /**
     * These values are compared with the `isOpenType` intent extra to choose the screen's texts,
     * the rule request and the submit call.
     */
    public static int REFUND_TYPE_ORDER = 0;
    public static int REFUND_TYPE_IGS = 1;
    public static int REFUND_TYPE_CLASS = 2;
    public static int REFUND_TYPE_VIP = 3;

    /**
     * The trimmed text of `mEtRefund`, rewritten on every edit. Both submit calls send this value,
     * so leading and trailing spaces never reach the server.
     */
    private String content = "";

    private ImageButton mIvBack;
    private Button mBtnSubmit;
    private TextView mTvTitle;
    private TextView mTvRule;
    private ProgressBar mPb;
    private EditText mEtRefund;
    private TextView mTvRemainCount;
    private TextView mTvRefundTitle;
    /**
     * Defaults to the order mode, and `init` also uses that mode when the extra is absent.
     */
    private int mOpenType = REFUND_TYPE_ORDER;
    private int mOrderId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_refund);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRemainCount = (TextView) findViewById(R.id.tv_refund_num);
        mTvRefundTitle = (TextView) findViewById(R.id.tv_refund_title);
        mTvRule = (TextView) findViewById(R.id.tv_rule);
        mIvBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mEtRefund = (EditText) findViewById(R.id.et_refund);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mEtRefund.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // The watcher enables submit for any non-blank text, while the five-character minimum
            // is enforced separately in `onClick`.
            public void afterTextChanged(Editable editable) {
                content = editable.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mBtnSubmit.setEnabled(false);
                } else {
                    mBtnSubmit.setEnabled(true);
                }
                editStart = mEtRefund.getSelectionStart();
                editEnd = mEtRefund.getSelectionEnd();
                // Detach while trimming so the edits below don't re-trigger this watcher
                mEtRefund.removeTextChangedListener(this);
                // Each pass removes the character just before the caret until the text fits. For
                // example, 1003 characters with the caret at the end give `delete(1002,1003)`,
                // then `(1001,1002)`, then `(1000,1001)`, leaving 1000 characters with the caret
                // at 1000.
                while (calculateLength(editable.toString()) > MAX_COUNT) {
                    editable.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                // `content` is re-read after trimming so that it matches what is left in the
                // field.
                content = editable.toString().trim();
                mEtRefund.setSelection(editStart);
                // The listener is re-attached only after all deletions and the caret move, so the
                // next user edit is watched again.
                mEtRefund.addTextChangedListener(this);
                // The count uses the untrimmed field text, so spaces reduce the remaining number
                // even though `content` drops leading and trailing ones. Ten typed characters show
                // 990.
                setLeftCount();
            }

        });
    }

    @Override
    protected void init() {
        // Shows the full allowance before any text exists, since the watcher only updates the
        // label after an edit.
        mTvRemainCount.setText("" + MAX_COUNT);
        // An id of 0 is used when the extra is missing, and that value is still sent by the submit
        // calls.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        mOpenType = getIntent().getIntExtra("isOpenType", REFUND_TYPE_ORDER);
        if (mOpenType == REFUND_TYPE_CLASS) {
            mTvTitle.setText("申请退款");
            mTvRefundTitle.setText("退款原因");
            mEtRefund.setHint("请输入退款说明，不少于5字");
            classLoadRule();
        } else if (mOpenType == REFUND_TYPE_IGS) {
            mTvTitle.setText("更换专家");
            mTvRefundTitle.setText("更换原因");
            mEtRefund.setHint("请填写更换原因，不小于5字");
        } else if (mOpenType == REFUND_TYPE_VIP) {
            mTvTitle.setText("申请退款");
            mTvRefundTitle.setText("退款原因");
            mEtRefund.setHint("请说明退款原因");
            vipLoadRule();
        } else {
            mTvTitle.setText("退款申请");
            mTvRefundTitle.setText("退款原因");
            mEtRefund.setHint("请填写退款原因，不小于5字。");
        }
    }

    /**
     * Posts an empty parameter set to `REPLACE_RULE`. On status 1 it puts the `rules` string from
     * the response data into `mTvRule`, which is made visible first so the text appears once it
     * arrives.
     */
    private void classLoadRule() {
        mTvRule.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        AsyncDownloadUtils.getJsonByPost(UserInterface.REPLACE_RULE, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // The progress bar is hidden on every reply, including a null body.
                mPb.setVisibility(View.GONE);
                if (content != null) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        try {
                            mTvRule.setText(baseStatu.getData().getString("rules"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mPb.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Works exactly like `classLoadRule`, except that it reads its rules from
     * `CHILD_VIP_REFUND_RULE`.
     */
    private void vipLoadRule() {
        mTvRule.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        AsyncDownloadUtils.getJsonByPost(UserInterface.CHILD_VIP_REFUND_RULE, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mPb.setVisibility(View.GONE);
                if (content != null) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        try {
                            mTvRule.setText(baseStatu.getData().getString("rules"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mPb.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // `calculateLength` counts characters of the trimmed text. For example, "  abcd  "
                // becomes "abcd", whose length of 4 is below 5, so a toast appears and nothing is
                // sent. The class mode shows its own wording, and every other mode shows a shorter
                // message.
                if (calculateLength(content) < MIN_COUNT) {
                    if (mOpenType == REFUND_TYPE_CLASS) {
                        ToastUtils.show(this, "请输入退款说明，不少于5字", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(this, "不小于5字", Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // The progress bar shown here is hidden again by whichever response callback runs.
                mPb.setVisibility(View.VISIBLE);
                // Only the expert-change mode calls `replaceExpertSubmit`. The class, order and
                // VIP modes all go through `orderSubmit`.
                if (mOpenType == REFUND_TYPE_IGS) {
                    replaceExpertSubmit();
                } else if (mOpenType == REFUND_TYPE_CLASS) {
                    orderSubmit();
                } else {
                    orderSubmit();
                }
                break;
        }
    }

    /**
     * Sends the order id as a decimal string together with `content` through
     * `RequestBiz.refundOrder`. On status 1 it sets `RESULT_OK`, shows the server message and
     * finishes, so the caller can react in its result callback.
     */
    private void orderSubmit() {
        RequestBiz.refundOrder(Integer.toString(mOrderId), content, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mPb.setVisibility(View.GONE);
                if (content != null) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        setResult(RESULT_OK);
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // The server message is shown only when `EnvUtil.tokenError` returns false
                        // for this status and message.
                        if (!EnvUtil.tokenError(RefundActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mPb.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends the order id and `content` through `RequestBiz.editExperts`. Unlike `orderSubmit`, it
     * finishes on status 1 without showing any message.
     */
    private void replaceExpertSubmit() {
        RequestBiz.editExperts(Integer.toString(mOrderId), content, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mPb.setVisibility(View.GONE);
                if (content != null) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!EnvUtil.tokenError(RefundActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mPb.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Adds one per `char`, so the result equals `c.length()` in UTF-16 units. For example, "退款"
     * gives 2, and an empty sequence gives 0.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    private void setLeftCount() {
        mTvRemainCount.setText("" + (MAX_COUNT - getInputCount()));
    }

    private long getInputCount() {
        return calculateLength(mEtRefund.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The `MobclickAgent.onResume`/`onPause` pair marks when this activity is in the
        // foreground for Umeng analytics, so each resume needs its matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Lets the user enter a card number in a grid input and checks it with the server once every cell
 * is filled. While the POST runs, the keyboard is hidden and a loading overlay is shown. Status 1
 * opens OrderCardValidateActivity for a result with the number; any other status shows the server
 * message and then clears the input. When that screen is cancelled the input is cleared; when it
 * returns RESULT_OK this screen finishes with RESULT_OK too. After a failure, the keyboard comes
 * back 200 ms later through mHandler.
 */
package com.obnelia.yuerdashi.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.SFProgressBar;
import com.obnelia.yuerdashi.ui.gridpasswordview.GridPasswordView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

/**
 * @function: 添加卡页面
 */
public class AddOrderCardActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private GridPasswordView mGpvCardNum;
    private LinearLayout mLlLoading;
    private SFProgressBar mProgressBar;
    /**
     * Created in init; showSoftInput uses it, so showSoftInput must not run before init.
     */
    private Handler mHandler;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_add_order_card);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mGpvCardNum = (GridPasswordView) findViewById(R.id.gpv_card_num);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mProgressBar = (SFProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        // Only onInputFinish, fired when the grid is full, does any work; partial input is
        // ignored.
        mGpvCardNum.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                validateCardNum(psw);
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.add_order_card);
        mGpvCardNum.togglePasswordVisibility();
        mHandler = new Handler();
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the validation screen are handled here; other result codes leave the
        // input as it is.
        if (Constant.REQUEST_CODE_ORDER_CARD == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {// 未完成验证，清空输入
                mGpvCardNum.clearPassword();
            } else if (resultCode == Activity.RESULT_OK) {// 验证卡成功，返回上一页
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * @function: 验证卡号
     */
    private void validateCardNum(final String num) {
        // The keyboard is hidden and the overlay shown before the request, and both callbacks hide
        // the overlay again.
        hideSoftInput(mGpvCardNum);
        mProgressBar.animatedWithState(SFProgressBar.State.Progressing);
        mLlLoading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("cardNum", num);
        AsyncDownloadUtils.getJsonByPost(UserInterface.VALIDATE_CARD_NUM, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mLlLoading.setVisibility(View.GONE);
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // Only status 1 counts as a valid card; every other status is treated as a
                // rejection carrying the server's message.
                if (1 == baseStatu.getStatus()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("num", num);
                    IntentUtils.startActivityForResultBottomIn(AddOrderCardActivity.this, OrderCardValidateActivity.class, bundle, Constant.REQUEST_CODE_ORDER_CARD);
                } else {
                    NiftyDialogUtil.showPromptNiftyDialog(AddOrderCardActivity.this, null, baseStatu.getMessage(), "确定",new NiftyDialogUtil.OnPromptDismissListener() {
                        @Override
                        public void onDismiss(NiftyDialogBuilder niftyDialogBuilder) {
                            // Dismissing the prompt clears the rejected number and puts focus back
                            // in the grid for a new try.
                            mGpvCardNum.clearPassword();
                            showSoftInput();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLlLoading.setVisibility(View.GONE);
                // A network failure keeps the entered digits and only reopens the keyboard.
                ToastUtils.show(AddOrderCardActivity.this, "无法获取网络，请稍后重试！", Toast.LENGTH_SHORT);
                showSoftInput();
            }
        });
    }

    /**
     * A single instance is shared, so each showSoftInput call queues the same focus request again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mGpvCardNum.forceInputViewGetFocus();
        }
    };

    //弹出软键盘
    private void showSoftInput() {
        // Focus is forced after a 200 ms delay rather than at once.
        mHandler.postDelayed(mRunnable, 200);
    }
}

/*
 * Screen for resetting a forgotten password with a phone number, an SMS verification code and a
 * new password. The overridden base-activity hooks set the layout, look up the views, attach
 * listeners and, in init, register a layout listener that resizes the logo while the soft keyboard
 * appears to be open. Requesting a code calls RequestBiz and, on success, locks the get button for
 * a 60-second countdown. Submitting validates the three fields and sends the password as a
 * lowercase MD5 hex string. A successful reset returns the phone number and the typed password to
 * the caller as the activity result and finishes.
 */
package com.obnelia.yuerdashi.account;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ImageUtils;

public class ForgetPwdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private LinearLayout mRoot;
    private ImageView mIvLogo;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mEtPhoneNum;
    private ImageView mIvClearPhoneNum;
    private TextView mEtVerificationCode;
    private Button mBtnGet;
    private TextView mEtPassword;
    private ImageView mIvClearPassword;
    private Button mBtnRecover;

    /**
     * Tracks whether the keyboard was judged open, so the logo is rescaled once per open or close
     * rather than on every layout pass.
     */
    private boolean isShowInput = false;

    /**
     * Pixel sizes read in init from the margin36 and margin72 dimensions and passed to
     * ImageUtils.geometricScaling as the logo's two sizes.
     */
    private int mMargin36;
    private int mMargin72;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRoot = (LinearLayout) findViewById(R.id.root);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mEtPhoneNum = (TextView) findViewById(R.id.et_phone_num);
        mIvClearPhoneNum = (ImageView) findViewById(R.id.iv_clear_phone_num);
        mEtVerificationCode = (TextView) findViewById(R.id.et_verification_code);
        mBtnGet = (Button) findViewById(R.id.btn_get);
        mEtPassword = (TextView) findViewById(R.id.et_password);
        mIvClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        mBtnRecover = (Button) findViewById(R.id.btn_recover);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvClearPhoneNum.setOnClickListener(this);
        mBtnGet.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        mBtnRecover.setOnClickListener(this);

        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The recover button is enabled whenever the raw text is non-empty, even if it is
                // only spaces; validate still rejects a blank number after trimming.
                if (s.length() == 0) {
                    mBtnRecover.setEnabled(false);
                    mIvClearPhoneNum.setVisibility(View.GONE);
                } else {
                    mBtnRecover.setEnabled(true);
                    mIvClearPhoneNum.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field is focused and holds non-blank text,
                // so leaving the field hides it.
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(phoneNum)) {
                    mIvClearPhoneNum.setVisibility(View.VISIBLE);
                } else {
                    mIvClearPhoneNum.setVisibility(View.GONE);
                }
            }
        });

        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone field, the password field does not affect the recover button.
                if (s.length() == 0) {
                    mIvClearPassword.setVisibility(View.GONE);
                } else {
                    mIvClearPassword.setVisibility(View.VISIBLE);
                }

            }
        });
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = mEtPassword.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(password)) {
                    mIvClearPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvClearPassword.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.forget_password2);
        mMargin36 = getResources().getDimensionPixelSize(R.dimen.margin36);
        mMargin72 = getResources().getDimensionPixelSize(R.dimen.margin72);

        // 监听键盘弹出来时，界面的变化
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当需要显示的屏幕窗口区域
                int i = mRoot.getRootView().getHeight();
                //获取界面的高度
                int h = mRoot.getHeight();
                //如果当前屏幕区域高度大于当前界面的高度100以上，可以认为键盘正常弹出来，实际值需要根据分辨率适当调整
                if (i - h > 100) {
                    // Global layout fires on every layout pass. For example, a 1920 px root view
                    // with mRoot at 1100 px differs by 820, above the 100 px threshold, so the
                    // keyboard counts as open; the flag keeps the logo from being rescaled again
                    // until it closes.
                    if (!isShowInput) {
                        isShowInput = true;
                        // The sizes go 72 then 36 when the keyboard opens and in the reverse order
                        // when it closes, so the two calls undo each other.
                        ImageUtils.geometricScaling(mIvLogo, mMargin72, mMargin36);
                    }
                } else {
                    if (isShowInput) {
                        isShowInput = false;
                        ImageUtils.geometricScaling(mIvLogo, mMargin36, mMargin72);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_clear_phone_num:
                mEtPhoneNum.setText("");
                break;

            case R.id.btn_get:
                // Only emptiness is checked before requesting a code; the number's format is not
                // checked here.
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
                    return;
                }
                // The reply goes to mAsyncHttpResponseHandler, which starts the countdown only
                // when the returned status is 1.
                RequestBiz.getPhoneCaptcha(phoneNum, "2", 0, mAsyncHttpResponseHandler);
                break;

            case R.id.iv_clear_password:
                mEtPassword.setText("");
                break;

            case R.id.btn_recover:
                // Reuses the phoneNum local declared in the btn_get case, since all cases of a
                // switch share one scope.
                phoneNum = mEtPhoneNum.getText().toString().trim();
                String verificationCode = mEtVerificationCode.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                if (validate(phoneNum, verificationCode, password)){
                    // Only the lowercased MD5 of the trimmed password's default-charset bytes is
                    // sent; the text stays in the field, and mResetHandler reads it again.
                    RequestBiz.resetPwd(phoneNum, EndecodeUtil.MD5(password.getBytes()).toLowerCase(),verificationCode, mResetHandler);
                }
                break;
        }
    }

    /**
     * Checks the fields in order and toasts only for the first empty one: with a number but no
     * code and no password, only the code prompt appears.
     */
    private boolean validate(String phoneNum, String verificationCode, String password) {
        boolean flag = false;
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码", Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    AsyncHttpResponseHandler mAsyncHttpResponseHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            BaseStatu baseStatus = BaseStatu.parseJson(content);
            // Status 1 starts the countdown, 101 opens LoginActivity's phone-call dialog with the
            // server message, and any other status is toasted unless EnvUtil.tokenError returns
            // true.
            if (baseStatus.getStatus() == 1) {

                // Ticks every second for 60 seconds, and the label shows whole seconds left by
                // integer division, e.g. 42700 ms shows 42. Making the button unclickable on each
                // tick blocks new requests until onFinish restores it.
                new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        mBtnGet.setClickable(false);
                        mBtnGet.setText(millisUntilFinished / 1000 + "秒后重新发送");
                    }

                    @Override
                    public void onFinish() {
                        mBtnGet.setClickable(true);
                        mBtnGet.setText("重新发送");
                    }
                }.start();
            } else if (baseStatus.getStatus() == 101) {// 需呼叫系统电话
                LoginActivity.callPhoneDialog(ForgetPwdActivity.this, baseStatus.getMessage());
            } else if (!EnvUtil.tokenError(ForgetPwdActivity.this,baseStatus.getStatus(),baseStatus.getMessage())){
                ToastUtils.show(ThreeUOLApplication.context, baseStatus.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // Network failures show the generic network-error text through the application
            // context.
            ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    };

    AsyncHttpResponseHandler mResetHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            // Replies with any status code other than 200 end here with no message shown.
            if (statusCode == 200) {
                BaseStatu base = AutoParseJsonUtils.parseJson2Object(content, BaseStatu.class);
                // On status 1, the trimmed phone and password texts are returned under the keys
                // phone and password with RESULT_OK before the screen finishes.
                if (base.getStatus() == 1) {
                    Intent i = new Intent();
                    String phone = mEtPhoneNum.getText().toString().trim();
                    String pwd = mEtPassword.getText().toString().trim();
                    i.putExtra("phone", phone);
                    i.putExtra("password", pwd);
                    setResult(RESULT_OK, i);
                    finish();
                }
                // The server message is toasted for success and failure alike; on success this
                // happens after finish has been called.
                if (base.getMessage() != null) {
                    ToastUtils.show(ForgetPwdActivity.this, base.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            ToastUtils.show(ForgetPwdActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call, so the analytics session covers the time this screen is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

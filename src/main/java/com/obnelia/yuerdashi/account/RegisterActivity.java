/*
 * Drives a phone-number sign-up screen that also offers QQ, WeChat and Sina third-party login. The
 * send-code button requests a captcha and, on a status of 1, locks itself behind a 60-second
 * countdown. The register button validates the fields, sends the phone, the lowercased MD5 of the
 * password and the code, and on success hands phone and password back to the caller through
 * setResult before finishing. Each third-party button starts an SSO login through SnsSSOLogin and
 * passes the authorized user to AccountUtils.sNsLogin, whose outcome lands in loginResult. The
 * progress dialog, the SSO helper and the keyboard flag are fields shared by these callbacks, and
 * the EventBus registration from onCreate to onDestroy lets WeChat responses close the dialog.
 */
package com.obnelia.yuerdashi.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.listener.SnsAuthListener;
import com.android.extras.sns.model.SnsUser;
import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.model.Register;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ImageUtils;
import com.obnelia.yuerdashi.wechatalipay.WechatUtil;

import de.greenrobot.event.EventBus;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private LinearLayout mRoot;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvLogo;
    private EditText mEtPhoneNum;
    private ImageView mIvClearPhoneNum;
    private EditText mEtVerificationCode;
    private Button mBtnSendCode;
    private EditText mEtPassword;
    private ImageView mIvClearPassword;
    private CheckBox mAgreement;
    private TextView mAgreementUrl;
    private ImageView mIvWechat;
    private ImageView mIvQq;
    private ImageView mIvSina;
    private Button mBtnRegister;

    /**
     * Holds only the most recently shown dialog; each showProgressDialog call replaces it, so
     * hideProgressDialog can only cancel the latest one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by whichever third-party login ran last and used by onActivityResult to pass
     * authorization results back; null until the first such login.
     */
    private SnsSSOLogin mSnsSSOLogin;
    /**
     * Kept current by the text watchers and re-read on register click; the register handler puts
     * these plain values, not the hashed password, into the result intent.
     */
    private String mPhone;
    private String mPwd;
    /**
     * Logo size in pixels while the soft keyboard is up; mMargin72 is the size while it is down.
     * Both are read from dimension resources in init.
     */
    private int mMargin36;
    private int mMargin72;
    /**
     * Last known keyboard state, so the logo is rescaled once per show or hide transition rather
     * than on every layout pass.
     */
    private boolean isShowInput = false;
    /**
     * 第三方登录结果
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

        @Override
        public void onSuccess(Account accunt) {
            hideProgressDialog();
            if (accunt != null) {
                ToastUtils.show(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
                RequestBiz.setAlias(Integer.toString(accunt.getUserId()));
                EventBus.getDefault().post(accunt);
                if (RegisterActivity.this != null && accunt.getGestationStage() < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jump_flag", 1);
                    IntentUtils.startActivity(RegisterActivity.this, StageActivity.class, bundle);
                } else {
                    EventBus.getDefault().post(new UpdataMenu());
                }
                RegisterActivity.this.finish();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            hideProgressDialog();
            if (errorMessage != null) {
                ToastUtils.show(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; this registration is what lets
        // onEventMainThread receive BaseResp events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRoot = (LinearLayout) findViewById(R.id.root);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mIvClearPhoneNum = (ImageView) findViewById(R.id.iv_clear_phone_num);
        mEtVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mBtnSendCode = (Button) findViewById(R.id.btn_send_code);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        mAgreement = (CheckBox) findViewById(R.id.agreement);
        mAgreementUrl = (TextView) findViewById(R.id.agreement_url);
        mIvWechat = (ImageView) findViewById(R.id.iv_wechat);
        mIvQq = (ImageView) findViewById(R.id.iv_qq);
        mIvSina = (ImageView) findViewById(R.id.iv_sina);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mAgreementUrl.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvQq.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mIvClearPhoneNum.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling follows the untrimmed length, so a field holding only spaces enables
                // the register button even though mPhone trims to empty; validate then rejects it.
                mPhone = s.toString().trim();
                if (s.length() == 0) {
                    mBtnRegister.setEnabled(false);
                    mIvClearPhoneNum.setVisibility(View.GONE);
                } else {
                    mBtnRegister.setEnabled(true);
                    mIvClearPhoneNum.setVisibility(View.VISIBLE);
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
                // The clear icon shows whenever the field holds any character, spaces included.
                mPwd = s.toString().trim();
                if (s.length() == 0) {
                    mIvClearPassword.setVisibility(View.GONE);
                } else {
                    mIvClearPassword.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.register2);
        // 同意协议按钮
        SpannableString ssb = new SpannableString(getString(R.string.agree_auth));
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_00b42d));
        // Colors the characters at indices 3 to 6 of the agreement text green, since the end index
        // 7 is exclusive; a string resource shorter than 7 characters would make setSpan throw.
        ssb.setSpan(greenSpan, 3, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgreementUrl.setText(ssb);
        mMargin36 = getResources().getDimensionPixelSize(R.dimen.margin36);
        mMargin72 = getResources().getDimensionPixelSize(R.dimen.margin72);
        // 软键盘弹出时缩小logo，收起时恢复
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the soft keyboard resizes this layout, its height drops below the window
                // root's. A gap above 100 pixels counts as the keyboard being shown, e.g. a root
                // of 1920 and a layout of 1100 gives 820.
                int heightDiff = mRoot.getRootView().getHeight() - mRoot.getHeight();
                if (heightDiff > 100) {
                    if (!isShowInput) {
                        isShowInput = true;
                        // Shrinks the logo from mMargin72 to mMargin36; the branch below reverses
                        // the same call to restore it.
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
    public void onClick(View view) {
        switch (view.getId()) {
            //微信登陆
            case R.id.iv_wechat:
                // WeChat login starts only when WechatUtil reports the app present; otherwise a
                // toast asks the user to install it.
                if(WechatUtil.checkWeChatExit(this)){
                    wechatLogin();
                }else{
                    ToastUtils.show(this,"您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_SHORT);
                }
                break;
            //QQ登陆
            case R.id.iv_qq:
                qqLogin();
                break;
            //点击发送验证码按钮
            case R.id.btn_send_code:
                //输入手机号码
                String phone = mEtPhoneNum.getText().toString().trim();
                // Only emptiness is checked here; any non-empty trimmed text is sent as the phone
                // number.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
                } else {
                    // The reply goes to mAsyncHttpResponseHandler, which starts the resend lockout
                    // on success.
                    RequestBiz.getPhoneCaptcha(phone, "1", 0, mAsyncHttpResponseHandler);
                }
                break;
            //跳转至协议界面
            case R.id.agreement_url:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.register-host.example/files/minicourseuser_pact.html");
                bundle.putString("title", "服务协议");
                // Opens the agreement in BaseWebViewActivity, passing the page address and title
                // in the bundle.
                IntentUtils.startActivity(this, BaseWebViewActivity.class, bundle);
                break;
            //关闭
            case R.id.iv_back:
                onBackPressed();
                break;
            //清除手机号码
            case R.id.iv_clear_phone_num:
                // Clearing fires the phone watcher, which disables the register button and hides
                // this icon again.
                mEtPhoneNum.setText("");
                break;
            case R.id.iv_clear_password:
                mEtPassword.setText("");
                break;
            //微博登陆
            case R.id.iv_sina:
                sinaLogin();
                break;
            //注册
            case R.id.btn_register:
                mPhone = mEtPhoneNum.getText().toString().trim();
                String code = mEtVerificationCode.getText().toString().trim();
                mPwd = mEtPassword.getText().toString().trim();
                // The network request is made only after validate passes. The password travels as
                // the lowercase hex MD5 of its default-charset bytes.
                if (validate(mPhone, code, mPwd, mAgreement.isChecked())) {
                    RequestBiz.register(mPhone, EndecodeUtil.MD5(mPwd.getBytes()).toLowerCase(), code, mRegisterHandler);
                }
                break;
        }
    }

    AsyncHttpResponseHandler mAsyncHttpResponseHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            BaseStatu baseStatu = BaseStatu.parseJson(content);
            if (baseStatu.getStatus() == 1) {
                // Runs for 60000 ms with a tick each 1000 ms. The label uses integer division, so
                // 42700 ms left shows 42. Each tick keeps the button unclickable until onFinish
                // restores it.
                new CountDownTimer(60000, 1000) {
                    // 每间隔一秒实现哪些工作
                    public void onTick(long millisUntilFinished) {
                        //更改按钮的信息为锁定
                        mBtnSendCode.setClickable(false);
                        //设置当前锁定时间
                        mBtnSendCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
                    }

                    // 计时完毕时触发
                    public void onFinish() {
                        //说明锁定时间已经结束，可以更改按钮的状态
                        mBtnSendCode.setClickable(true);
                        mBtnSendCode.setText("重新发送");
                    }
                }.start();
            } else {
                // EnvUtil.tokenError gets the first chance to handle the status; the server
                // message is toasted only when it returns false.
                if (!EnvUtil.tokenError(RegisterActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // A transport failure leaves the send button clickable, since no countdown starts.
            ToastUtils.show(ThreeUOLApplication.context, "获取验证码失败", Toast.LENGTH_SHORT);
        }
    };

    AsyncHttpResponseHandler mRegisterHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            Json4Object<Register> json4Object = Json4Object.fromJson(content, Register.class);
            // An unparseable body ends here silently, with no message to the user.
            if (json4Object == null) {
                return;
            }
            Register register = json4Object.getData();
            // Missing data and any status other than 1 are both treated as a failed registration.
            if (register == null || json4Object.getStatus() != 1) {
                if (!EnvUtil.tokenError(RegisterActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                }
                return;
            }
            ToastUtils.show(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
            // The caller receives the phone and the plain password as extras with RESULT_OK, and
            // this screen then finishes.
            Intent data = new Intent();
            data.putExtra("phone", mPhone);
            data.putExtra("password", mPwd);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            ToastUtils.show(ThreeUOLApplication.context, getString(R.string.no_network_exception), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Checks run in a fixed order: phone, code, password presence, password length, agreement. The
     * first failure shows its toast and returns false. Length must be 6 to 24 inclusive, so 5
     * characters fail, 24 pass and 25 fail. The parameter names shadow the fields, so only the
     * arguments are checked.
     */
    protected boolean validate(String mPhone, String code, String mPwd, Boolean isChecked) {
        boolean flag = false;
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtils.show(this, getString(R.string.please_enter_num), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this, getString(R.string.please_enter_validata_code), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(mPwd)) {
            ToastUtils.show(this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT);
        } else if (mPwd.length() < 6 || mPwd.length() > 24) {
            ToastUtils.show(this, getString(R.string.password_validate), Toast.LENGTH_SHORT);
        } else if (!isChecked) {
            ToastUtils.show(this, getString(R.string.please_read_auth), Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * QQ授权（平台类型 3）
     */
    public void qqLogin() {
        // The dialog is shown before SSO starts; onFail hides it, as does loginResult after the
        // account call.
        showProgressDialog(this.getResources().getString(R.string.login_ing));
        SnsAuthListener listener = new SnsAuthListener() {

            @Override
            public void onSucceeded(Context applicationContext, SnsUser openUser) {
                if (RegisterActivity.this != null) {
                    AccountUtils.sNsLogin(RegisterActivity.this, openUser, 3, loginResult);
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onFail(Context applicationContext, String errMessage) {
                super.onFail(applicationContext, errMessage);
                hideProgressDialog();
            }
        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 3, listener);
    }

    /**
     * 微信授权（平台类型 5）
     */
    public void wechatLogin() {
        // Unlike the QQ and Sina flows, the dialog appears only after authorization succeeds;
        // onFail and a BaseResp event in onEventMainThread can still hide it.
        SnsAuthListener listener = new SnsAuthListener() {

            @Override
            public void onSucceeded(Context applicationContext, SnsUser openUser) {

                if (RegisterActivity.this != null) {
                    showProgressDialog(RegisterActivity.this.getResources().getString(R.string.login_ing));
                    AccountUtils.sNsLogin(RegisterActivity.this, openUser, 5, loginResult);
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onFail(Context applicationContext, String errMessage) {
                super.onFail(applicationContext, errMessage);
                hideProgressDialog();
            }
        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 5, listener);
    }

    /**
     * 微博授权（平台类型 1）
     */
    private void sinaLogin() {
        showProgressDialog(this.getResources().getString(R.string.login_ing));
        SnsAuthListener listener = new SnsAuthListener() {

            @Override
            public void onSucceeded(Context applicationContext, SnsUser openUser) {
                if (RegisterActivity.this != null) {
                    AccountUtils.sNsLogin(RegisterActivity.this, openUser, 1, loginResult);
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onFail(Context applicationContext, String errMessage) {
                super.onFail(applicationContext, errMessage);
                hideProgressDialog();
            }
        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 1, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread. Only errCode -2 dismisses the dialog; null
     * responses and other codes are ignored.
     */
    public void onEventMainThread(BaseResp resp) {
        if (resp != null) {
            if (resp.errCode == -2) {
                hideProgressDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the SSO helper; before any third-party login it is null and
        // results are dropped.
        if (mSnsSSOLogin != null) {
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgressDialog(String msg) {
        // A new non-cancelable spinner dialog is built on each call, so the back key cannot
        // dismiss it; only hideProgressDialog closes it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog was ever shown; the reference is kept after cancel.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }
}

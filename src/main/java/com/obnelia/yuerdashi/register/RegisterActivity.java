/*
 * Runs a phone-number sign-up screen. The user types a phone number, requests a verification code
 * through a picture-code dialog, enters the code and a password, ticks the agreement and submits.
 * Text watchers keep mPhone, mPwd and the clear icons in step with the fields. The register click
 * validates the input, sends the request through RequestBiz.register, and on success
 * mRegisterHandler hands the phone and password back to the caller as RESULT_OK. A global layout
 * listener watches the keyboard height to resize the logo, and the activity stays registered with
 * EventBus from onCreate to onDestroy to receive BaseResp events.
 */
package com.obnelia.yuerdashi.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.obnelia.yuerdashi.common.utils.NetworkUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.model.Register;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.ui.GraphicCodeDialog;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ImageUtils;

import de.greenrobot.event.EventBus;

/**
 * @title 注册界面
 */
public class RegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private LinearLayout mRoot;
    private ImageView mIvLogo;
    private EditText mEtPhoneNum;
    private ImageView mIvClearPhoneNum;
    private EditText mEtVerificationCode;
    private Button mBtnSendCode;
    private EditText mEtPassword;
    private ImageView mIvClearPassword;
    private CheckBox mAgreement;
    private TextView mAgreementUrl;
    private Button mBtnRegister;
    /**
     * Replaced by a new instance on each showProgressDialog call and null until the first one;
     * hideProgressDialog acts only on the latest instance.
     */
    private ProgressDialog mProgressDialog;
    private SnsSSOLogin mSnsSSOLogin;
    /**
     * Trimmed phone text, written by the phone watcher and again on the register click;
     * mRegisterHandler reads it to fill the result intent.
     */
    private String mPhone;
    /**
     * Trimmed plaintext password, set the same way as mPhone; the request carries only its hash,
     * but the result intent carries this value.
     */
    private String mPwd;
    /**
     * Created lazily on the first send-code click and reused after that, with only its phone
     * refreshed.
     */
    private GraphicCodeDialog mDialog;


    /**
     * True while the keyboard is taken as open, so the layout listener scales the logo once per
     * open or close and not on every layout pass.
     */
    private boolean isShowInput = false;
    /**
     * Pixel sizes of the two margin dimensions, read in init and passed to
     * ImageUtils.geometricScaling as the two logo sizes.
     */
    private int mMargin36;
    private int mMargin72;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEventMainThread receives BaseResp events
        // for as long as the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void findViewById() {
        // Every view field stays null until this runs, and setListener and init dereference them,
        // so this lookup must come first.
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
        mBtnRegister = (Button) findViewById(R.id.btn_register);

    }

    @Override
    protected void setListener() {

        mIvBack.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mAgreementUrl.setOnClickListener(this);
        mIvClearPhoneNum.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        // The register button's enabled state depends only on whether this field is empty; the
        // code, password and agreement are checked later by validate.
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhone = s.toString().trim();
                // Tests the untrimmed length, so a field of only spaces still enables register and
                // shows the clear icon while mPhone is empty; validate later rejects it.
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
                // Only the clear icon follows the password field; the register button does not
                // depend on it.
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

        SpannableString ssb = new SpannableString(getString(R.string.agree_auth));
        // Colors the characters at indices 3 to 6 (end 7 is exclusive), four in all, with the
        // primary color. The agree_auth string must be at least seven characters long, or setSpan
        // throws.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgreementUrl.setText(ssb);

        mMargin36 = getResources().getDimensionPixelSize(R.dimen.margin36);
        mMargin72 = getResources().getDimensionPixelSize(R.dimen.margin72);


        /**
         * 监听输入状态
         */
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                /**
                 * r will be populated with the coordinates of your view that
                 * area still visible.
                 */
                mRoot.getWindowVisibleDisplayFrame(r);

                // Height of the window's root view, used as the full screen height to compare
                // against the visible frame.
                final int screenHeight = mRoot.getRootView().getHeight();

                /**
                 * r.bottom is the position above soft keypad or device button.
                 * if keypad is shown, the r.bottom is smaller than that before.
                 */
                int keypadHeight = screenHeight - r.bottom;

                // A gap over 150 pixels counts as an open keyboard. For example, a root height of
                // 1920 with a visible bottom of 1100 gives 820 and counts as open, while a gap of
                // 96 counts as closed.
                if (keypadHeight > 150) {// 输入的时候
                    if (!isShowInput) {
                        isShowInput = true;
                        // Called with the 72 then the 36 margin size when the keyboard opens, and
                        // with the two swapped when it closes.
                        ImageUtils.geometricScaling(mIvLogo, mMargin72, mMargin36);
                    }
                } else {
                    // 输入键盘消失的时候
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
            case R.id.btn_send_code:
                // Only emptiness is checked before the picture-code dialog opens, and the dialog
                // receives the trimmed number.
                String phone = mEtPhoneNum.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
                    return;
                }
                showDialog(phone);
                break;
            case R.id.agreement_url:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.service.example/files/minicourseuser_pact.html");
                bundle.putString("title", "服务协议");
                // Opens the agreement page in the shared web view activity, which receives its
                // address and title through the bundle keys "url" and "title".
                IntentUtils.startActivity(this, BaseWebViewActivity.class, bundle);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear_phone_num:
                mEtPhoneNum.setText("");
                break;
            case R.id.iv_clear_password:
                mEtPassword.setText("");
                break;
            case R.id.btn_register:
                // Reads every field fresh instead of relying on the watcher values, so mPhone and
                // mPwd match exactly what is sent.
                mPhone = mEtPhoneNum.getText().toString().trim();
                String code = mEtVerificationCode.getText().toString().trim();
                mPwd = mEtPassword.getText().toString().trim();
                // Sends the phone, the lowercased result of EndecodeUtil.MD5 over the password's
                // bytes, and the code; the outcome arrives in mRegisterHandler.
                if (validate(mPhone, code, mPwd, mAgreement.isChecked())) {
                    //注册
                    RequestBiz.register(mPhone, EndecodeUtil.MD5(mPwd.getBytes()).toLowerCase(), code, mRegisterHandler);
                }
                break;
        }

    }

    /**
     * 验证表单
     */
    protected boolean validate(String phone, String code, String pwd, Boolean isChecked) {

        // The checks run in a fixed order and stop at the first failure, so only one toast shows.
        // For example, an empty code together with a 5-character password reports the missing
        // code, not the length.
        boolean isLegeal = true;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, getString(R.string.please_enter_num), Toast.LENGTH_SHORT);
            isLegeal = false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this, getString(R.string.please_enter_validata_code), Toast.LENGTH_SHORT);
            isLegeal = false;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT);
            isLegeal = false;
        } else if (pwd.length() < 6 || pwd.length() > 24) {
            ToastUtils.show(this, getString(R.string.password_validate), Toast.LENGTH_SHORT);
            isLegeal = false;
        } else if (!isChecked) {
            ToastUtils.show(this, getString(R.string.please_read_auth), Toast.LENGTH_SHORT);
            isLegeal = false;
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接，请重试", Toast.LENGTH_SHORT);
            isLegeal = false;
        }
        return isLegeal;
    }

    //获取验证码
    AsyncHttpResponseHandler mAsyncHttpResponseHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            // Status 1 starts a 60-second lockout on the send button. Any other status goes first
            // to EnvUtil.tokenError, and the server message is shown only if that returns false.
            BaseStatu baseStatu = BaseStatu.parseJson(content);
            if (baseStatu.getStatus() == 1) {
                // 倒计时60秒
                new CountDownTimer(60000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        mBtnSendCode.setClickable(false);
                        // Integer division of the remaining milliseconds, so 59432 shows as 59;
                        // onFinish re-enables the button and sets the resend text.
                        mBtnSendCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
                    }

                    public void onFinish() {
                        mBtnSendCode.setClickable(true);
                        mBtnSendCode.setText("重新发送");
                    }
                }.start();

            } else {
                if (!EnvUtil.tokenError(RegisterActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            ToastUtils.show(ThreeUOLApplication.context, "获取验证码失败", Toast.LENGTH_SHORT);
        }
    };

    //注册结果
    AsyncHttpResponseHandler mRegisterHandler = new StringHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            // If parsing yields null, this handler does nothing and shows no toast.
            Json4Object<Register> json4Object = Json4Object.fromJson(content, Register.class);
            if (json4Object != null) {
                Register register = json4Object.getData();
                // Success needs both status 1 and non-null data. Status 1 with null data falls
                // into the error branch, which offers the status to EnvUtil.tokenError and
                // otherwise shows the server message.
                if (register != null && json4Object.getStatus() == 1) {
                    ToastUtils.show(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);

                    Intent data = new Intent();
                    // Returns the trimmed phone and plaintext password to the caller with
                    // RESULT_OK, then closes this screen.
                    data.putExtra("phone", mPhone);
                    data.putExtra("password", mPwd);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    if (!EnvUtil.tokenError(RegisterActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                        ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // Every transport failure, whatever the error, is reported with the same no-network
            // message.
            ToastUtils.show(ThreeUOLApplication.context, getString(R.string.no_network_exception), Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //EventBus订阅者
    public void onEventMainThread(BaseResp resp) {
        // EventBus delivers to onEventMainThread on the main thread. Only a user-cancel response
        // acts here, by hiding the progress dialog; null and other error codes are ignored.
        if (resp != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                hideProgressDialog();
            }
        }
    }


    /**
     * On success with a non-null account, this shows a toast, sets a push alias from the user id
     * and posts the Account for other subscribers. It then either opens the stage screen or posts
     * a menu refresh, and finishes in both cases. A null account only hides the dialog.
     */
    AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

        @Override
        public void onSuccess(Account accunt) {
            hideProgressDialog();
            if (accunt != null) {
                ToastUtils.show(RegisterActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
                RequestBiz.setAlias(Integer.toString(accunt.getUserId()));
                EventBus.getDefault().post(accunt);
                // A gestation stage below 1, such as 0, opens StageActivity with jump_flag 1; a
                // stage of 1 or more posts UpdataMenu instead.
                if (RegisterActivity.this != null && accunt.getGestationStage() < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jump_flag", 1);
                    IntentUtils.startActivity(RegisterActivity.this, StageActivity.class, bundle);
                } else {
                    EventBus.getDefault().post(new UpdataMenu());
                }
                finish();

            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // The dialog is hidden first, because showProgressDialog makes it non-cancelable and
            // nothing else would close it.
            hideProgressDialog();
            if (errorMessage != null) {
                ToastUtils.show(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls come in pairs: resume here and pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when mSnsSSOLogin is set; otherwise nothing handles them
        // here.
        if (mSnsSSOLogin != null) {
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgressDialog(String msg) {
        // Builds a fresh spinner on every call and does not cancel one that is already showing. It
        // is non-cancelable, so only hideProgressDialog closes it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            // Before the first show the field is null, so this call does nothing; cancel also
            // dismisses a visible dialog.
            mProgressDialog.cancel();
        }
    }

    private void showDialog(String phone) {
        // The type and source values are set only once, when the dialog is built, and every later
        // click reuses that configuration.
        if (mDialog == null) {
            mDialog = new GraphicCodeDialog(this);
            mDialog.setType(2);
            mDialog.setFrom(1);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setListener(new GraphicCodeDialog.OnDismissListener() {

                @Override
                public void onDismiss(int errorCode) {
                    // Error code 1 from the dialog starts the same 60-second send-button countdown
                    // as a successful code response; other codes leave the button unchanged.
                    if (1 == errorCode) {
                        new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                mBtnSendCode.setClickable(false);
                                mBtnSendCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
                            }

                            public void onFinish() {
                                mBtnSendCode.setClickable(true);
                                mBtnSendCode.setText("重新发送");
                            }
                        }.start();
                    }
                }
            });
        }
        // The phone is set on every show, so the reused dialog always works with the number typed
        // most recently.
        mDialog.setPhone(phone);
        mDialog.show();
    }

}

/*
 * Login screen that takes a phone number and password, or hands off to one of three third-party
 * sign-in flows, and reports the Account that comes back. It overrides the base class hooks
 * loadViewLayout, findViewById, setListener and init, and init restores the last phone number and
 * avatar and wires the input watchers. Every login route ends in the shared loginResult callback,
 * which closes the progress dialog, publishes the Account on EventBus, and then opens
 * StageActivity or posts UpdataMenu before finishing. The activity stays registered on EventBus
 * from onCreate to onDestroy, so a cancelled third-party response can dismiss the spinner.
 */
package com.obnelia.yuerdashi.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.listener.SnsAuthListener;
import com.android.extras.sns.model.SnsUser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.ui.RoundImageView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.ImageUtils;
import com.obnelia.yuerdashi.wechatalipay.WechatUtil;

import de.greenrobot.event.EventBus;

/**
 * Handles all of its clickable controls itself through onClick, dispatching on the view id.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private View root;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RoundImageView mIvAvatar;
    private Button mBtnLogin;
    private TextView mTvForgetPassword;
    private TextView mTvRegister;
    private EditText mEtPhoneNum;
    private ImageView mIvClearPhoneNum;
    private EditText mEtPassword;
    private ImageView mIvClearPassword;
    private ImageView mIvWechat;
    private ImageView mIvQq;
    private ImageView mIvSina;

    /**
     * 标记是否显示输入框
     */
    private boolean isShowInput = false;

    /**
     * Request codes for the forget-password and register screens; onActivityResult logs in
     * automatically only when one of these two comes back with RESULT_OK.
     */
    public final static int FORGET_PWD_REQUEST_CODE = 1;
    public final static int REGISTER_REQUEST_CODE = 2;
    //快速登陆第三方sns
    private ProgressDialog mProgressDialog;
    /**
     * Holds the most recently started third-party session so onActivityResult can forward results
     * to it; each qq, wechat or sina login replaces it.
     */
    private SnsSSOLogin mSnsSSOLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration is paired with the unregister in onDestroy, and onEventMainThread
        // receives events only between the two.
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login2);
    }

    @Override
    protected void findViewById() {
        root = findViewById(R.id.root);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvAvatar = (RoundImageView) findViewById(R.id.iv_avatar);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mIvClearPhoneNum = (ImageView) findViewById(R.id.iv_clear_phone_num);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        mIvWechat = (ImageView) findViewById(R.id.iv_wechat);
        mIvQq = (ImageView) findViewById(R.id.iv_qq);
        mIvSina = (ImageView) findViewById(R.id.iv_sina);

        mRlPhoneValue = (RelativeLayout) findViewById(R.id.rl_phone_value);
        mIvValueClear = (ImageView) findViewById(R.id.iv_value_clear);
        mLlPhoneInput = (LinearLayout) findViewById(R.id.ll_phone_input);
        mLlPhoneInputLine = findViewById(R.id.ll_phone_input_line);
        mTvAccount = (TextView) findViewById(R.id.tv_account);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvQq.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        // mIvValueClear belongs to the saved-number row; its click switches back to the editable
        // phone field.
        mIvValueClear.setOnClickListener(this);
        mIvClearPhoneNum.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
    }

    /**
     * 登陆结果监听
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {
        @Override
        public void onSuccess(Account accunt) {
            // The spinner is dismissed whether or not an account came back; a null account leaves
            // the screen open with no toast.
            hideProgressDialog();
            if (accunt != null) {
                ToastUtils.show(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
                // 设置别名
                RequestBiz.setAlias(Integer.toString(accunt.getUserId()));
                // Sent to all EventBus subscribers before this screen decides where to go next.
                EventBus.getDefault().post(accunt);

                if (null != LoginActivity.this) {
                    // 登陆成功之后 如果没有关注怀孕阶段
                    if (accunt.getGestationStage() < 1) {
                        // A stage below 1 counts as not set: stage 0 opens StageActivity with
                        // jump_flag 1, while stage 2 posts UpdataMenu instead.
                        Bundle bundle = new Bundle();
                        bundle.putInt("jump_flag", 1);
                        IntentUtils.startActivity(LoginActivity.this, StageActivity.class, bundle);
                    } else {
                        EventBus.getDefault().post(new UpdataMenu());
                    }
                }

                // Runs for every non-null account, after whichever screen or event was chosen.
                LoginActivity.this.finish();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // A null errorMessage still closes the dialog but shows no toast.
            hideProgressDialog();
            if (errorMessage != null) {
                ToastUtils.show(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.login);

        // Enabled at start even when the prefilled phone is empty, because the phone watcher that
        // toggles it is attached only later in init.
        mBtnLogin.setEnabled(true);

        // With a saved login phone, the read-only row shows that number and its cached avatar;
        // with none, the editable phone input is shown.
        String phone = AccountUtils.getLoginPhone(this);
        if (TextUtils.isEmpty(phone)) {
            showPhoneTv();
        } else {
            hidePhoneTv();

            String icon = AccountUtils.getUserIcon(this, phone);
            if (!TextUtils.isEmpty(icon)) {
                UniversalImageLoadTool.disPlay(icon, mIvAvatar, R.mipmap.ic_login_avatar);
            }
            mTvAccount.setText(phone);
        }
        // The phone is always copied into the edit field, so a login from the read-only row still
        // reads it from mEtPhoneNum; this runs before the text watcher is attached and does not
        // touch the button.
        mEtPhoneNum.setText(phone);

        // Global layout callbacks fire on every layout pass, so the height check here runs each
        // time the window resizes, including when the soft keyboard opens or closes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A gap above 100 pixels between the root view and this layout counts as the
                // keyboard being open; for example 1920 minus 1100 gives 820, so the avatar
                // shrinks from mMargin72 to mMargin36.
                int deltaHeight = root.getRootView().getHeight() - root.getHeight();
                if(deltaHeight > 100) { //控制键盘、
                    // isShowInput limits scaling to once per change, so repeated layout passes
                    // with the keyboard open do not shrink the avatar again.
                    if(!isShowInput){
                        isShowInput = true;
                        ImageUtils.geometricScaling(mIvAvatar, mMargin72, mMargin36);
                    }
                }else{
                    if(isShowInput){
                        isShowInput = false;
                        ImageUtils.geometricScaling(mIvAvatar, mMargin36, mMargin72);
                    }
                }
            }
        });
        // The two pixel sizes the avatar switches between, read from dimen resources.
        mMargin36 = getResources().getDimensionPixelSize(R.dimen.margin36);
        mMargin72 = getResources().getDimensionPixelSize(R.dimen.margin72);

        // The phone clear icon shows only while the field has focus and holds text that is not
        // blank; because of trim, a field of spaces counts as empty.
        mEtPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = mEtPhoneNum.getText().toString().trim().length();
                    if (length == 0) {
                        mIvClearPhoneNum.setVisibility(View.GONE);
                    } else {
                        mIvClearPhoneNum.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIvClearPhoneNum.setVisibility(View.GONE);
                }
            }
        });
        // Same rule for the password, but the length is not trimmed, so spaces count as text.
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = mEtPassword.getText().toString().length();
                    if (length == 0) {
                        mIvClearPassword.setVisibility(View.GONE);
                    } else {
                        mIvClearPassword.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIvClearPassword.setVisibility(View.GONE);
                }
            }
        });
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone disables login and hides the clear icon, and any character turns
                // both back on, even without focus.
                int length = s.length();
                if (length == 0) {
                    mBtnLogin.setEnabled(false);
                    mIvClearPhoneNum.setVisibility(View.GONE);
                } else {
                    mBtnLogin.setEnabled(true);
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
                int length = s.length();
                if (length == 0) {
                    mIvClearPassword.setVisibility(View.GONE);
                } else {
                    mIvClearPassword.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed here are ignored.
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                onBackPressed();
                break;
            // 清除手机号输入框内容
            case R.id.iv_clear_phone_num:
                // mTvAccount is cleared too, so the saved-number row no longer shows the old
                // phone.
                mEtPhoneNum.setText("");
                mTvAccount.setText("");
                break;
            // 清除密码输入框内容
            case R.id.iv_clear_password:
                mEtPassword.setText("");
                break;
            // 清除登录框的信息
            case R.id.iv_value_clear:
                // Switches from the saved-number row back to editable input before clearing, so a
                // different phone can be typed.
                showPhoneTv();

                mEtPhoneNum.setText("");
                mTvAccount.setText("");
                break;

            // 登录
            case R.id.btn_login:
                // Both values are trimmed, so spaces around the password are dropped before it is
                // checked and sent.
                String phone = this.mEtPhoneNum.getText().toString().trim();
                String pwd = mEtPassword.getText().toString().trim();
                // The progress dialog appears only when validate passes; otherwise validate has
                // already shown a toast for the missing field.
                if (validate(phone, pwd)) {
                    //展示ProgressDialog
                    showProgressDialog(getResources().getString(R.string.login_ing));

                    // 登录
                    AccountUtils.login(this, phone, pwd, loginResult);
                }
                break;
            //忘记密码
            case R.id.tv_forget_password:
                IntentUtils.startActivityForResult(this, com.obnelia.yuerdashi.register.ForgetPwdActivity.class, null, FORGET_PWD_REQUEST_CODE);
                break;
            //注册
            case R.id.tv_register:
                IntentUtils.startActivityForResult(this, com.obnelia.yuerdashi.register.RegisterActivity.class, null, REGISTER_REQUEST_CODE);
                break;
            // qq登录
            case R.id.iv_qq:
                qqLogin();
                break;
            // 微信登录
            case R.id.iv_wechat:
                // The wechat flow starts only when WechatUtil.checkWeChatExit confirms the app is
                // present; otherwise only a toast is shown.
                if (WechatUtil.checkWeChatExit(this)) {
                    wechatLogin();
                } else {
                    ToastUtils.show(this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_SHORT);
                }
                break;
            // 微博登录
            case R.id.iv_sina:
                sinaLogin();
                break;
        }
    }

    /**
     * 注册或者忘记 密码后返回登陆界面 自动登录
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 第三方快捷登陆分享SDK的回调
        if (null != mSnsSSOLogin) {
            // Every result is forwarded to the third-party session first, so its flow can finish
            // before the request codes below are checked.
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }

        // 注册 or 忘记 密码返回成功后自动登录
        if (resultCode == RESULT_OK && (requestCode == REGISTER_REQUEST_CODE || requestCode == FORGET_PWD_REQUEST_CODE) && data != null) {
            // Expects phone and password extras on the returned intent; this path logs in without
            // showing the progress dialog.
            AccountUtils.login(this, data.getStringExtra("phone"), data.getStringExtra("password"), loginResult);
        }
    }

    /**
     * Returns true only when both strings are non-empty; phone is checked first, so when both are
     * empty only the phone prompt appears.
     */
    private boolean validate(String phone, String pwd) {
        boolean flag = false;
        if (phone == null || phone.length() == 0) {
            ToastUtils.show(this, getResources().getString(R.string.please_enter_num), Toast.LENGTH_SHORT);
        } else if (pwd == null || pwd.length() == 0) {
            ToastUtils.show(this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    private TextView mTvAccount;
    private ImageView mIvValueClear;
    private LinearLayout mLlPhoneInput;
    private View mLlPhoneInputLine;
    private RelativeLayout mRlPhoneValue;
    /**
     * Pixel sizes for the avatar, filled in init.
     */
    private int mMargin36;
    private int mMargin72;

    /**
     * Shows the editable phone input and its divider line and hides the saved-number row;
     * hidePhoneTv does the exact opposite.
     */
    private void showPhoneTv() {
        mRlPhoneValue.setVisibility(View.GONE);
        mLlPhoneInput.setVisibility(View.VISIBLE);
        mLlPhoneInputLine.setVisibility(View.VISIBLE);
    }

    private void hidePhoneTv() {
        mRlPhoneValue.setVisibility(View.VISIBLE);
        mLlPhoneInput.setVisibility(View.GONE);
        mLlPhoneInputLine.setVisibility(View.GONE);
    }



    /**
     * qq 登录
     */
    public void qqLogin() {
        //展示ProgressDialog
        showProgressDialog(getResources().getString(R.string.login_ing));

        // The dialog here is shown before authorization starts, so onFail must close it; on
        // success it stays until loginResult runs.
        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context mContext, SnsUser snsUser) {
                // 开始登录服务器登录
                if (null != LoginActivity.this) {
                    // The same code 3 given to SSOLogin is passed on to sNsLogin together with the
                    // authorized user.
                    AccountUtils.sNsLogin(LoginActivity.this, snsUser, 3, loginResult);
                }
            }

            @Override
            public void onFail(Context mContext, String msg) {
                super.onFail(mContext, msg);
                hideProgressDialog();
            }
        };

        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        // Stored in the field so onActivityResult forwards the third-party result to this session.
        mSnsSSOLogin.SSOLogin(LoginActivity.this, 3, listener);
    }

    /**
     * 微信登录
     */
    public void wechatLogin() {
        // Unlike qqLogin and sinaLogin, the dialog is shown only after authorization succeeds, so
        // a cancel before that leaves no spinner to close.
        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context mContext, SnsUser snsUser) {
                // 开始登录服务器登陆
                if (null != LoginActivity.this) {
                    //展示ProgressDialog
                    showProgressDialog(getResources().getString(R.string.login_ing));
                    // Code 5 matches the value passed to SSOLogin below.
                    AccountUtils.sNsLogin(LoginActivity.this, snsUser, 5, loginResult);
                }
            }

            @Override
            public void onFail(Context mContext, String msg) {
                super.onFail(mContext, msg);
                hideProgressDialog();
            }
        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(LoginActivity.this, 5, listener);
    }

    /**
     * 新浪微博登录
     */
    private void sinaLogin() {
        //展示ProgressDialog
        showProgressDialog(getResources().getString(R.string.login_ing));

        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context mContext, SnsUser snsUser) {
                // 开始登录服务器

                if (null != LoginActivity.this) {
                    // Code 1 matches the value passed to SSOLogin below.
                    AccountUtils.sNsLogin(LoginActivity.this, snsUser, 1, loginResult);
                }
            }

            @Override
            public void onFail(Context mContext, String msg) {
                super.onFail(mContext, msg);
                hideProgressDialog();
            }
        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(LoginActivity.this, 1, listener);
    }

    /**
     * 初始化进度ProgressDialog
     */
    public void showProgressDialog(String msg) {
        // Each call builds a new dialog and overwrites the field, so hideProgressDialog closes
        // only the latest one.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        // Cannot be cancelled by the user, so it stays until a login callback or a cancel event
        // calls hideProgressDialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * 隐藏ProgressDialog
     */
    public void hideProgressDialog() {
        // Does nothing until showProgressDialog has created a dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }


    /**
     * QQ微信快捷登陆取消
     */
    public void onEventMainThread(BaseResp resp) {
        // Only a user-cancel response closes the spinner; other responses leave it to the login
        // callbacks.
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            hideProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in matching pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Runs the sign-in screen: phone-and-password login, third-party sign-in through SnsSSOLogin, and
 * links to the register and forgot-password screens. The view fields assigned in findViewById are
 * read by init, so init must run after it. All login paths end in the shared loginResult callback.
 * That callback hides the spinner, posts the Account on EventBus, then either opens StageActivity
 * or posts UpdataMenu, and finishes the screen. A global layout listener watches the soft keyboard
 * to resize the avatar, and EventBus registration runs from onCreate to onDestroy so the WeChat
 * cancel response can close the spinner.
 */
package com.obnelia.yuerdashi.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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
import com.obnelia.yuerdashi.common.utils.NetworkUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.register.ForgetPwdActivity;
import com.obnelia.yuerdashi.register.RegisterActivity;
import com.obnelia.yuerdashi.ui.RoundImageView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.ImageUtils;
import com.obnelia.yuerdashi.wechatalipay.WechatUtil;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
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
    private ProgressDialog mProgressDialog;
    private SnsSSOLogin mSnsSSOLogin;
    /**
     * Clear button on the read-only row; it switches back to the editable phone row rather than
     * only emptying text.
     */
    private ImageView mIvValueClear; // 电话号码后面的clear按钮
    /**
     * Read-only row that shows the remembered phone in mTvAccount; showPhoneTv and hidePhoneTv
     * swap it with mLlPhoneInput and its divider line.
     */
    private RelativeLayout mRlPhoneValue;
    private LinearLayout mLlPhoneInput;
    private TextView mTvAccount;

    /**
     * Request codes that onActivityResult checks to decide whether to auto-login with the returned
     * phone and password.
     */
    public static final int FORGET_PWD_REQUEST_CODE = 1;
    public static final int REGISTER_REQUEST_CODE = 2;
    private View root;
    /**
     * Last keyboard state seen by the layout listener, so the avatar is rescaled once per show or
     * hide transition and not on every layout pass.
     */
    private boolean isShowInput = false;
    /**
     * Pixel sizes read in init and passed to ImageUtils.geometricScaling as the small and large
     * avatar sizes.
     */
    private int mMargin36;
    private int mMargin72;
    private View mLlPhoneInputLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive BaseResp events; it is undone in onDestroy.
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
        mIvValueClear.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        mIvClearPhoneNum.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();

        mTvTitle.setText(R.string.login);
        // The remembered phone decides which row is shown: none gives the editable input, and a
        // value gives the read-only row with its avatar.
        String loginPhone = AccountUtils.getLoginPhone(this);
        if (TextUtils.isEmpty(loginPhone)) {
            showPhoneTv();
        } else {
            hidePhoneTv();
            // The icon is looked up per phone, and the default avatar stays when none is stored.
            String userIcon = AccountUtils.getUserIcon(LoginActivity.this, loginPhone);
            if (!TextUtils.isEmpty(userIcon)) {
                UniversalImageLoadTool.disPlay(userIcon, mIvAvatar, R.mipmap.ic_login_avatar);
            }
            mTvAccount.setText(loginPhone);
        }
        // Set even when empty, so the edit field matches the read-only row and the button check
        // below sees the same value.
        mEtPhoneNum.setText(loginPhone);
        // 判断登录按钮是否可以点击
        if (TextUtils.isEmpty(mEtPhoneNum.getText().toString().trim())) {
            // Only the phone is checked here; an empty password is caught later by validate.
            mBtnLogin.setEnabled(false);
        } else {
            mBtnLogin.setEnabled(true);
        }

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Example: root height 1920 and visible bottom 1100 leave 820 hidden pixels, which
                // is over 150, so the keyboard counts as shown and the avatar goes from mMargin72
                // to mMargin36.
                int screenHeight = root.getRootView().getHeight();
                // 软键盘弹出时缩小头像，收起时恢复
                if (screenHeight - r.bottom > 150) {
                    if (!isShowInput) {
                        isShowInput = true;
                        ImageUtils.geometricScaling(mIvAvatar, mMargin72, mMargin36);
                    }
                } else {
                    if (isShowInput) {
                        isShowInput = false;
                        ImageUtils.geometricScaling(mIvAvatar, mMargin36, mMargin72);
                    }
                }
            }
        });

        // The listener reads these fields only when it fires, so setting them after registering it
        // relies on init finishing before the next layout pass.
        mMargin36 = getResources().getDimensionPixelSize(R.dimen.margin36);
        mMargin72 = getResources().getDimensionPixelSize(R.dimen.margin72);

        // The clear icon shows only while the field has focus and non-blank trimmed text; losing
        // focus always hides it.
        mEtPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mEtPhoneNum.getText().toString().trim().length() == 0) {
                        mIvClearPhoneNum.setVisibility(View.GONE);
                    } else {
                        mIvClearPhoneNum.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIvClearPhoneNum.setVisibility(View.GONE);
                }
            }
        });
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Unlike the phone field, the password length is checked without trimming, so
                    // a space-only password still shows the clear icon.
                    if (mEtPassword.getText().toString().length() == 0) {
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
                // This uses the raw length, so a phone of only spaces enables the button; validate
                // then sees the trimmed empty string and shows the enter-number toast.
                if (s.length() == 0) {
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
                if (s.length() == 0) {
                    mIvClearPassword.setVisibility(View.GONE);
                } else {
                    mIvClearPassword.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechat:
                // WeChat authorization starts only when the install check passes; otherwise a
                // toast is shown and nothing else happens.
                boolean b = WechatUtil.checkWeChatExit(this);
                if (b) {
                    wechatLogin();// 微信登录
                } else {
                    ToastUtils.show(this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_qq:// qq登录
                qqLogin();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear_phone_num:// 清除第一个输入框
                mEtPhoneNum.setText("");
                mTvAccount.setText("");
                break;
            case R.id.iv_clear_password:// 清除第二个输入框
                mEtPassword.setText("");
                break;
            // Returns from the remembered-account row to the editable row and resets the avatar to
            // the default image.
            case R.id.iv_value_clear:
                showPhoneTv();
                mEtPhoneNum.setText("");
                mTvAccount.setText("");
                mIvAvatar.setImageResource(R.mipmap.ic_login_avatar);
                break;
            case R.id.btn_login://点击了登录按钮
                String phone = mEtPhoneNum.getText().toString().trim();
                String pwd = mEtPassword.getText().toString().trim();
                // The spinner is shown only after validation passes, and loginResult hides it when
                // the request completes.
                if (validate(phone, pwd)) {
                    showProgressDialog(getResources().getString(R.string.login_ing));
                    AccountUtils.login(this, phone, pwd, loginResult);
                }
                break;
            case R.id.tv_forget_password://忘记密码
                IntentUtils.startActivityForResult(LoginActivity.this, ForgetPwdActivity.class, null, FORGET_PWD_REQUEST_CODE);
                break;
            case R.id.tv_register: // 注册
                IntentUtils.startActivityForResult(LoginActivity.this, RegisterActivity.class, null, REGISTER_REQUEST_CODE);
                break;
            case R.id.iv_sina:// 新浪微博登录
                sinaLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded first, on every request code, so a pending social sign-in can
        // finish its authorization.
        if (mSnsSSOLogin != null)
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 从注册或找回密码页面返回时执行自动登录
            // Register and forgot-password return the phone and password as extras, which are used
            // to log in directly; no progress dialog is shown on this path.
            if ((requestCode == REGISTER_REQUEST_CODE || requestCode == FORGET_PWD_REQUEST_CODE)
                    && data != null) {
                // 返回自动登录
                AccountUtils.login(LoginActivity.this,
                        data.getStringExtra("phone"),
                        data.getStringExtra("password")
                        , loginResult);
            }
        }

    }


    /**
     * 数据校验
     *
     * @return true, 通过校验; false, 未通过校验
     */
    private boolean validate(String phone, String pwd) {
        // Checks run in order: phone, password, network. The first failure shows its toast and
        // returns false. The caller has already trimmed both values.
        if (phone == null || phone.length() == 0) {
            ToastUtils.show(this, getResources().getString(R.string.please_enter_num), Toast.LENGTH_SHORT);
            return false;
        }
        if (pwd == null || pwd.length() == 0) {
            ToastUtils.show(this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT);
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接，请重试", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Shared by password login, auto-login after returning from register or password reset, and
     * all three social logins.
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {
        @Override
        public void onSuccess(Account accunt) {
            hideProgressDialog();
            // A null account only hides the spinner; the screen stays open with no message.
            if (accunt != null) {
                ToastUtils.show(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
                // The push alias is the user id as a string, for example userId 1024 gives "1024";
                // PushSettingActivity sets and clears this same alias.
                RequestBiz.setAlias(Integer.toString(accunt.getUserId()));// 登录成功时设置推送别名
                EventBus.getDefault().post(accunt);
                // A gestation stage below 1 sends the user to StageActivity with jump_flag 1 and
                // skips the menu update; any other stage posts UpdataMenu. Both branches finish
                // this screen.
                if (LoginActivity.this != null && accunt.getGestationStage() < 1) { // 当怀孕状态为0的时候
                    Bundle bundle = new Bundle();
                    bundle.putInt("jump_flag", 1);
                    IntentUtils.startActivity(LoginActivity.this, StageActivity.class, bundle);
                } else {
                    EventBus.getDefault().post(new UpdataMenu());// 更新菜单
                }
                finish();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            hideProgressDialog();
            // A null message closes the spinner without any toast.
            if (errorMessage != null) {
                ToastUtils.show(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT);
            }
        }
    };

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
     * QQ授权登录
     */
    public void qqLogin() {
        // The spinner is shown before authorization starts, and onFail hides it; the code 3 is
        // passed to both SSOLogin and sNsLogin for this provider.
        showProgressDialog(getResources().getString(R.string.login_ing));
        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context applicationContext, SnsUser snsUser) {
                if (LoginActivity.this != null)
                    AccountUtils.sNsLogin(LoginActivity.this, snsUser, 3, loginResult);
            }

            @Override
            public void onFail(Context context, String errMessage) {
                super.onFail(context, errMessage);
                hideProgressDialog();
            }

        };
        // Kept in a field so onActivityResult can forward the authorization result to it.
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 3, listener);
    }

    /**
     * 微信授权登录
     */
    public void wechatLogin() {
        // Unlike QQ and Sina, the spinner appears only after authorization succeeds; a user cancel
        // comes back as a BaseResp through onEventMainThread.
        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context context, SnsUser openUser) {
                if (LoginActivity.this != null) {
                    showProgressDialog(getResources().getString(R.string.login_ing));
                    AccountUtils.sNsLogin(LoginActivity.this, openUser, 5, loginResult);
                }
            }

            @Override
            public void onFail(Context context, String errMessage) {
                super.onFail(context, errMessage);
                hideProgressDialog();
            }

        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 5, listener);
    }

    /**
     * 新浪微博授权登录
     */
    private void sinaLogin() {
        // Same flow as qqLogin, with code 1 passed to both SSOLogin and sNsLogin.
        showProgressDialog(getResources().getString(R.string.login_ing));
        SnsAuthListener listener = new SnsAuthListener() {
            @Override
            public void onSucceeded(Context context, SnsUser openUser) {
                if (LoginActivity.this != null)
                    AccountUtils.sNsLogin(LoginActivity.this, openUser, 1, loginResult);
            }

            @Override
            public void onFail(Context context, String errMessage) {
                super.onFail(context, errMessage);
                hideProgressDialog();
            }

        };
        mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
        mSnsSSOLogin.SSOLogin(this, 1, listener);
    }

    public void showProgressDialog(String msg) {
        // Each call creates a new dialog and overwrites the field, so hideProgressDialog reaches
        // only the most recent one.
        mProgressDialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        // Not cancelable, so the user cannot dismiss it; only hideProgressDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Null check covers paths such as auto-login where no dialog was ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this handler on the main thread. Only a user cancel closes the spinner;
     * other error codes leave it showing.
     */
    public void onEventMainThread(BaseResp resp) {
        if (resp != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                hideProgressDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for analytics session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 帐号存在安全隐患,请拨打客服电话解决
     */
    public static void callPhoneDialog(final Activity activity, final String phone) {
        // Static, so any Activity can show it. The left button opens the dialer through
        // ACTION_DIAL with a tel: URI, which fills in the number but does not place the call. The
        // right button does nothing here.
        NiftyDialogUtil.showConfirmNiftyDialog(activity, "您的账号存在安全隐患,请拨打客服电话" + "\n" + phone + "咨询解决", "拨打电话", "取消", new NiftyDialogUtil.OnConfirmDismissListener() {
            @Override
            public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                activity.startActivity(intent);
            }

            @Override
            public void onRightBtnClick(NiftyDialogBuilder dialog) {
            }
        });
    }
}

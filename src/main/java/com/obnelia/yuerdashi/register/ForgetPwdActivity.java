/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code through a
 * graphic-code dialog, then submits the code and a new password to reset the account. Overridden
 * base-activity hooks inflate the layout, bind the views, attach the listeners and install a
 * keyboard watcher that rescales the logo. A successful code request locks the get button behind a
 * 60-second countdown. A successful reset returns the phone and the plain password to the caller
 * as the activity result, then finishes.
 */
package com.obnelia.yuerdashi.register;

import android.content.Intent;
import android.graphics.Rect;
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
import com.obnelia.yuerdashi.ui.GraphicCodeDialog;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ImageUtils;

public class ForgetPwdActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	private TextView mEtPhoneNum;
	private TextView mEtVerificationCode;
	private Button mBtnGet;
	private TextView mEtPassword;
	private Button mBtnRecover;

	private ImageView mIvClearPhoneNum;
	private ImageView mIvClearPassword;
	private ImageView mIvLogo;
	private LinearLayout mRoot;
	/**
	 * 输入键盘是否正在显示中
	 */
	private boolean isShowInput = false;
	/**
	 * Logo sizes in pixels, read in init. The keyboard watcher passes them to
	 * ImageUtils.geometricScaling in one order when the keyboard opens and in the reverse order
	 * when it closes.
	 */
	private int mMargin36;
	private int mMargin72;
	// ====================ImageView=====================
	private ImageView mIvBack;

	// ====================TextView=====================
	private TextView mTvTitle;

	/**
	 * Built on the first get-code tap and reused afterwards. Only the phone number is updated on
	 * each later showing.
	 */
	private GraphicCodeDialog mDialog;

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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty phone field also disables the reset button, so a reset needs at least
				// one character of phone. validate still checks the trimmed values, because a
				// space-only entry passes this length test.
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
				// The clear icon shows only while the field has focus and holds non-blank text. A
				// number made only of spaces trims to empty and keeps the icon hidden.
				String phone = mEtPhoneNum.getText().toString().trim();
				if (hasFocus && !TextUtils.isEmpty(phone)) {
					mIvClearPhoneNum.setVisibility(View.VISIBLE);
				} else {
					mIvClearPhoneNum.setVisibility(View.GONE);
				}
			}
		});
		mEtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the phone watcher for the clear icon but leaves the reset button alone.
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
				String pwd = mEtPassword.getText().toString().trim();
				if (hasFocus && !TextUtils.isEmpty(pwd)) {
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
		// Global layout callbacks fire on many passes. This one compares the bottom of the visible
		// frame with the root height to judge whether a soft keyboard is covering the screen.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// 获取当前界面可视部分
						ForgetPwdActivity.this.mRoot
								.getWindowVisibleDisplayFrame(r);
						// 获取屏幕的高度
						int screenHeight = ForgetPwdActivity.this.mRoot
								.getRootView().getHeight();
						// 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为
						// 一个正数
						int heightDifference = screenHeight - r.bottom;
						// A gap of more than 150 pixels counts as a shown keyboard. For example, a
						// root height of 1920 and a visible bottom of 1100 give 820. isShowInput
						// makes the logo scale only when the state changes, not on every pass.
						if (heightDifference > 150) {
							if (!ForgetPwdActivity.this.isShowInput) {
								ForgetPwdActivity.this.isShowInput = true;
								ImageUtils.geometricScaling(mIvLogo, mMargin72,
										mMargin36);
							}
						} else {
							if (ForgetPwdActivity.this.isShowInput) {
								ForgetPwdActivity.this.isShowInput = false;
								ImageUtils.geometricScaling(mIvLogo, mMargin36,
										mMargin72);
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
			// A blank phone stops here with a toast. Otherwise the graphic-code dialog takes over
			// the code request for this number.
			String phone = mEtPhoneNum.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
			} else {
				showDialog(phone);
			}
			break;
		case R.id.iv_clear_password:
			mEtPassword.setText("");
			break;
		case R.id.btn_recover:
			String phone2 = mEtPhoneNum.getText().toString().trim();
			String validCode = mEtVerificationCode.getText().toString().trim();
			String pwd = mEtPassword.getText().toString().trim();
			// The password is sent as the lowercased MD5 string of its platform-default bytes. The
			// reply arrives in mResetHandler.
			if (validate(phone2, validCode, pwd)) {
				RequestBiz.resetPwd(phone2,
						EndecodeUtil.MD5(pwd.getBytes()).toLowerCase(),
						validCode, mResetHandler);
			}
			break;
		}
	}

	/**
	 * Checks phone, then code, then password, and toasts only the first empty one. Returns true
	 * only when all three are non-empty.
	 */
	private boolean validate(String phone, String code, String pwd) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
			return false;
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.show(this, "请输入密码", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handles a code-request reply. Status 1 starts the same 60-second lock on the get button that
	 * the dialog uses. Status 101 passes the message to LoginActivity.callPhoneDialog. Any other
	 * status goes to EnvUtil.tokenError, and the server message is toasted only when that call
	 * returns false.
	 */
	AsyncHttpResponseHandler mAsyncHttpResponseHandler = new StringHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			// 此处判断返回结果的正确性
			BaseStatu baseStatu = BaseStatu.parseJson(content);
			if (baseStatu.getStatus() == 1) {
				// Same countdown as the dialog path: the get button stays unclickable until
				// onFinish restores it.
				new CountDownTimer(60000, 1000) {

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
			}else if(baseStatu.getStatus() == 101){
				LoginActivity.callPhoneDialog(ForgetPwdActivity.this, baseStatu.getMessage());
			}// 通用token失效，用户异地登录
			else if (!EnvUtil.tokenError(ForgetPwdActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
				ToastUtils.show(ThreeUOLApplication.context,
						baseStatu.getMessage(), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// Any transport failure shows the generic network error string through the application
			// context.
			ToastUtils.show(ThreeUOLApplication.context,
					ThreeUOLApplication.context.getString(R.string.network_error),
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Handles the reset reply. Only HTTP 200 is parsed; other codes that reach onSuccess do
	 * nothing.
	 */
	AsyncHttpResponseHandler mResetHandler = new StringHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			if (statusCode == 200) {
				BaseStatu baseStatu = AutoParseJsonUtils.parseJson2Object(
						content, BaseStatu.class);
				if (baseStatu.getStatus() == 1) {
					// On status 1 the caller receives the trimmed phone and the plain, unhashed
					// password under the keys phone and password. Both are read from the fields
					// when the reply arrives, not when the request was sent.
					Intent data = new Intent();
					String pnum = mEtPhoneNum.getText().toString().trim();
					String pwd = mEtPassword.getText().toString().trim();
					data.putExtra("phone", pnum);
					data.putExtra("password", pwd);
					setResult(RESULT_OK, data);
					ForgetPwdActivity.this.finish();
				}
				// Runs after a success as well, so the server message appears while the activity
				// finishes.
				if (baseStatu.getMessage() != null) {
					ToastUtils.show(ForgetPwdActivity.this,
							baseStatu.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			ToastUtils.show(ForgetPwdActivity.this,
					ForgetPwdActivity.this.getString(R.string.network_error),
					Toast.LENGTH_SHORT);
		}

	};

	// 图形验证码弹框
	private void showDialog(final String phone) {
		// The dialog is configured once. Its listener reports through errorCode, and only the
		// value 1 starts the countdown.
		if (mDialog == null) {
			mDialog = new GraphicCodeDialog(this);
			mDialog.setType(0);
			mDialog.setFrom(2);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setListener(new GraphicCodeDialog.OnDismissListener() {

				@Override
				public void onDismiss(int errorCode) {
					if (1 == errorCode) {
						// Ticks every 1000 ms for 60000 ms. At millisUntilFinished 59000 the
						// integer division gives 59, so the button reads 59 followed by the resend
						// text, counting down to 1. Then onFinish makes it clickable again.
						new CountDownTimer(60000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								mBtnGet.setClickable(false);
								mBtnGet.setText(millisUntilFinished / 1000
										+ "秒后重新发送");
							}

							@Override
							public void onFinish() {
								mBtnGet.setClickable(true);
								mBtnGet.setText("重新发送");
							}
						}.start();
					}
				}
			});
		}
		// Set on every call so that a changed number reaches the reused dialog.
		mDialog.setPhone(phone);
		mDialog.show();
	}
}

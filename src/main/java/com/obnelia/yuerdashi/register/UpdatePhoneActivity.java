/*
 * Screen for rebinding the account to a new phone number through two server calls: first a request
 * for a verification code for the new number, then a submit of the number together with that code.
 * The base activity hooks set the layout, bind the views, attach the listeners and read the
 * current number from the intent extra "phone". Each request shows the progress bar, and its
 * handler hides it again. A successful update writes the new number into the saved login account
 * and closes the screen. A 60-second timer blocks repeat code requests and is cancelled in
 * onDestroy.
 */
package com.obnelia.yuerdashi.register;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * @title 更换绑定手机号
 */
public class UpdatePhoneActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private TextView mTvCurrentPhone;
	private EditText mEtPhoneNum;
	private ImageView mIvClearPhoneNum;
	private EditText mEtVerificationCode;
	private Button mBtnGet;
	private Button mBtnSubmit;
	private ProgressBar mPb;

	/**
	 * The current number from the intent. If the extra is absent it is null, and then checkPhone's
	 * equals test never matches.
	 */
	private String mOldPhone;
	/** 新手机号，修改成功后保存 */
	private String mNewPhone = "";
	/**
	 * Set when a code request succeeds, and cancelled in onDestroy so that it stops touching the
	 * button once the screen is gone.
	 */
	private CountDownTimer mTimer;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_update_phone);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvCurrentPhone = (TextView) findViewById(R.id.tv_current_phone);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mIvClearPhoneNum = (ImageView) findViewById(R.id.iv_clear_phone_num);
		mEtVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		mBtnGet = (Button) findViewById(R.id.btn_get);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mPb = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mIvClearPhoneNum.setOnClickListener(this);
		mBtnGet.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mEtPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text.
				mIvClearPhoneNum.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setText(R.string.modify_phone);
		// The current number is shown to the user and is also what checkPhone uses to reject an
		// unchanged number.
		mOldPhone = getIntent().getStringExtra("phone");
		mTvCurrentPhone.setText(getString(R.string.update_phone_current, mOldPhone));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause called in matching pairs, once for each
		// visible period of this Activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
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
				// Code request: the trimmed number is checked, remembered in mNewPhone and posted,
				// and mCodeHandler handles the reply.
				String phone = mEtPhoneNum.getText().toString().trim();
				if (checkPhone(phone)) {
					mNewPhone = phone;
					RequestParams params = new RequestParams();
					params.put("phone", phone);
					mPb.setVisibility(View.VISIBLE);
					AsyncDownloadUtils.getJsonByPost(UserInterface.VALIDATE_PHONE, params, null,
							mCodeHandler);
				}
				break;
			case R.id.btn_submit:
				// Submit reads the field again, so mNewPhone becomes whatever is typed now, not
				// necessarily the number the code was sent to.
				String phone2 = mEtPhoneNum.getText().toString().trim();
				String code = mEtVerificationCode.getText().toString().trim();
				if (validate(phone2, code)) {
					mNewPhone = phone2;
					RequestParams params = new RequestParams();
					params.put("phone", phone2);
					params.put("code", code);
					mPb.setVisibility(View.VISIBLE);
					AsyncDownloadUtils.getJsonByPost(UserInterface.UPDATE_PHONE, params, null,
							mUpdateHandler);
				}
				break;
		}
	}

	/** 新手机号不能为空，且不能与当前绑定的相同 */
	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, getString(R.string.please_enter_num), Toast.LENGTH_SHORT);
			return false;
		} else if (phone.equals(mOldPhone)) {
			ToastUtils.show(this, getString(R.string.update_phone_same), Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * Runs checkPhone first, so an empty or unchanged number is reported before a missing code,
	 * and each attempt shows at most one toast.
	 */
	private boolean validate(String phone, String code) {
		if (!checkPhone(phone)) {
			return false;
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.show(this, getString(R.string.please_enter_validata_code),
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * Handles the code request. Status 1 starts the countdown, and 101 opens LoginActivity's phone
	 * dialog with the server's message. Any other status goes to EnvUtil.tokenError, and the
	 * message is toasted only when that returns false.
	 */
	AsyncHttpResponseHandler mCodeHandler = new StringHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			mPb.setVisibility(View.GONE);
			BaseStatu baseStatu = BaseStatu.parseJson(content);
			if (baseStatu.getStatus() == 1) {
				// 倒计时60秒
				mTimer = new CountDownTimer(60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The button is disabled on every tick rather than once, and is enabled
						// again only in onFinish.
						mBtnGet.setClickable(false);
						mBtnGet.setText(millisUntilFinished / 1000 + "秒后重新发送");
					}

					@Override
					public void onFinish() {
						mBtnGet.setClickable(true);
						mBtnGet.setText("重新发送");
					}
				}.start();
			} else if (baseStatu.getStatus() == 101) {
				LoginActivity.callPhoneDialog(UpdatePhoneActivity.this, baseStatu.getMessage());
			} else if (!EnvUtil.tokenError(UpdatePhoneActivity.this, baseStatu.getStatus(),
					baseStatu.getMessage())) {
				ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mPb.setVisibility(View.GONE);
			ToastUtils.show(ThreeUOLApplication.context, "获取验证码失败", Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Handles the submit. Status 1 stores mNewPhone in the saved login account, if one is loaded,
	 * then shows a toast and finishes. Unlike the code handler, it has no 101 branch.
	 */
	AsyncHttpResponseHandler mUpdateHandler = new StringHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			mPb.setVisibility(View.GONE);
			BaseStatu baseStatu = BaseStatu.parseJson(content);
			if (baseStatu.getStatus() == 1) {
				Account account = AccountUtils.getLoginAccount(ThreeUOLApplication.context);
				if (account != null) {
					// mNewPhone holds the number from the latest submit, which is the one this
					// response accepted.
					account.setPhone(mNewPhone);
					AccountUtils.saveAccount(ThreeUOLApplication.context, account);
				}
				ToastUtils.show(ThreeUOLApplication.context, getString(R.string.update_phone_success),
						Toast.LENGTH_SHORT);
				finish();
			} else if (!EnvUtil.tokenError(UpdatePhoneActivity.this, baseStatu.getStatus(),
					baseStatu.getMessage())) {
				ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A network failure still hides the progress bar, so the form stays usable for another
			// try.
			mPb.setVisibility(View.GONE);
			ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
					Toast.LENGTH_SHORT);
		}
	};
}

/*
 * Changes the logged-in user's password. Each of the three input fields (old, new, confirm) has a
 * clear icon whose visibility follows whether the field holds text, and tapping the icon empties
 * that field. Pressing submit runs validate first. Only if it passes does the progress bar appear,
 * the token get read, and authenticate post the token with the hashed old and new passwords to the
 * RETPASSWORD endpoint. A server status of 1 shows the message and leaves the screen; any other
 * status shows the message and stays.
 */
package com.obnelia.yuerdashi.person;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.StringUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;

public class RetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvBack;
	private TextView mTvTitle;
	private EditText mEtRetOldPassword;
	private EditText mEtRetNewPassword;
	private EditText mEtRetAffrimNewPassword;
	private ImageView mIvClearOldPassword;
	private ImageView mIvClearnewPassword;
	private ImageView mIvClearaffirmPassword;
	private Button mBtModification;
	/**
	 * Trimmed copies of the three fields, refreshed on each validate call.
	 */
	private String mOldPassword = "";
	private String mNewPassword = "";
	private String mAffrimPassword = "";
	private String mToken = "";
	private ProgressBar mPb;
	/**
	 * Set only by showProgressDialog; it stays null until that method runs, which is what
	 * hideProgressDialog checks for.
	 */
	ProgressDialog dialog; // progress dialog

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ret_password);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mEtRetOldPassword = (EditText) findViewById(R.id.et_ret_old_password);
		mEtRetNewPassword = (EditText) findViewById(R.id.et_ret_new_password);
		mEtRetAffrimNewPassword = (EditText) findViewById(R.id.et_ret_affirm_new_password);
		mIvClearOldPassword = (ImageView) findViewById(R.id.iv_clear_old_password);
		mIvClearnewPassword = (ImageView) findViewById(R.id.iv_clear_new_password);
		mIvClearaffirmPassword = (ImageView) findViewById(R.id.iv_clear_affirm_password);
		mBtModification = (Button) findViewById(R.id.bt_modification);
		mPb = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mBtModification.setOnClickListener(this);
		mIvClearOldPassword.setOnClickListener(this);
		mIvClearnewPassword.setOnClickListener(this);
		mIvClearaffirmPassword.setOnClickListener(this);
		// Shows the clear icon while the old-password field is non-empty and hides it once the
		// text length is zero. The untrimmed length is what counts, so a field holding only spaces
		// still shows the icon.
		mEtRetOldPassword.addTextChangedListener(new TextWatcher() {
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
				if (s.length() == 0) {
					mIvClearOldPassword.setVisibility(View.GONE);
				} else {
					mIvClearOldPassword.setVisibility(View.VISIBLE);
				}
			}
		});

		// This listener is attached to the icon, not the field. When the icon gains focus, it
		// stays visible only if the old-password text is non-empty after trimming; losing focus
		// always hides it.
		mIvClearOldPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& !TextUtils.isEmpty(mEtRetOldPassword
										.getText().toString().trim())) {
							mIvClearOldPassword.setVisibility(View.VISIBLE);
						} else {
							mIvClearOldPassword.setVisibility(View.GONE);
						}
					}
				});
		// Same rule as the old-password watcher, applied to the new-password field and its clear
		// icon.
		mEtRetNewPassword.addTextChangedListener(new TextWatcher() {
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
				if (s.length() == 0) {
					mIvClearnewPassword.setVisibility(View.GONE);
				} else {
					mIvClearnewPassword.setVisibility(View.VISIBLE);
				}
			}
		});
		mIvClearnewPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& !TextUtils.isEmpty(mEtRetNewPassword
										.getText().toString().trim())) {
							mIvClearnewPassword.setVisibility(View.VISIBLE);
						} else {
							mIvClearnewPassword.setVisibility(View.GONE);
						}
					}
				});
		// Same rule again, for the confirmation field and its icon.
		mEtRetAffrimNewPassword.addTextChangedListener(new TextWatcher() {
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
				if (s.length() == 0) {
					mIvClearaffirmPassword.setVisibility(View.GONE);
				} else {
					mIvClearaffirmPassword.setVisibility(View.VISIBLE);
				}
			}
		});
		mIvClearaffirmPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& !TextUtils
										.isEmpty(mEtRetAffrimNewPassword
												.getText().toString().trim())) {
							mIvClearaffirmPassword.setVisibility(View.VISIBLE);
						} else {
							mIvClearaffirmPassword.setVisibility(View.GONE);
						}
					}
				});

	}

	@Override
	protected void init() {
		mTvTitle.setText("重置密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_old_password: // 清空原密码
			// Emptying the text fires afterTextChanged with length zero, which hides this field's
			// clear icon.
			mEtRetOldPassword.setText("");
			break;
		case R.id.iv_clear_new_password: // 清空新密码
			mEtRetNewPassword.setText("");
			break;
		case R.id.iv_clear_affirm_password:
			mEtRetAffrimNewPassword.setText(""); // 清空确认密码
			break;
		case R.id.bt_modification: // 修改提交
			// The progress bar appears only after validation succeeds, so rejected input shows a
			// toast with no spinner.
			if (validate()) {
				mPb.setVisibility(View.VISIBLE);
				// The token is fetched at submit time, so the request uses the account logged in
				// right now.
				mToken = AccountUtils.getLoginAccount(mContext).getToken();
				authenticate();
			}
			break;
		case R.id.iv_back:
			this.onBackPressed();
			break;
		}
	}

	/**
	 * Re-reads and trims the fields instead of using the copies made by validate. The values match
	 * because nothing changes between the two calls in onClick.
	 */
	private void authenticate() {
		RequestParams params = new RequestParams();
		params.put("token", mToken);
		// Each password is trimmed, turned into bytes with the platform default charset, passed
		// through EndecodeUtil.MD5 and lowercased before sending. The confirmation field is not
		// sent because validate has already required it to equal the new password.
		params.put("oldPassword", EndecodeUtil.MD5(
				mEtRetOldPassword.getText().toString().trim().getBytes())
				.toLowerCase());
		params.put("newPassword", EndecodeUtil.MD5(
				mEtRetNewPassword.getText().toString().trim().getBytes())
				.toLowerCase());
		AsyncDownloadUtils.getJsonByPost(UserInterface.RETPASSWORD, params,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						// Both branches hide the progress bar and show the server's message; only
						// status 1 also leaves the screen through onBackPressed.
						if (baseStatu.getStatus() == 1) {
							mPb.setVisibility(View.GONE);
							ToastUtils.show(ThreeUOLApplication.context,
									baseStatu.getMessage(),
									Toast.LENGTH_SHORT);
							onBackPressed();
						} else {
							mPb.setVisibility(View.GONE);
							ToastUtils.show(ThreeUOLApplication.context,
									baseStatu.getMessage(),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A transport failure shows the network_error string resource instead of a
						// server message.
						mPb.setVisibility(View.GONE);
						ToastUtils
								.show(ThreeUOLApplication.context,
										ThreeUOLApplication.context
												.getString(R.string.network_error),
										Toast.LENGTH_SHORT);
					}
				});
	}

	public void showProgressDialog(String text) {
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(text);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void hideProgressDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	private void success() {
		dialog.dismiss();
		Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		this.setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: any field empty
	 * after trimming; new or confirmation length outside 6 to 24; new and confirmation not equal.
	 * The old password gets only the empty check. Example: a new password "abc12" (5 chars) fails
	 * the length check; "abcdef" with confirmation "abcdeg" passes length but fails the match; "
	 * abcdef " trims to 6 chars and passes.
	 */
	private boolean validate() {
		boolean bool = false;
		mOldPassword = mEtRetOldPassword.getText().toString().trim();
		mNewPassword = mEtRetNewPassword.getText().toString().trim();
		mAffrimPassword = mEtRetAffrimNewPassword.getText().toString().trim();
		if (StringUtils.isEmpty(mOldPassword)
				|| StringUtils.isEmpty(mNewPassword)
				|| StringUtils.isEmpty(mAffrimPassword)) {
			ToastUtils.show(this, "输入密码不能为空", Toast.LENGTH_SHORT);
		} else if (mNewPassword.length() < 6 || mAffrimPassword.length() < 6
				|| mNewPassword.length() > 24 || mAffrimPassword.length() > 24) {
			ToastUtils.show(this, "密码输入不能小于6位或者大于24位",
					Toast.LENGTH_SHORT);
		} else if (!mNewPassword.equals(mAffrimPassword)) {
			ToastUtils.show(this, "新密码输入不一致", Toast.LENGTH_SHORT);
		} else {
			bool = true;
		}
		return bool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10000 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can record the time spent on
		// this screen.
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Runs a screen for binding or changing a phone number: the user types a number and an SMS code,
 * asks the server for the code, and then submits both. Text watchers keep mPhone and mVerification
 * in step with the two fields, and both click handling and the server callbacks read them. init
 * reads jump_flag, type and the social user from the intent, and only jump_flag 1 with a user
 * present sends the bind request. The two response handlers hide the progress bar and act on the
 * server status. On a successful bind they log the account in, broadcast it on EventBus and close
 * the screen.
 */
package com.obnelia.yuerdashi.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.model.SnsUser;
import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.person.StageActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener{
	protected ImageView mIvBack;
	protected TextView mTvTitle;
	protected Button btn_submit;
	protected CheckBox mCbAuth;
	protected ProgressBar mPb;
	protected EditText mEtPhone;
	protected EditText mEtVerification;
	protected TextView mTvSendCode;
	protected TextView mAgreementUrl;
	protected ImageView mBtnClearVeri;
	protected ImageView mBtnClearPhone;
	/**
	 * Trimmed copy of the phone field, refreshed on every edit. It starts empty, so the empty
	 * checks fail until the user types something.
	 */
	protected String mPhone = "";
	protected String mVerification = "";
	protected RelativeLayout mRlHead;
	protected CircularImage mCiAvatar;
	protected TextView mTvName;
	/**
	 * Social login user passed in the intent. It is set only when jump_flag is 1, and its token
	 * and openid go into the bind request.
	 */
	private SnsUser mUser;
	/**
	 * 0 by default; 1 shows the user header and enables binding, and 2 switches the title to the
	 * modify-phone text.
	 */
	private int mJumpFlag = 0;
	/**
	 * Login type from the intent. It is sent with captcha requests and mapped to the bind
	 * request's type parameter.
	 */
	private int type;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_phone);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) this.findViewById(R.id.iv_back);
		mTvTitle = (TextView) this.findViewById(R.id.tv_title);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		mCbAuth = (CheckBox) this.findViewById(R.id.agreement);
		mPb = (ProgressBar) this.findViewById(R.id.progressBar);
		mEtPhone = (EditText) this.findViewById(R.id.phone);
		mEtVerification = (EditText) this.findViewById(R.id.verification_code);
		mTvSendCode = (TextView) this.findViewById(R.id.btn_send_code);
		mAgreementUrl = (TextView) this.findViewById(R.id.agreement_url);
		mBtnClearVeri = (ImageView) this.findViewById(R.id.clear_code);
		mBtnClearPhone = (ImageView) this.findViewById(R.id.clear_account);
		mRlHead= (RelativeLayout) this.findViewById(R.id.rl_head);
		mCiAvatar= (CircularImage) this.findViewById(R.id.iv_avatar);
		mTvName= (TextView) this.findViewById(R.id.tv_username);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		mBtnClearPhone.setOnClickListener(this);
		mBtnClearVeri.setOnClickListener(this);
		mAgreementUrl.setOnClickListener(this);
		mTvSendCode.setOnClickListener(this);
		mEtPhone.addTextChangedListener(new TextWatcher() {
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
				// Stores the trimmed text, but the clear icon below follows the raw length, so a
				// field holding only spaces still shows the icon while mPhone is empty.
				mPhone = s.toString().trim();
				if (s.length() == 0) {
					mBtnClearPhone.setVisibility(View.GONE);
				} else {
					mBtnClearPhone.setVisibility(View.VISIBLE);
				}
			}
		});
		mEtVerification.addTextChangedListener(new TextWatcher() {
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
				// Same pattern as the phone field: keeps mVerification trimmed and shows the clear
				// icon only while the field has text.
				mVerification = s.toString().trim();
				if (s.length() == 0) {
					mBtnClearVeri.setVisibility(View.GONE);
				} else {
					mBtnClearVeri.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	protected void init() {
		if(getIntent() != null){
			// Missing extra means 0, which leaves the header hidden and the submit button without
			// any bind request.
			mJumpFlag = getIntent().getIntExtra("jump_flag",0);
			if (mJumpFlag == 1) {
				mRlHead.setVisibility(View.VISIBLE);
				mUser = (SnsUser) getIntent().getSerializableExtra("user");
				type=getIntent().getIntExtra("type",0);
				mTvName.setText(mUser.getNickname());
				// Loads the second entry of the user's icon array into the round avatar view.
				UniversalImageLoadTool.disPlay(mUser.getIcons()[1],mCiAvatar);
			}
		}
		// Sits outside the intent check, so with no intent the title falls back to the bind text.
		if (mJumpFlag == 2) {
			mTvTitle.setText(R.string.modify_phone);
		} else {
			mTvTitle.setText(R.string.bind_phone);
		}

		SpannableString ssb = new SpannableString(getString(R.string.agree_auth));
		// Colours characters 3 to 6 of the agreement text, since the end index 7 is exclusive;
		// setSpan throws if the string is shorter than 7 characters.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor
				(R.color.green_00b42d)), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mAgreementUrl.setText(ssb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking must be paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_code:
				// Reads the watcher-maintained field rather than the EditText, so leading and
				// trailing spaces are already stripped.
				if (TextUtils.isEmpty(mPhone)) {
					ToastUtils.show(this, "请输入号码", Toast.LENGTH_SHORT);
					return;
				}
				mPb.setVisibility(View.VISIBLE);

				// The result arrives in mAsyncHttpResponseHandler, which hides the progress bar
				// and may start the resend countdown.
				RequestBiz.getPhoneCaptcha(mPhone, "3", type,mAsyncHttpResponseHandler);
				break;
			case R.id.clear_account:
				mEtPhone.setText("");
				break;
			case R.id.clear_code:
				mEtVerification.setText("");
				break;
			case R.id.btn_submit:
				// validate shows its own toast on failure, so nothing else needs to happen here
				// when it returns false.
				if (validate()) {
					mPb.setVisibility(View.VISIBLE);
					// For any other jump_flag the progress bar is shown, but no request is sent,
					// so nothing hides it again.
					if(mJumpFlag == 1&&mUser!=null){
						RequestParams params = new RequestParams();
						params.put("access_token", mUser.getAccessToken());
						params.put("openid", mUser.getOpenId());
						params.put("phone", mPhone);
						params.put("code", mVerification);
						// Maps the login type to the server code: 1 sends "4", 3 sends "3", 5
						// sends "5", and any other value sends no type field.
						switch (type){
							case 1:
								params.put("type","4");
								break;
							case 3:
								params.put("type","3");
								break;
							case 5:
								params.put("type","5");
								break;
						}
						// Posts to the bind endpoint, and mBindRegister handles the reply.
						AsyncDownloadUtils.getJsonByPost(UserInterface
								.SIGN_BINDING_PHONE,params,null,mBindRegister);
					}

				}
				break;
			case R.id.agreement_url:
				Bundle bundle=new Bundle();
				bundle.putString("url","http://service.example/files/minicourseuser_pact.html");
				bundle.putString("title","服务协议");
				IntentUtils.startActivity(this,BaseWebViewActivity.class,bundle);
				break;
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Handles the captcha request, both the first one and the resend from mConfirmListener, and
	 * branches on the parsed status code.
	 */
	AsyncHttpResponseHandler mAsyncHttpResponseHandler = new
			StringHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			mPb.setVisibility(View.GONE);
			BaseStatu baseStatu = BaseStatu.parseJson(content);
			// Status 1 means the code was sent, so a 60-second countdown starts with one tick per
			// second.
			if (baseStatu.getStatus() == 1) {
				new CountDownTimer(60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						mTvSendCode.setClickable(false);
						// Integer division gives whole seconds; for example, 59,400 ms left shows
						// 59. Each tick keeps the send button unclickable until onFinish enables
						// it again.
						mTvSendCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
					}

					@Override
					public void onFinish() {
						mTvSendCode.setClickable(true);
						mTvSendCode.setText("重新发送");
					}
				}.start();
			} else if(baseStatu.getStatus()==2){
				// Status 2 asks the user to confirm. The left button goes to mConfirmListener,
				// which requests the code again.
				NiftyDialogUtil.showConfirmNiftyDialog(BindingPhoneActivity.this
						,baseStatu.getMessage(),"确定","取消",mConfirmListener);
			}else if (baseStatu.getStatus() == 101) {
				// Status 101 treats the server message as a phone number, showing it in the text
				// and dialing it from the left button.
				NiftyDialogUtil.showConfirmNiftyDialog(BindingPhoneActivity.this
						,"您的账号存在安全隐患,请拨打客服电话\n"+baseStatu.getMessage()+"咨询解决", "拨打电话", "取消", new
								NiftyDialogUtil.OnConfirmDismissListener() {
									@Override
									public void onLeftBtnClick(NiftyDialogBuilder dialog) {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still has to place the call.
										Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse
												("tel:"+baseStatu.getMessage()));
										startActivity(intent);
									}

									@Override
									public void onRightBtnClick(NiftyDialogBuilder dialog) {

									}
								});
			} else if (!EnvUtil.tokenError(BindingPhoneActivity.this,baseStatu
					.getStatus(),baseStatu.getMessage())) {
				// Reached for any other status. The server message is toasted only when
				// EnvUtil.tokenError returns false for that status.
				ToastUtils.show(ThreeUOLApplication.context, baseStatu
						.getMessage(), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Failure also hides the progress bar, so the spinner never stays up after a network
			// error.
			mPb.setVisibility(View.GONE);
			super.onFailure(error, content);
			ToastUtils.show(ThreeUOLApplication.context, "获取验证码失败", Toast
					.LENGTH_SHORT);
		}
	};

	/**
	 * Handles the bind reply, which is parsed into a Json4Object wrapping an Account.
	 */
	AsyncHttpResponseHandler mBindRegister = new StringHttpResponseHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, String content) {
			mPb.setVisibility(View.GONE);
			Json4Object<Account> json4Object =
					Json4Object.fromJson(content, Account.class);
			// An unparseable reply ends here silently, with the progress bar already hidden.
			if (json4Object == null)
				return;
			Account account=json4Object.getData();
			// Success needs both a non-null account and status 1; any other reply goes to the
			// error branch.
			if (account != null&&json4Object.getStatus() == 1) {
				ToastUtils.show(ThreeUOLApplication.context, "绑定手机号码成功", Toast
						.LENGTH_SHORT);
				//设置登录别名
				RequestBiz.setAlias(Integer.toString(account.getUserId()));
				// Logs the bound account in before it is broadcast, so EventBus subscribers
				// receive an account that is already logged in.
				AccountUtils.imBindingPhoneLogin(ThreeUOLApplication.context,
						account);
				EventBus.getDefault().post(account);
				if(BindingPhoneActivity.this!=null){
					// A gestation stage below 1 sends the user on to StageActivity with jump_flag
					// 1 before this screen closes.
					if (account.getGestationStage() < 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("jump_flag", 1);
						IntentUtils.startActivity(BindingPhoneActivity.this,
								StageActivity.class, bundle);
					}
				}
				// Closes this screen after every successful bind, whether or not StageActivity was
				// opened.
				finish();
			} else  if (!EnvUtil.tokenError(BindingPhoneActivity.this,json4Object.getStatus(),json4Object.getMsg())){
				//已经绑定过手机号
				if(json4Object.getStatus()==3){
					// Status 3 means the number is already bound. The left button goes to
					// clickListener, which opens the login screen.
					NiftyDialogUtil.showConfirmNiftyDialog(BindingPhoneActivity
							.this,json4Object.getMsg(), "直接登录", "更换手机", clickListener);
				}else {
					ToastUtils.show(ThreeUOLApplication.context,
							json4Object.getMsg(), Toast.LENGTH_SHORT);
				}

			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			mPb.setVisibility(View.GONE);
			// Network failure shows the generic network error string instead of the server
			// message.
			ToastUtils.show(ThreeUOLApplication.context, getString(R.string
							.network_error),
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Left button of the status-2 dialog. It requests the code again with "0" and type 0 instead
	 * of "3" and the stored type.
	 */
	private NiftyDialogUtil.OnConfirmDismissListener mConfirmListener=new
			NiftyDialogUtil.OnConfirmDismissListener() {

		@Override
		public void onLeftBtnClick(NiftyDialogBuilder dialog) {
			// Reuses the captcha handler, so a successful resend also starts the countdown.
			RequestBiz.getPhoneCaptcha(mPhone,"0", 0,mAsyncHttpResponseHandler);
		}

		@Override
		public void onRightBtnClick(NiftyDialogBuilder dialog) {

		}
	};

	/**
	 * Left button of the already-bound dialog. It opens the login screen with jump_flag 1.
	 */
	private NiftyDialogUtil.OnConfirmDismissListener clickListener=new
			NiftyDialogUtil.OnConfirmDismissListener() {

		@Override
		public void onLeftBtnClick(NiftyDialogBuilder dialog) {
			//跳转登录页面
			Bundle bundle=new Bundle();
			bundle.putInt("jump_flag",1);
			IntentUtils.startActivity(BindingPhoneActivity.this, LoginActivity.class,bundle);
			// Finishes this screen so that going back from login does not return to the bind form.
			finish();
		}

		@Override
		public void onRightBtnClick(NiftyDialogBuilder dialog) {

		}
	};
	/**
	 * Checks the phone, then the code, then the agreement box, in that order. Only the first
	 * missing item is reported, and the method returns true only when all three pass.
	 */
	protected boolean validate() {
		boolean res = false;
		if (TextUtils.isEmpty(mPhone)) {
			ToastUtils.show(BindingPhoneActivity.this, getString(R.string
					.please_enter_num), Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(mVerification)) {
			ToastUtils.show(BindingPhoneActivity.this, getString(R.string
					.please_enter_validata_code), Toast.LENGTH_SHORT);
		} else if (!mCbAuth.isChecked()) {
			ToastUtils.show(BindingPhoneActivity.this, getString(R.string
					.please_read_auth), Toast.LENGTH_SHORT);
		} else {
			res = true;
		}
		return res;
	}
}

/*
 * Lets the user link or unlink WeChat, QQ and Weibo accounts. Bound flags come from the intent and
 * set each button's label and style. Tapping an unbound button runs SDK single sign-on and posts
 * the returned token and openid with action 1; tapping a bound one asks for confirmation and then
 * posts action 0. A successful reply flips the flag, restyles the button and posts an OpenPlatform
 * event. Sign-on takes codes 3 for QQ, 5 for WeChat and 1 for Weibo, while the server and
 * changeStatus use 3, 4 and 5, so Weibo is translated from 1 to 4.
 */
package com.obnelia.yuerdashi.person;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.listener.SnsAuthListener;
import com.android.extras.sns.model.SnsUser;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.OpenPlatform;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.SingleClickHandler;
import com.obnelia.yuerdashi.wechatalipay.WechatUtil;

import de.greenrobot.event.EventBus;

/**
 * <p>绑定第三方登录账号</p>
 */
public class BindOpenPlatformActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private Button mBtnWechat, mBtnQQ, mBtnWeibo;	

	/**
	 * Kept so onActivityResult can pass results back to the sign-on flow that is running.
	 */
	private SnsSSOLogin mSnsSSOLogin;// 第三方登录
	private ProgressDialog mProgressDialog;

	/**
	 * These flags mirror the server's binding state; they are read from the intent and changed
	 * only by changeStatus.
	 */
	private boolean isWeChatBind, isQQBind, isSinaBind;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_open_platform);
	}

	@Override
	protected void findViewById() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mBtnWechat = (Button) findViewById(R.id.btn_wechat);
		mBtnQQ = (Button) findViewById(R.id.btn_qq);
		mBtnWeibo = (Button) findViewById(R.id.btn_weibo);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mBtnWechat.setOnClickListener(this);
		mBtnQQ.setOnClickListener(this);
		mBtnWeibo.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mTvTitle.setText(R.string.bind_open_platform);
		// The starting intent must carry an extras bundle; each flag defaults to false when its
		// key is absent.
		isWeChatBind = getIntent().getExtras().getBoolean("isWeChatBind", false);
		isQQBind = getIntent().getExtras().getBoolean("isQQBind", false);
		isSinaBind = getIntent().getExtras().getBoolean("isSinaBind", false);
		initBtnStatus(mBtnWechat, isWeChatBind);
		initBtnStatus(mBtnQQ, isQQBind);
		initBtnStatus(mBtnWeibo, isSinaBind);
	}

	
	/**
	 * <p>初始化界面绑定状态<p>
	 * @param button
	 * @param status 是否绑定
	 */
	private void initBtnStatus(Button button, boolean status) {
		// A bound account gets a green unbind button, and an unbound one gets a gray bind button.
		if (status) {
			button.setText(R.string.unbind);
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundResource(R.drawable.app_green_bg_button_style);
		} else {
			button.setText(R.string.bind);
			button.setTextColor(getResources().getColor(R.color.gray_303030));
			button.setBackgroundResource(R.drawable.app_gray_bg_button_style);
		}

	}

	@Override
	public void onClick(View v) {
		SingleClickHandler.handleClick(v);
		switch (v.getId()) {
		case R.id.btn_wechat:
			// WeChat is checked before both binding and unbinding, so neither runs without WeChat
			// installed.
			if (!WechatUtil.checkWeChatExit(this)) {
				ToastUtils.show(this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_SHORT);
				return;
			}
			if (!isWeChatBind) {
				startOpenPlatform(5);
			} else {
				showConfirmNiftyDialog(5);
			}
			break;
		case R.id.btn_qq:
			if (!isQQBind) {
				startOpenPlatform(3);
			} else {
				showConfirmNiftyDialog(3);
			}
			break;
		case R.id.btn_weibo:
			if (!isSinaBind) {
				startOpenPlatform(1);
			} else {
				// Unbinding uses the server code 4 for Weibo, while binding above starts sign-on
				// with code 1.
				showConfirmNiftyDialog(4);
			}
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null until a sign-on has started; after that, results are forwarded so the sign-on
		// object can finish authorizations that return through an activity result.
		if (mSnsSSOLogin != null) {
			mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示加载进度条
	 */
	public void showProgressDialog(String msg) {
		// Each call builds a new dialog and overwrites the field without closing the old one, so
		// hideProgressDialog closes only the newest.
		mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * 隐藏加载进度条
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * 调用第三方授权
	 * 
	 * @param platform
	 *            平台 3:QQ, 5:微信, 1:微博
	 */
	private void startOpenPlatform(final int platform) {
		// WeChat shows no dialog here; its dialog appears in onSucceeded once authorization has
		// returned.
		if (platform != 5) {
			showProgressDialog(getResources().getString(R.string.loading));
		}

		SnsAuthListener listener = new SnsAuthListener() {
			@Override
			public void onSucceeded(Context context, SnsUser openUser) {
				if (BindOpenPlatformActivity.this != null && platform == 5) {
					showProgressDialog(getResources().getString(R.string.login_ing));
				}
				// Translates sign-on codes into server codes: QQ stays 3, Weibo 1 becomes 4,
				// WeChat stays 5.
				if (platform == 3) {
					bind(3, openUser);
				} else if (platform == 1) {
					bind(4, openUser);
				} else if (platform == 5) {
					bind(5, openUser);
				}
			}

			@Override
			public void onFail(Context context, String errMessage) {
				super.onFail(context, errMessage);
				hideProgressDialog();
			}
		};
		mSnsSSOLogin = SnsSSOLogin.getSnsSSOLogin();
		// The outcome arrives through the listener; a WeChat cancel is also caught by
		// onEventMainThread.
		mSnsSSOLogin.SSOLogin(BindOpenPlatformActivity.this, platform, listener);
	}

	public void onEventMainThread(BaseResp resp) {
		// Only a user cancel is handled here, by closing the dialog; a successful WeChat
		// authorization continues through the listener.
		if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			hideProgressDialog();
		}
	}
	
	/**
	 * <p>绑定:第三方用户信息提交到服务器<p>
	 * @param type 第三方类型
	 * @param openUser 第三方账户信息
	 */
	private void bind(final int type, SnsUser openUser) {

		RequestParams params = new RequestParams();
		params.put("type", type);
		// Binding sends action 1 with the platform token and openid; unbind sends action 0 with
		// neither.
		params.put("action", 1);
		params.put("access_token", openUser.getAccessToken());
		params.put("openid", openUser.getOpenId());

		AsyncDownloadUtils.getJsonByPost(UserInterface.ACCOUNT_BIND_SNS, params, null, new StringHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
				ToastUtils.showCenter(ThreeUOLApplication.context, "绑定失败，请稍候重试！", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				hideProgressDialog();
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				// Status 1 means success, 101 ends this screen with a result, a token status goes
				// to tokenError, and any other status just shows the server message.
				if (1 == baseStatu.getStatus()) {
					ToastUtils.showCenter(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
					changeStatus(type, true);
				} else if (101 == baseStatu.getStatus()) {// 新手机登录
					// Logout runs first, so the posted account is whatever getLoginAccount returns
					// after logout; the server message is passed back to the caller as the phone
					// extra with RESULT_OK.
					AccountUtils.logout(BindOpenPlatformActivity.this);// 清除缓存
					EventBus.getDefault().post(AccountUtils.getLoginAccount(BindOpenPlatformActivity.this));
					Intent intent = new Intent();
					intent.putExtra("phone", baseStatu.getMessage());
					setResult(RESULT_OK, intent);
					finish();
				} else if (EnvUtil.tokenError(BindOpenPlatformActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
					// token异常
				} else {
					ToastUtils.showCenter(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});

	}
	
	
    /**
     * @param type 操作类型
     */
    private void showConfirmNiftyDialog(final int type) {;
        NiftyDialogUtil.showConfirmNiftyDialog(this,"是否解除绑定？", "确定", "取消",
                new NiftyDialogUtil.OnConfirmDismissListener() {

                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                    	// The left button confirms, and it receives the server code chosen in
                    	// onClick, such as 4 for Weibo.
                    	unbind(type);
                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
    }
	
	/**
	 * 第三方账号解绑
	 * @param type
	 */
	private void unbind(final int type) {

		// Unbinding has no sign-on step, so the loading dialog is shown here for every platform.
		showProgressDialog(getResources().getString(R.string.loading));
		
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("action", 0);

		AsyncDownloadUtils.getJsonByPost(UserInterface.ACCOUNT_BIND_SNS, params, null,
				new StringHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideProgressDialog();
						ToastUtils.showCenter(ThreeUOLApplication.context, "解绑失败，请稍候重试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						hideProgressDialog();
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						if (1 == baseStatu.getStatus()) {
							ToastUtils.showCenter(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
							changeStatus(type, false);
						} else if (EnvUtil.tokenError(BindOpenPlatformActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
							// token异常
						} else {
							ToastUtils.showCenter(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				});
	
	}
	
	/**
	 * <p>绑定/解绑成功后，修改界面并发送通知<p>
	 * @param type 第三方类型
	 * @param status 绑定状态
	 */
	private void changeStatus(int type, boolean status) {
		switch (type) {
		case 3:
			isQQBind = status;
			initBtnStatus(mBtnQQ, isQQBind);
			// The event carries the server code and the new state so listeners can update; codes
			// other than 3, 4 and 5 change nothing.
			EventBus.getDefault().post(new OpenPlatform(type, isQQBind));
			break;
		case 4:
			isSinaBind = status;
			initBtnStatus(mBtnWeibo, isSinaBind);
			EventBus.getDefault().post(new OpenPlatform(type, isSinaBind));
			break;
		case 5:
			isWeChatBind = status;
			initBtnStatus(mBtnWechat, isWeChatBind);
			EventBus.getDefault().post(new OpenPlatform(type, isWeChatBind));
			break;
		default:
			break;
		}

	}

}

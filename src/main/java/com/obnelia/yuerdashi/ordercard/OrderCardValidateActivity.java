/*
 * A dialog-style screen that takes a card number from the "num" extra, collects the card password
 * in a grid input and submits both to ADD_CARD. When the last digit is entered, the close targets
 * are disabled and submit swaps the input for a progress view. On success, the screen finishes
 * with RESULT_OK after a 2-second success state. A rejected password or a network failure restores
 * the input and re-enables closing. The clickable state of mIvClose also acts as the "request in
 * flight" flag that onBackPressed checks.
 */
package com.obnelia.yuerdashi.ordercard;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.SFProgressBar;
import com.obnelia.yuerdashi.ui.gridpasswordview.GridPasswordView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;

/**
 * 现金卡验证界面
 */
public class OrderCardValidateActivity extends BaseAppCompatActivity implements View.OnClickListener {
	private ImageView mIvClose;
	private GridPasswordView mGpvCardPassword;
	private LinearLayout mLlLoading;
	private SFProgressBar mProgressBar;
	private TextView mTvHint;
	private View mOutsideView;
	private String mCardNum;
	/**
	 * Created in init; used for the delayed finish after success and for the delayed refocus of
	 * the input.
	 */
	private Handler mHandler;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_card_validate);
	}

	@Override
	protected void findViewById() {
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mGpvCardPassword = (GridPasswordView) findViewById(R.id.gpv_card_password);
		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mProgressBar = (SFProgressBar) findViewById(R.id.progressBar);
		mTvHint = (TextView) findViewById(R.id.tv_hint);
		mOutsideView = findViewById(R.id.outside_view);
	}

	@Override
	protected void setListener() {
		mIvClose.setOnClickListener(this);
		mOutsideView.setOnClickListener(this);
		mGpvCardPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {

			}

			@Override
			public void onInputFinish(String psw) {
				// Turning these off also blocks the back key, because onBackPressed checks
				// mIvClose.isClickable.
				mIvClose.setClickable(false);
				mOutsideView.setClickable(false);
				// 提交输入的密码
				submit(psw);
			}
		});
	}

	@Override
	protected void init() {
		mCardNum = getIntent().getStringExtra("num");
		mHandler = new Handler();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a submission is pending or the success delay is running.
		if (!mIvClose.isClickable()) {
			return;
		}
		// Leaving without a submission reports RESULT_CANCELED and plays only the bottom fade-out
		// animation.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.bottom_fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outside_view:
		case R.id.iv_close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交输入的密码
	 *
	 * @param password 现金卡密码
	 */
	private void submit(String password) {
		hideSoftInput(mGpvCardPassword);

		mGpvCardPassword.setVisibility(View.GONE);
		mLlLoading.setVisibility(View.VISIBLE);
		mProgressBar.animatedWithState(SFProgressBar.State.Progressing);

		RequestParams params = new RequestParams();
		params.put("cardNum", mCardNum);
		// Only the trimmed password, passed through EndecodeUtil.MD5 and lowercased, is sent along
		// with the card number.
		params.put("cardPwd", EndecodeUtil.MD5(password.trim().getBytes()).toLowerCase());
		AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_CARD, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				BaseStatu baseStatu = BaseStatu.parseJson(content);

				// Only status 1 counts as accepted; for any other status, the server message is
				// shown in a dialog.
				if (1 == baseStatu.getStatus()) {
					mProgressBar.animatedWithState(SFProgressBar.State.Success);
					mTvHint.setText("充值成功");

					// During the 2000 ms delay, the close targets stay disabled, so the success
					// state cannot be dismissed early.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(0, R.anim.bottom_fade_out);
						}
					}, 2000L);
				} else{
					mLlLoading.setVisibility(View.GONE);
					// Unlike the network-failure path, a rejection clears the entered digits so
					// the user types the password again.
					mGpvCardPassword.clearPassword();
					mGpvCardPassword.setVisibility(View.VISIBLE);
					mIvClose.setClickable(true);
					mOutsideView.setClickable(true);

					NiftyDialogUtil.showPromptNiftyDialog(OrderCardValidateActivity.this,
							null,
							baseStatu.getMessage(),
							"确定",
							new NiftyDialogUtil.OnPromptDismissListener() {
								@Override
								public void onDismiss(NiftyDialogBuilder dialog) {
									// The input is refocused only after the user dismisses the
									// message dialog.
									showSoftInput();
								}
							});
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mLlLoading.setVisibility(View.GONE);
				mGpvCardPassword.setVisibility(View.VISIBLE);
				mIvClose.setClickable(true);
				mOutsideView.setClickable(true);

				ToastUtils.show(OrderCardValidateActivity.this, "无法获取网络，请稍后重试！", Toast.LENGTH_SHORT);
				showSoftInput();
			}
		});
	}

	private void hideSoftInput(View view) {
		// Uses mContext from the base class and the grid view's window token to close the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示输入框
	 */
	private void showSoftInput() {
		// Focus is forced after a 200 ms delay instead of at once, so it runs after the input view
		// has been made visible again.
		mHandler.postDelayed(mRunnable, 200L);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mGpvCardPassword.forceInputViewGetFocus();
		}
	};
}

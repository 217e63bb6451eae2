/*
 * Shows one of two device-setup guide screens, chosen by the integer "type" intent extra. Type 1,
 * the default, shows the first animated guide and its text, and its next button opens
 * FindMachineActivity. Any other value shows the second guide under a "connection failed" title,
 * and both its next button and its back button open WifiSelectActivity; FindMachineActivity opens
 * this screen with type 2 after a failed configuration. init also fetches the customer-service
 * phone number and working hours, and the call link offers to dial only after that request has
 * succeeded.
 */
package com.obnelia.yuerdashi.ear;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

/**
 * 添加音贝
 *
 */
public class AddMachineActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private TextView mTvRight;
	private ProgressBar progressBar;
	private ImageView img_gif_01;
	private TextView tv_gif_des;
	TextView tv_call_user;
	/**
	 * Mode of the screen: 1 is the first-time guide; every other value takes the retry path in
	 * findViewById, init and onClick. init reads it, so findViewById, which sets it, must run
	 * before init.
	 */
	int type = 1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_machine);
	}

	@Override
	protected void findViewById() {
		// The hasExtra check keeps the default of 1 when the caller passes no type.
		if (getIntent().hasExtra("type"))
			type = getIntent().getIntExtra("type", 1);
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvRight = (TextView) findViewById(R.id.tv_right);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		img_gif_01 = (ImageView) findViewById(R.id.img_gif_01);
		tv_gif_des = (TextView) findViewById(R.id.tv_gif_des);
		tv_call_user = (TextView) findViewById(R.id.tv_call_user);
		Logs.v("wztest", " gif1=" + GizManager.FIRST_GIF_URL);
		if (type == 1) {
			// DiskCacheStrategy.SOURCE makes Glide cache the downloaded GIF on disk, and the
			// placeholder drawable is shown until the download finishes.
			Glide.with(this).load(GizManager.FIRST_GIF_URL).asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.img_gif_downloading).into(img_gif_01);
			tv_gif_des.setText(GizManager.FIRST_GIF_DES);
			((TextView)findViewById(R.id.tv_next)).setText("下一步");
		} else {
			Glide.with(this).load(GizManager.SECOND_GIF_URL).asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.img_gif_downloading).into(img_gif_01);
			tv_gif_des.setText(GizManager.SECOND_GIF_DES);
			((TextView)findViewById(R.id.tv_next)).setText("重新连接");
		}
		findViewById(R.id.llNext).setOnClickListener(this);
		tv_call_user.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		if (type == 1)
			mTvTitle.setText("确认设备处于等待连接状态");
		else
			mTvTitle.setText("连接失败");
		mTvRight.setVisibility(View.GONE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.success");
		intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.failde");
		// mPhone and mWorkTime are set only when the reply's status is 1. On failure, or on any
		// other status, they stay null, so tapping the call link does nothing.
		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_CUSTOMER_SERVICE_INFO, null,null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				if (1 == baseStatu.getStatus()) {
					mPhone=baseStatu.getData().optString("phone");
					mWorkTime=baseStatu.getData().optString("workTime");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_user:
			callServer();
			break;
		case R.id.llNext:
			if (type == 1) {
				Intent intent = new Intent(this, FindMachineActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WifiSelectActivity.class);
				startActivity(intent);
			}
			// Finishing here keeps this guide off the back stack once the user moves on to the
			// next screen.
			finish();
			break;
		case R.id.imgbtn_back:
			// On the retry screen, back does not use normal back navigation and goes to Wi-Fi
			// selection instead.
			if (type == 1) {
				onBackPressed();
			} else {
				Intent intent = new Intent(this, WifiSelectActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
	private String mPhone;
	private String mWorkTime;
	private void callServer() {
		// Guards against the service-info request not having succeeded yet, and against an empty
		// phone value.
		if (mPhone!=null && !mPhone.equals("")) {
			AppDialogBuilder.showConfirmDialog2(this, null, "确定要拨打电话" + mPhone + "\n客服服务时间:" + mWorkTime, getString(R.string.cancle), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// ACTION_DIAL opens the dialer with the number filled in but does
								// not place the call.
								Uri uri = Uri.parse("tel:" + mPhone);
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							IntentUtils.startActivity(AddMachineActivity.this,intent);
						}
					});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

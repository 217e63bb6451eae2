/*
 * Shows the signed-in user's profile and lets the user edit it: avatar, nickname, phone, stage and
 * the third-party accounts bound to it. The screen fills itself from the stored login account,
 * then asks the server for the three bind flags, saves them back and updates the icons. An avatar
 * change goes from the camera or gallery to a PNG file on external storage, then through the
 * system crop screen, and is uploaded as Base64. The returned avatar URL is stored in the account
 * and sent to the IM user service. The activity is subscribed to EventBus from onCreate until
 * onDestroy, and OpenPlatform events repaint the bind icons.
 */
package com.obnelia.yuerdashi.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.OpenPlatform;
import com.obnelia.yuerdashi.register.UpdatePhoneActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ProfileActivity extends BaseAppCompatActivity implements View.OnClickListener {
	private static final int BIND_REQUEST_CODE = 1;
	private ImageButton mImgBtnBack;

	private TextView mTvTitle;

	private LinearLayout mLlAvatar;
	private CircularImage mIvAvatar;

	private LinearLayout mLlName;
	private TextView mTvName;

	private LinearLayout mLlPhone;
	private TextView mTvPhone;

	private LinearLayout mLvStep;
	private TextView mTvStage;

	private RelativeLayout mRlBind;
	private ImageView mIvWeChat;
	private ImageView mIvQQ;
	private ImageView mIvWeibo;

	private Account mAccount;
	HintViewManager mHintViewManager;
	
	private ProgressBar mProgressBar;
	/**
	 * Holds the token read from the stored account just before an avatar upload; authenticate
	 * sends it with the image.
	 */
	private String mToken = "";
    TextView tv_big_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before super.onCreate, so the activity is already subscribed when
		// anything started by the superclass runs; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_profile);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLlAvatar = (LinearLayout) findViewById(R.id.ll_avatar);
		mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
		
		mLlName = (LinearLayout) findViewById(R.id.ll_nickname);
		tv_big_title = (TextView) findViewById(R.id.tv_big_title);
		mTvName = (TextView) findViewById(R.id.tv_nickname);
		mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mLvStep = (LinearLayout) findViewById(R.id.ll_step);
		mTvStage = (TextView) findViewById(R.id.tv_stage);

		mRlBind = (RelativeLayout) findViewById(R.id.rl_bind);
		mIvWeChat = (ImageView) findViewById(R.id.iv_wechat);
		mIvQQ = (ImageView) findViewById(R.id.iv_qq);
		mIvWeibo = (ImageView) findViewById(R.id.iv_weibo);
		
		
		mHintViewManager = new HintViewManager(this, null);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {

		mImgBtnBack.setOnClickListener(this);
		mLlAvatar.setOnClickListener(this);
		mLlName.setOnClickListener(this);
		mLlPhone.setOnClickListener(this);
		mLvStep.setOnClickListener(this);
		mRlBind.setOnClickListener(this);
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.personal_info));
        
		// mAccount comes from the stored login account, and onResume reads it again, so both paths
		// show the same saved values.
		mAccount = AccountUtils.getLoginAccount(this);
		mTvName.setText(mAccount.getUserName());
		mTvPhone.setText(mAccount.getPhone());

		// The bind row stays inert until getUserInfo succeeds, because the bind screen is opened
		// with mAccount's flags, which are only current after that response.
		mRlBind.setClickable(false);
		getUserInfo();
	}

	private void getUserInfo() {
		// Posts with no parameters. On status 1 it copies the three bind flags into mAccount,
		// persists them and picks the bound or unbound icon for each. Any other status shows a
		// no-network or read-error hint, then a toast with the server message unless
		// EnvUtil.tokenError returns true.
		mHintViewManager.showFirstLoadingDetail();
		String url = UserInterface.GET_USER_INFO;
		AsyncDownloadUtils.getJsonByPost(url, null, null,new StringHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mHintViewManager.showNoNetwork();
				mRlBind.setClickable(false);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				if (1 == baseStatu.getStatus()) {
					mHintViewManager.hide();
					mRlBind.setClickable(true);
					// optBoolean returns false for an absent key, so a flag missing from the
					// response is stored as unbound.
					mAccount.setIsWeChatBind(baseStatu.getData().optBoolean("isWeChatBind"));
					mAccount.setIsQQBind(baseStatu.getData().optBoolean("isQQBind"));
					mAccount.setIsSinaBind(baseStatu.getData().optBoolean("isSinaBind"));
					AccountUtils.saveAccount(ProfileActivity.this, mAccount);

					mIvWeChat.setImageResource(mAccount.isWeChatBind() ? R.mipmap.ic_wechat_binded
							: R.mipmap.ic_wechat_unbind);
					mIvQQ.setImageResource(mAccount.isQQBind() ? R.mipmap.ic_qq_binded
									: R.mipmap.ic_qq_unbind);
					mIvWeibo.setImageResource(mAccount.isSinaBind() ? R.mipmap.ic_weibo_binded
									: R.mipmap.ic_weibo_unbind);
				} else {
					if (!NetworkUtil.isNetAvailable(ProfileActivity.this)) {
						mHintViewManager.showNoNetwork();
					} else {
						mHintViewManager.showReadError();
					}
					if (!EnvUtil.tokenError(ProfileActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
						ToastUtils.show(ProfileActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			onBackPressed();
			break;
		case R.id.ll_step:
			Bundle bundle = new Bundle();
			// StageActivity receives jump_flag 2 from this screen.
			bundle.putInt("jump_flag", 2);
			IntentUtils.startActivity(this, StageActivity.class, bundle);
			break;
		case R.id.ll_phone:
			Intent intent = new Intent(this, UpdatePhoneActivity.class);
			// The phone shown on screen, trimmed, is handed to the update screen.
			intent.putExtra("phone", mTvPhone.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.ll_avatar:
			// Item 0 starts the camera with request code 1 and item 1 opens the gallery with
			// request code 2. Any other index does nothing. Both results come back through
			// onActivityResult.
			AppDialogBuilder.showItemsDialog(this,
					getResources().getString(R.string.change_avatar), getResources().getStringArray(R.array.change_avatar), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// 一、启动系统相机程序
								Intent intent1 = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent1, 1);
							} else if (which == 1) {
								// 二、从相册中选取
								Intent intent2 = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent2.setType("image/*");
								startActivityForResult(intent2, 2);
							}

						}
						
					});
			break;
		case R.id.ll_nickname:
			IntentUtils.startActivity(this, SetNicknameActivity.class, null);
			break;
		case R.id.rl_bind:
			Bundle bindBundle = new Bundle();
			bindBundle.putBoolean("isWeChatBind", mAccount.isWeChatBind());
			bindBundle.putBoolean("isQQBind", mAccount.isQQBind());
			bindBundle.putBoolean("isSinaBind", mAccount.isSinaBind());
			// Results from this request are handled under REQUEST_CODE_BIND_OPEN_PLATFORM in
			// onActivityResult.
			IntentUtils.startActivityForResult(this, BindOpenPlatformActivity.class, bindBundle, Constant.REQUEST_CODE_BIND_OPEN_PLATFORM);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The account is reloaded on every resume, so values saved while this screen was hidden
		// replace the ones loaded in init.
		mAccount = AccountUtils.getLoginAccount(mContext);
		UniversalImageLoadTool.disPlay(mAccount.getHeadIcon(), mIvAvatar, R.mipmap.default_person_icon);
		mTvName.setText(AccountUtils.getUserName(mContext));
		mTvPhone.setText(mAccount.getPhone());
		// Stages 0 to 3 each map to a label. Any other value leaves the stage text as it was.
		switch (mAccount.getGestationStage()) {
		case 0:
			mTvStage.setText(getString(R.string.stage_unchoice));
			break;
		case 1:
			mTvStage.setText(getString(R.string.stage_prepare));
			break;
		case 2:
			mTvStage.setText(getString(R.string.stage_pregnant));
			break;
		case 3:
			mTvStage.setText(getString(R.string.stage_child));
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, gallery, crop or bind screen changes
		// nothing.
		if (resultCode == Activity.RESULT_OK) {

			// 一、处理系统照相机返回图片
			if (requestCode == 1) {
				// A camera result first re-runs init, which re-reads the account and requests the
				// bind flags again, before the photo is processed.
				init();
			}
			if (requestCode == 1) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// No EXTRA_OUTPUT was given to the camera, so it returns only a thumbnail
						// bitmap under the "data" extra. That bitmap is written to a file because
						// the crop intent takes a Uri.
						Bitmap bm = extras.getParcelable("data");
						Uri uri = saveBitmap(bm);
						startImageZoom(uri);
					}
				}

			}

			// 二、处理相册中选取的图片
			else if (requestCode == 2) {

				if (data != null) {

					Uri uri = data.getData();
					
					// The gallery Uri is decoded and rewritten to the same temp file. A null
					// result means decoding or reading failed, and the crop step is then skipped.
					Uri fileUri = convertUri(uri);

					if (fileUri != null) {
						startImageZoom(fileUri);
					}

				}

			}

			// 三、照相机和相册的图片均通过此处传回图片裁剪的结果
			else if (requestCode == Constant.REQUEST_CODE_CROP) {

				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bm = extras.getParcelable("data");
						// The token is read fresh from storage rather than from mAccount.
						mToken = AccountUtils.getLoginAccount(mContext).getToken();
						authenticate(mToken, bm);
					}
				}

			}else if (requestCode == Constant.REQUEST_CODE_BIND_OPEN_PLATFORM){
				// A bind result that carries data closes this screen and opens login with the
				// phone from that result. Without data nothing happens.
				if (data != null){
					Bundle bundle = new Bundle();
					bundle.putString("phone", data.getStringExtra("phone"));
					finish();
					IntentUtils.startActivity(this, LoginActivity.class, bundle);
				}
			}

		}

	}

	/**
	 * Writes to <external storage>/com.obnelia.avater/avater.png and overwrites it on every call,
	 * so camera and gallery share one file. PNG is lossless, so the quality value 85 has no
	 * effect. mkdir creates only the last directory level. Returns null if the file cannot be
	 * written.
	 */
	private Uri saveBitmap(Bitmap bm) {
		Uri uri = null;
		File tmpDir = new File(Environment.getExternalStorageDirectory() + "/com.obnelia.avater");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		File img = new File(tmpDir, "avater.png");
		try {
			FileOutputStream fos = new FileOutputStream(img);
			bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();
			uri = Uri.fromFile(img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Returns the Uri of the rewritten temp file, or null when the stream cannot be opened or
	 * read, or BitmapFactory cannot decode it.
	 */
	private Uri convertUri(Uri uri) {
		Uri uri1 = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			Bitmap btm = BitmapFactory.decodeStream(is);
			// The stream is closed before the null check, so it is released even when decoding
			// fails.
			is.close();
			if (btm != null) {
				uri1 = saveBitmap(btm);
			}
			return uri1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri1;
	}
	/**
	 * 
	 * 裁剪图片方法实现
	 * 
	 */

	private void startImageZoom(Uri uri) {

		// Uses the system crop action. Its result comes back under REQUEST_CODE_CROP, which is the
		// branch that uploads the image.
		Intent intent = new Intent("com.android.camera.action.CROP");

		// 设置数据uri和类型为图片类型

		intent.setDataAndType(uri, "image/*");

		// 显示时为可裁剪的

		intent.putExtra("crop", "true");

		// 裁剪区域的宽高比为1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪后生成图片的宽高为150
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// return-data true makes the crop screen put the 150x150 bitmap in the "data" extra
		// instead of writing a file, which is what the REQUEST_CODE_CROP branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.REQUEST_CODE_CROP);
	}
	
	/**
	 * Shows the progress bar, compresses the bitmap, Base64-encodes it and posts it with the
	 * token. Base64.DEFAULT inserts line breaks every 76 characters. Both callbacks hide the
	 * progress bar and the hint view.
	 */
	private void authenticate(String tk, Bitmap bm) {
		mProgressBar.setVisibility(View.VISIBLE);
		
		byte[] bytes = ImageUtils.bitmapToBytesWithCompress(bm);
		String img = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
		
		String url = UserInterface.UPLOAD_PICTURE;
		RequestParams params = new RequestParams();
		params.put("token", tk);
		// The image is sent under the key "headerIamge", spelled as the request uses it.
		params.put("headerIamge", img);
		AsyncDownloadUtils.getJsonByPost(url, params, null, new StringHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				mProgressBar.setVisibility(View.GONE);
				mHintViewManager.hide();
				
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				if (baseStatu.getStatus() == 1) {
					try {
						// The old head icon URL is evicted from the image cache before it is
						// replaced, so the old picture is not shown from the cache.
						UniversalImageLoadTool.removeImage(AccountUtils.getLoginAccount(ThreeUOLApplication.context).getHeadIcon());
						// getString throws JSONException when "avatar" is missing. That skips
						// saving, the IM update and the success toast.
						String avatar = baseStatu.getData().getString("avatar");
						Account account = AccountUtils.getLoginAccount(mContext);
						account.setHeadIcon(avatar);
						AccountUtils.saveAccount(ThreeUOLApplication.context, account);
						UniversalImageLoadTool.disPlay(account.getHeadIcon(), mIvAvatar, R.mipmap.default_person_icon);
						
						NIMClient.getService(UserService.class).getUserInfo(account.getImId());
						// Only the AVATAR field is sent to the IM service, and the callback
						// ignores the result code.
						Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>(1);
						fields.put(UserInfoFieldEnum.AVATAR , account.getHeadIcon()); 
						NIMClient.getService(UserService.class).updateUserInfo(fields)
								.setCallback(new RequestCallbackWrapper<Void>() {
									@Override
									public void onResult(int code, Void aVoid, Throwable throwable) {
									}
								});
						
						ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(baseStatu.getStatus() == 0){
					if (!EnvUtil.tokenError(ProfileActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
						ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
					}
				}	
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mProgressBar.setVisibility(View.GONE);
				mHintViewManager.hide();
				// Any transport failure shows the generic network error, whatever error or content
				// was received.
				ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error),
						Toast.LENGTH_SHORT);
			}

		});
	}


	/**
	 * EventBus calls this method on the main thread because of its name, so the views can be
	 * touched directly. Type 3 updates QQ, 4 updates Weibo (the Sina flag) and 5 updates WeChat.
	 * Other types are ignored. The flags change in mAccount only; nothing here calls saveAccount.
	 */
	public void onEventMainThread(OpenPlatform event) {
		if (event != null) {
			switch (event.getType()) {
				case 3:
					mAccount.setIsQQBind(event.isStatus());
					mIvQQ.setImageResource(mAccount.isQQBind() ? R.mipmap.ic_qq_binded
							: R.mipmap.ic_qq_unbind);
					break;
				case 4:
					mAccount.setIsSinaBind(event.isStatus());
					mIvWeibo.setImageResource(mAccount.isSinaBind() ? R.mipmap.ic_weibo_binded
							: R.mipmap.ic_weibo_unbind);
					break;
				case 5:
					mAccount.setIsWeChatBind(event.isStatus());
					mIvWeChat.setImageResource(mAccount.isWeChatBind() ? R.mipmap.ic_wechat_binded
							: R.mipmap.ic_wechat_unbind);

					break;
				default:
					break;
			}
		}
	}
}

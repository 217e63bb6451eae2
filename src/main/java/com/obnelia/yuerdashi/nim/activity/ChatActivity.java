/*
 * Resolves the IM session and then hands off to the NIM UI kit's P2P chat. init reads the order
 * and the peer from the intent. openChat then opens the chat directly, fetches missing IM
 * credentials through examineMeNim, or logs in through the shared callback. openNimP2PActivity
 * looks up the peer id through examinePeerNim when the intent gave none. The two static lookup
 * helpers report through MeNimImplements and PeerNimImplements only on success, and most errors
 * end in a toast.
 */
package com.obnelia.yuerdashi.nim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.EndConsultListener;
import com.netease.nim.uikit.session.OrderInfoListener;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.OrderNew;
import com.obnelia.yuerdashi.nim.extension.StickerAttachment;
import com.obnelia.yuerdashi.order.UserEvaluationActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;

/**
 * Screen that checks login and the IM connection, then opens the P2P chat and finishes itself.
 * Order data is held in static fields; each end-consult listener copies the order id and this
 * activity when it is built, so it keeps them after this activity is gone.
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Intent extra keys for the peer's IM id and display name; when chatUser is absent,
	 * openNimP2PActivity looks the peer up by order id instead.
	 */
	public static final String KEY_CHAT_USER = "chatUser";
	public static final String KEY_CHAT_USER_NAME = "chatUserName";

	/**
	 * Built lazily by getP2pCustomization and kept in a static field, so every chat opened from
	 * here shares one instance.
	 */
	private static SessionCustomization p2pCustomization;
	private Button openChatBt;
	/**
	 * Shared result handler for the IM login started in openChat; success continues to
	 * openNimP2PActivity, while failure or an exception shows a toast and closes the screen.
	 */
	private RequestCallback<LoginInfo> callback;
	private String chatUser;
	private String chatUserName;
	/**
	 * Static so the static getEndConsultListener can read them; each new launch overwrites them.
	 */
	private static int orderId;
	private static int orderStatus;
	private static OrderNew orderNew;
	/**
	 * Holds the most recently built listener; each getEndConsultListener call replaces it.
	 */
	private static EndConsultListener endConsult;
	private static Activity context;

	private OrderInfoListener orderInfo;
	private UserCaeInfoListener caseInfo = null;

	private ProgressBar mProgressbar;

	/**
	 * Opens the evaluation screen for a result with request code 0 and passes the order id as a
	 * string under "orderId" (42 becomes "42"); the end-consult listener's comment action calls
	 * this.
	 */
	public static void start(Activity context, int orderId) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId + "");
		IntentUtils.startActivityForResult(context, UserEvaluationActivity.class, bundle, 0);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_nim_chat);
		AccountUtils.getAccountToken(this);
	}

	@Override
	protected void findViewById() {
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		// With no stored account, clear the login state, go to the login screen and return, so no
		// order or IM setup runs.
		Account accoaunt = AccountUtils.getLoginAccount(this);
		if (null == accoaunt) {
			AccountUtils.logout(this);
			IntentUtils.startActivity(this, LoginActivity.class, null);
			finish();
			return;
		}
		// Static reference to this activity, copied by the end-consult listener when it is built.
		context = this;
		Intent activityInt = this.getIntent();
		// Missing extras default to -1; an orderId of -1 later stops the screen before any chat is
		// opened.
		orderId = activityInt.getIntExtra("orderId", -1);
		orderStatus = activityInt.getIntExtra("orderStatus", -1);
		chatUser = activityInt.getStringExtra(KEY_CHAT_USER);
		chatUserName = activityInt.getStringExtra(KEY_CHAT_USER_NAME);
		// The case-info payload is read only for orderStatus 9; for any other status caseInfo
		// stays null when it is passed to the chat.
		if (orderStatus == 9) {
			caseInfo = (UserCaeInfoListener) activityInt.getSerializableExtra("userCaseInfo");
		}
		// Order details handed to the chat UI; the user's own IM id is filled in later, just
		// before startChatting.
		orderInfo = new OrderInfoListener();
		orderInfo.setOrderId(orderId);
		orderInfo.setOrderStatus(orderStatus);
		orderInfo.setPname(chatUserName);
		orderInfo.setNetimAttachment(accoaunt.getNetimAttachment());

		Logs.v("wztest", "myUID=" + accoaunt.getImId() + "  toUId=" + chatUser);
		// Created before openChat runs, so the login branch there has a handler to attach.
		callback = new RequestCallback<LoginInfo>() {

			@Override
			public void onSuccess(LoginInfo param) {
				// Re-reads the stored account so the UI kit is bound to the IM id that just logged
				// in.
				Account accoaunt = AccountUtils.getLoginAccount(ChatActivity.this);
				NimUIKit.setAccount(accoaunt.getImId());

				openNimP2PActivity();

			}

			@Override
			public void onFailed(int code) {
				ToastUtils.show(ChatActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			public void onException(Throwable exception) {
				ToastUtils.show(ChatActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
				finish();
			}
		};

		// Without a real order id, show the network error toast and close instead of opening a
		// chat.
		if (orderInfo.getOrderId() != -1) {
			openChat();
		} else {
			ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
			finish();
		}

	}

	private void login() {

	}

	private void openChat() {
		// There are three outcomes: an IM connection already in place opens the chat, a logged-in
		// user without one is logged in to IM (fetching credentials first if none are stored), and
		// a logged-out user goes to the login screen.
		if (AccountUtils.isLogin(this)) {
			// The SDK status is compared by its string form; any other status goes through the IM
			// login path.
			if ("LOGINED".equals(NIMClient.getStatus().toString())) {
				openNimP2PActivity();
			} else {
				final Account accoaunt = AccountUtils.getLoginAccount(this);
				// examineMeNim saves the fetched id and token before it calls back, so the
				// repeated openChat call finds them and takes the login branch below; finish runs
				// after that call returns.
				if (TextUtils.isEmpty(accoaunt.getImId()) || TextUtils.isEmpty(accoaunt.getImToken())) {
					examineMeNim(this, new MeNimImplements() {

						@Override
						public void MeNimCallback(String imid, String imToken) {
							openChat();
							finish();

						}
					});

				} else {
					// Login is asynchronous; its outcome arrives in the callback field built in
					// init.
					LoginInfo info = new LoginInfo(accoaunt.getImId(), accoaunt.getImToken());
					RequestCallback<LoginInfo> callback = this.callback;
					NIMClient.getService(AuthService.class).login(info).setCallback(callback);
				}
			}
		} else {
			IntentUtils.startActivity(this, LoginActivity.class, null);
			finish();
		}

	}

	/**
	 * Builds a new listener on every call and stores it in a static field; it copies the orderId
	 * and context as they are when it is built, so it stays with the chat it was created for.
	 */
	private static EndConsultListener getEndConsultListener() {
		final int listenerOrderId = orderId;
		final Activity listenerContext = context;
		endConsult = new EndConsultListener() {

			@Override
			public void onEndConsultClick() {

			}

			@Override
			public void onCommentClick() {
				// 跳转到个人评价界面
				ChatActivity.start(listenerContext, listenerOrderId);

			}

			@Override
			public void onIdUniqueness(String userAccid, String expertAccid) {
				// Reports the account mismatch to the server with the order, the local IM
				// credentials and both peer ids; the response is ignored either way.
				final Account accoaunt = AccountUtils.getLoginAccount(listenerContext);
				RequestParams params = new RequestParams();
				params.put("orderId", listenerOrderId);
				params.put("localAccid", accoaunt.getImId());
				params.put("accToken", accoaunt.getImToken());
				params.put("userAccid", userAccid);
				params.put("expertAccid", expertAccid);
				AsyncDownloadUtils.getJsonByPost(UserInterface.ACCID_NOT_THE_SAME, params, null,
						new StringHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {

							}

							@Override
							public void onFailure(Throwable error, String content) {

							}
						});
				// Opened right after the request is sent, without waiting for its result; the
				// message goes under the extra key "titel".
				Intent intent = new Intent(listenerContext, ImErrorActivity.class);
				intent.putExtra("titel", "账号验证已过期，请重新登录。");
				listenerContext.startActivity(intent);

			}

		};
		return endConsult;

	}

	/**
	 * Total unread count across all IM sessions, read from the SDK message service on each call.
	 */
	public static int getServicesUnreadCount() {

		// 云信未读总数
		int total = NIMClient.getService(MsgService.class).getTotalUnreadCount();

		return total;

	}

	/**
	 * 初始化并处理网易云信失败时候点击事件
	 * 
	 * @param context
	 * @param meNimImplements
	 *            初始化并处理之后的回调，成功是回调，失败不做回调
	 */
	public static void examineMeNim(final Activity context, final MeNimImplements meNimImplements) {
		// The account is read first because the success path updates and saves it.
		final Account account = AccountUtils.getLoginAccount(context);
		// Runs when a callback is supplied, or when the user is logged in but lacks an IM id or
		// token; with no callback and both values stored, no request is sent.
		if (meNimImplements != null
				|| (AccountUtils.isLogin(context) && (TextUtils.isEmpty(account.getImId())
						|| TextUtils.isEmpty(account.getImToken())))) {
			RequestParams params = new RequestParams();
			AsyncDownloadUtils.getJsonByPost(UserInterface.GET_NETEASE_INFO, params, null,
					new StringHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							BaseStatu stard = BaseStatu.parseJson(content);
							// Status 1 is the only success path; any other status is handled as an
							// error.
							if (1 == stard.getStatus()) {
								String imId = stard.getData().optString("imId");
								String imToken = stard.getData().optString("imToken");
								// Even with status 1, an empty id or token counts as failure; a
								// toast appears only when a callback was given and
								// EnvUtil.tokenError returns false.
								if (TextUtils.isEmpty(imId) || TextUtils.isEmpty(imToken)) {// 信息获取失败
									// 网易信息获取不成功，链接成功但是请求错误
									if (meNimImplements != null && !EnvUtil.tokenError(context, stard.getStatus(),
											stard.getMessage())) {
										ToastUtils.show(context, stard.getMessage(), Toast.LENGTH_SHORT);
									}

								} else {
									// Credentials are saved before the callback or the login, so
									// callers that re-read the account see them.
									account.setImId(imId);
									account.setImToken(imToken);
									AccountUtils.saveAccount(context, account);
									if (meNimImplements == null) {// 不需要回调，直接登录
										// Without a callback the login runs silently; only success
										// has an effect, binding the UI kit to the new id.
										LoginInfo info = new LoginInfo(imId, imToken);
										NIMClient.getService(AuthService.class).login(info)
												.setCallback(new RequestCallback<LoginInfo>() {
													@Override
													public void onSuccess(LoginInfo param) {
														NimUIKit.setAccount(imId);
													}

													@Override
													public void onFailed(int code) {

													}

													@Override
													public void onException(Throwable exception) {

													}
												});

									} else {// 需要回调
										// Callers get the fresh id and token; openChat in this
										// class reacts by calling itself again.
										meNimImplements.MeNimCallback(imId, imToken);
									}

								}
							} else {// 获取网易信息失败，判断失败代码，提示信息
									// 网易信息获取不成功，链接成功但是请求错误
								if (meNimImplements != null
										&& !EnvUtil.tokenError(context, stard.getStatus(), stard.getMessage())) {
									ToastUtils.show(context, stard.getMessage(), Toast.LENGTH_SHORT);
								}

							}
						}

						// Network failures show a toast only for callers that passed a callback,
						// so background checks stay quiet.
						@Override
						public void onFailure(Throwable error, String content) {
							// 网易信息获取不成功,链接不成功
							if (meNimImplements != null) {
								ToastUtils.show(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
							}

						}
					});
		}

	}

	/**
	 * 网易云信处理回调
	 */
	public interface MeNimImplements {
		/**
		 * 处理回调
		 * 
		 * @param imid
		 *            密钥id
		 * @param imToken
		 *            密钥token
		 */
		public void MeNimCallback(String imid, String imToken);
	}

	/**
	 * 获取对方网易云信信息
	 * 
	 * @param context
	 * @param orderId
	 *            订单id
	 * @param peerNimImplements
	 *            对方网易信息处理回调
	 */
	public static void examinePeerNim(final Activity context, int orderId, final PeerNimImplements peerNimImplements) {
		// Sends only the order id; the peer's IM id comes back in the data object.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_OTHER_NETEASE_INFO, params, null,
				new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						BaseStatu stard = BaseStatu.parseJson(content);

						// The callback fires only for status 1 with a non-empty imId; every other
						// outcome ends in a toast, except when tokenError returns true.
						if (1 == stard.getStatus()) {
							String imId = stard.getData().optString("imId");
							if (TextUtils.isEmpty(imId)) {
								// 网易信息获取不成功，链接成功但是请求错误
								ToastUtils.show(context, stard.getMessage(), Toast.LENGTH_SHORT);
							} else {
								peerNimImplements.peerNimCallback(imId);
							}
						} else {
							// 网易信息获取不成功，链接成功但是请求错误
							if (!EnvUtil.tokenError(context, stard.getStatus(), stard.getMessage())) {
								ToastUtils.show(context, stard.getMessage(), Toast.LENGTH_SHORT);
							}

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

						// 网易信息获取不成功,链接不成功
						ToastUtils.show(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 网易云信处理回调
	 */
	public interface PeerNimImplements {
		/**
		 * 处理回调
		 * 
		 * @param imId
		 *            密钥id
		 */
		public void peerNimCallback(String imId);
	}

	/**
	 * If the intent carried no peer id, look it up by order and open the chat from the callback;
	 * the fetched id is kept in chatUser.
	 */
	public void openNimP2PActivity() {
		if (TextUtils.isEmpty(chatUser)) {
			examinePeerNim(this, orderInfo.getOrderId(), new PeerNimImplements() {

				@Override
				public void peerNimCallback(String imId) {
					chatUser = imId;
					Account accoaunt = AccountUtils.getLoginAccount(ChatActivity.this);
					// Read from the account at this point, after any credential fetch or login has
					// stored it.
					orderInfo.setMyImID(accoaunt.getImId());
					NimUIKit.startChatting(ChatActivity.this, chatUser, SessionTypeEnum.P2P, getP2pCustomization(),
							getEndConsultListener(), orderInfo, caseInfo);

					// This screen closes once the chat has been started; each path builds a new
					// end-consult listener for its chat.
					finish();

				}
			});

		} else {
			Account accoaunt = AccountUtils.getLoginAccount(this);
			orderInfo.setMyImID(accoaunt.getImId());
			NimUIKit.startChatting(ChatActivity.this, chatUser, SessionTypeEnum.P2P, getP2pCustomization(),
					getEndConsultListener(), orderInfo, caseInfo);

			finish();

		}
	}

	/**
	 * 定制化消息收发
	 */
	private static SessionCustomization getP2pCustomization() {
		// Built only on first use; later calls return the same object, including its button list.
		if (p2pCustomization == null) {
			p2pCustomization = new SessionCustomization() {

				@Override
				public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
					super.onActivityResult(activity, requestCode, resultCode, data);
				}

				@Override
				public MsgAttachment createStickerAttachment(String category, String item) {
					// Sticker messages are carried as a StickerAttachment built from the category
					// and item names.
					return new StickerAttachment(category, item);
				}
			};

			// An empty action list with withSticker set to true: stickers are offered, but no
			// extra input actions.
			ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
			p2pCustomization.actions = actions;
			p2pCustomization.withSticker = true;

			// 定制 sessionList 上的按钮，重写SessionCustomization中的onClick方法即可。
			ArrayList<SessionCustomization.OptionsButton> buttons = new ArrayList<SessionCustomization.OptionsButton>();
			// A single options button with an empty title and a click handler that does nothing.
			SessionCustomization.OptionsButton cloudMsgButton = new SessionCustomization.OptionsButton() {
				@Override
				public void onClick(Context context, View view, String sessionId) {

				}

			};
			cloudMsgButton.title = "";
			buttons.add(cloudMsgButton);
			p2pCustomization.buttons = buttons;

		}
		return p2pCustomization;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The progress bar is visible only while this window has focus and is hidden once focus
		// moves elsewhere.
		if (hasFocus) {
			mProgressbar.setVisibility(View.VISIBLE);
		} else {
			mProgressbar.setVisibility(View.GONE);
		}
	}

}

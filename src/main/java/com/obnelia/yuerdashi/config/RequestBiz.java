/*
 * Builds form parameters for the app's server calls and posts them, most through
 * AsyncDownloadUtils.getJsonByPost and a few through a fresh AsyncHttpClient, handing each reply
 * to the caller's handler. A few methods handle the reply themselves. getVersionInfo picks between
 * a forced update screen and a throttled update dialog. submitCourseOrder ties a cancelable
 * progress dialog to the request's RequestHandle and opens the payment screen on success. setAlias
 * registers a push alias and saves it to preferences. The pagers funnel into one getPagingData
 * overload, and several payment builders return a RequestHandle so callers can cancel them.
 */
package com.obnelia.yuerdashi.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.framework.http.client.AsyncHttpClient;
import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.setting.UpdateAppActivity;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.AppUpdateDialog;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Set;

/**
 * 网络请求操作类
 * 主要设置网络请求参数,发送网络请求,处理网络请求返回回来的数据
 */
public class RequestBiz {

	/**
	 * Default page size, sent as the "size" field when a pager is called without one.
	 */
	public static final String PAGE_SIZE = "20";

	/**
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void getHelpContent(String type,
			AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		// Unlike the getJsonByPost calls, this direct client call puts the account token in the
		// form itself. It is read from the application-wide context at call time, so it reflects
		// the current login.
		params.put("token", AccountUtils.getAccountToken(ThreeUOLApplication.context));
		params.put("platform", "4");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The third argument is null here, as in every post in this class. The caller's handler
		// gets the raw reply.
		httpClient.post(UserInterface.HELP_CONTENT, params, null, httpResponseHandler);
	}

	/**
	 * 获取手机验证码
	 * @param phone
	 * @param from
	 * @param type
	 * @param httpResponseHandler
	 */
	public static void getPhoneCaptcha(String phone, String from, int type, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("from", from);
		// Maps the caller's type code to the server's. Only 1, 3 and 5 are mapped, and 1 is sent
		// as type=4. For example, getPhoneCaptcha(p, f, 1, h) posts phone, from and type=4, while
		// type 2 matches no case and posts no type field at all.
		switch (type) {
			case 1:
				params.put("type", 4);
				break;
			case 3:
				params.put("type", 3);
				break;
			case 5:
				params.put("type", 5);
				break;
			default: break;
		}
		AsyncDownloadUtils.getJsonByPost(UserInterface.SMS, params, null, httpResponseHandler);
	}

	/**
	 * 重置密码
	 * @param phone
	 * @param pwd
	 * @param code
	 * @param httpResponseHandler
	 */
	public static void resetPwd(String phone, String pwd, String code, AsyncHttpResponseHandler httpResponseHandler) {
		// Like getHelpContent, this builds its own AsyncHttpClient and sends fixed platform and
		// systemType codes with the phone, new password and code.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("code", code);
		params.put("platform", "8");
		params.put("systemType", "2");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(UserInterface.RESETPWD, params, null, httpResponseHandler);
	}

	/**
	 * Register, phone binding, message detail and order detail all follow one pattern. Each builds
	 * a small form with only its own fields and posts it through AsyncDownloadUtils.
	 */
	public static void register(String phone, String pwd, String code, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("code", code);
		AsyncDownloadUtils.getJsonByPost(UserInterface.REGISTET, params, null, httpResponseHandler);
	}

	public static void bindPhone(String phone, String code, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		AsyncDownloadUtils.getJsonByPost(UserInterface.BINDING_PHONE, params, null, httpResponseHandler);
	}

	public static void getSystemMsgDetails(String msgId, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("messageId", msgId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.SYSTEM_MSG_DETAILS, params, null, httpResponseHandler);
	}

	public static void getOrderDetails(String orderId, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_DETAILS, params, null, httpResponseHandler);
	}

	/**
	 * 获取待支付的订单信息
	 * @param httpResponseHandler
	 */
	public static void getOrderNoPay(int timeId, AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		// The int is sent as its decimal string, e.g. timeId 7 becomes "7".
		params.put("timeId", Integer.toString(timeId));
		AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_ORDER_INFO, params, null, httpResponseHandler);
	}
	
	/**
	 * 发送分页请求的操作
	 * @param url
	 * @param page 页面索引
	 * @param httpResponseHandler
	 */
	public static void getPagingData(String url, int page, String pageSize, RequestParams params, AsyncHttpResponseHandler httpResponseHandler){
		// Accepts null params so the lighter overloads can pass null. A non-null caller object is
		// changed in place, because page and size are added to it and stay there after the call.
		if(params == null){
			params = new RequestParams();
		}
		// The page index is sent as a string. For example, page 3 with the default size posts
		// page="3" and size="20".
		params.put("page", ""+page);
		params.put("size", pageSize);
		AsyncDownloadUtils.getJsonByPost(url, params, null, httpResponseHandler);
	}
	
	/**
	 * 更新检查
	 */
	public static void getVersionInfo(final Context context){
		// Posts with no parameters through the no-token variant, so the check does not depend on
		// being logged in.
		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_APP_VERSION_INFO, null, null, new StringHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				
				// The reply is acted on only when its status is 1 and it carries a non-empty
				// downloadURL. Any other reply, and any failure, does nothing.
				BaseStatu status = BaseStatu.parseJson(content);
				if(1 == status.getStatus()){
					String downloadUrl = status.getData().optString("downloadURL");	//下载链接
					String version = status.getData().optString("version");	//app最新的版本号
					// A "mustupdate" value of exactly 1 forces the update, and any other value
					// takes the optional path.
					boolean isForce = 1==status.getData().optInt("mustupdate") ? true : false;	//是否强制更新
					if(!TextUtils.isEmpty(downloadUrl)){
						// A forced update starts UpdateAppActivity with the URL and an APK file
						// name built from the version. The context is cast to Activity here, so
						// the caller must pass an Activity.
						if(isForce){/*强制更新*/
							Bundle bundle = new Bundle();
							bundle.putString("downloadUrl", downloadUrl);
							bundle.putString("fileName", "ParentingMaster4User_"+version+".apk");
							IntentUtils.startActivity((Activity)context, UpdateAppActivity.class, bundle);
						}else{/*非强制更新,如果两次检查更新的时间，大于三天才提醒用户是否更新*/
							// Reads the time of the last prompt from the "update_config"
							// preferences, with 0 as the default. With the default, the elapsed
							// time is huge, so the first check always prompts. This method only
							// reads the value and does not write it.
							long lastUpateTime = PreferencesUtils.getPreference(context, "update_config", "currentTimeMillis", 0L);
							// Prompts when the elapsed time is negative, as when the clock was set
							// back, or more than 259200000 ms. That is 3 × 24 × 3600 × 1000. An
							// elapsed time of exactly three days does not prompt.
							if(0L>(System.currentTimeMillis()-lastUpateTime)
									|| 259200000L<(System.currentTimeMillis()-lastUpateTime)){
								// The dialog reads the URL and file name from static fields, so
								// they must be set before show() is called.
								AppUpdateDialog.downloadUrl = downloadUrl;
								AppUpdateDialog.fileName = "ParentingMaster4User_"+version+".apk";
								AppUpdateDialog.show(context);
							}
						}
					}
				}
			}

			// Failure only runs the base handler, so a failed check shows nothing to the user.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * 退款
	 * @param orderId 
	 * @param reason
	 */
	public static void refundOrder(String orderId, String reason,AsyncHttpResponseHandler handler){
		// Refund and expert-change requests send the order id plus free text. The change request
		// sends that text under "content", not "reason".
		RequestParams params=new RequestParams();
		params.put("orderId", orderId);
		params.put("reason", reason);
		AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_REFUND, params, null, handler);
	}
	
	
	/**
	 * 换陪练
	 * @param orderId 
	 * @param reason
	 */
	public static void editExperts(String orderId, String reason,AsyncHttpResponseHandler handler){
		RequestParams params=new RequestParams();
		params.put("orderId", orderId);
		params.put("content", reason);
		AsyncDownloadUtils.getJsonByPost(UserInterface.REPLACE_EXPERT, params, null, handler);
	}
	
    /**
     * 设置极光推送别名,成功后保存到本地
     * @param userId
     */
    public static void setAlias(String userId){
    	// The alias is registered asynchronously, and the callback may run after this method
    	// returns.
    	JPushInterface.setAlias(ThreeUOLApplication.context, userId, new TagAliasCallback(){
			@Override
			public void gotResult(int i, String s, Set<String> set) {
				// A result code of 0 means the alias was set. Only then is the confirmed alias s
				// saved under "account_alias" in "account_pre". Failures are dropped without a
				// retry.
				if(i == 0){
					PreferencesUtils.setPreferences(ThreeUOLApplication.context, "account_pre", "account_alias", s);
				}
				
			}
    		
    	});
    }
	
	/**
	 * 发送分页请求的操作
	 * @param url
	 * @param page 页面索引
	 * @param httpResponseHandler
	 */
	public static void getPagingData(String url, int page, RequestParams params, AsyncHttpResponseHandler httpResponseHandler){
		// This literal has the same value as PAGE_SIZE.
		getPagingData(url, page, "20", params, httpResponseHandler);
	}
	
	/**
	 * 发送分页请求的操作
	 * @param url
	 * @param page 页面索引
	 * @param pageSize
	 * @param httpResponseHandler
	 */
	public static void getPagingData(String url, int page, String pageSize, AsyncHttpResponseHandler httpResponseHandler){
		// These shorter pager overloads all end in the five-argument getPagingData. They pass null
		// params, so a fresh form is created there.
		getPagingData(url, page, pageSize, null, httpResponseHandler);
	}
	
	/**
	 * 发送分页请求的操作
	 * @param url
	 * @param page 页面索引
	 * @param httpResponseHandler
	 */
	public static void getPagingData(String url, int page, AsyncHttpResponseHandler httpResponseHandler){
		getPagingData(url, page, RequestBiz.PAGE_SIZE, null, httpResponseHandler);
	}
	
	/**
	 * [方法介绍]-获取阿里订单信息
	 * @param couponNo：优惠券号
	 * @param httpResponseHandler
	 */
	public static void getAliOrderInfo(String orderId, String couponNo, String cardId, Integer addressID,AsyncHttpResponseHandler httpResponseHandler){
		// Every field is put as given, including addressID and the coupon and card values. Unlike
		// the WeChat builders, there is no null check on addressID.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		params.put("addressID", addressID);
		// This plain variant never requests a printed report. The "2" variants decide the flag
		// from isPrint.
		params.put("printReport", 0);
		AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_ALI, params, null, httpResponseHandler);
	}

	/**
	 *
	 * @param orderId
	 * @param couponNo
	 * @param cardId
	 * @param addressID
	 * @param httpResponseHandler
	 * @return
	 */
	public static RequestHandle getAliOrderInfo(int orderId, String couponNo, String cardId, Integer addressID,AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		params.put("addressID", addressID);
		params.put("printReport", 0);
		// Same form as the String-id overload, but it returns the RequestHandle so the caller can
		// cancel the payment request.
		return AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_ALI, params, null, httpResponseHandler);
	}
	/**
	 * [方法介绍]-获取阿里订单信息
	 * @param couponNo：优惠券号
	 * @param httpResponseHandler
	 */
	public static void getAliOrderInfo2(String orderId, String couponNo, String cardId, Integer addressID, boolean isPrint,
										int shippingAddressId, AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		params.put("addressID", addressID);
		// When a report is wanted, the flag becomes 1 and the extra id is sent as
		// "reportAddressId". When it is not, only printReport=0 is sent and shippingAddressId is
		// ignored.
		if(isPrint){
			params.put("printReport", 1);
			params.put("reportAddressId", shippingAddressId);
		}else {
			params.put("printReport", 0);
		}
		AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_ALI, params, null, httpResponseHandler);
	}
	/**
	 *
	 * @param orderId
	 * @param couponNo
	 * @param cardId
	 * @param addressID
	 * @param isPrint
	 * @param memberId
	 * @param httpResponseHandler
	 * @return
	 */
	public static RequestHandle getAliOrderInfo2(int orderId, String couponNo, String cardId, int addressID, boolean isPrint,
										int memberId, AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		params.put("addressID", addressID);
		// This int-id variant sends the extra id under "memberId" rather than "reportAddressId".
		// The server sees a different field name depending on which overload is called.
		if(isPrint){
			params.put("printReport", 1);
			params.put("memberId", memberId);
		}else {
			params.put("printReport", 0);
		}
		return AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_ALI, params, null, httpResponseHandler);
	}
	
	/**
	 * [方法介绍]-获取微信订单信息
	 * @param couponNo：优惠券号
	 * @param httpResponseHandler
	 */
	public static void getWechatOrderInfo(String orderId, String couponNo, String cardId, Integer addressID, AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		// A null addressID leaves the field out entirely instead of sending an empty value.
		if(addressID != null){
			params.put("addressID", addressID);
		}
		params.put("printReport", 0);
		AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_WECHAT, params, null, httpResponseHandler);
	}

	/**
	 * Same form as the String-id WeChat builder, returning the handle for cancellation.
	 */
	public static RequestHandle getWechatOrderInfo(int orderId, String couponNo, String cardId, Integer addressID, AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		if(addressID != null){
			params.put("addressID", addressID);
		}
		params.put("printReport", 0);
		return AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_WECHAT, params, null, httpResponseHandler);
	}
	/**
	 * [方法介绍]-获取微信订单信息
	 * @param couponNo：优惠券号
	 * @param httpResponseHandler
	 */
	public static void getWechatOrderInfo2(String orderId, String couponNo, String cardId, Integer addressID, boolean isPrint,
										   int shippingAddressId, AsyncHttpResponseHandler httpResponseHandler){
		// Combines the optional addressID with the print choice. With isPrint false, the request
		// carries printReport=0 and no report address.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		if(addressID != null){
			params.put("addressID", addressID);
		}
		if(isPrint){
			params.put("printReport", 1);
			params.put("reportAddressId", shippingAddressId);
		}else {
			params.put("printReport", 0);
		}
		AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_WECHAT, params, null, httpResponseHandler);
	}
	/**
	 *
	 * @param orderId
	 * @param couponNo
	 * @param cardId
	 * @param addressID
	 * @param isPrint
	 * @param memberId
	 * @param httpResponseHandler
	 * @return
	 */
	public static RequestHandle getWechatOrderInfo2(int orderId, String couponNo, String cardId, Integer addressID, boolean isPrint,
										   int memberId, AsyncHttpResponseHandler httpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("dcid", couponNo);
		params.put("cardId", cardId);
		if(addressID != null){
			params.put("addressID", addressID);
		}
		// Same branching as the String overload, except the extra id goes out as "memberId".
		if(isPrint){
			params.put("printReport", 1);
			params.put("memberId", memberId);
		}else {
			params.put("printReport", 0);
		}
		return AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_WECHAT, params, null, httpResponseHandler);
	}

    /**
     * 获取搜索列表
     */
    public static void fetchSearchList(RequestParams params, int targetPage,AsyncHttpResponseHandler httpResponseHandler){
		// Goes through the three-argument pager, so the search always uses the default size of
		// "20". The caller's params gain page and size.
		RequestBiz.getPagingData(UserInterface.SEARCH, targetPage, params, httpResponseHandler);
    }

	/**
	 * 提交地区信息
	 * @param cityId
	 */
	public static void submitAreas(String cityId){
		// Reports the chosen city along with the token, a fixed app id, the app version from Env,
		// and the system type.
		RequestParams params = new RequestParams();
		params.put("token", AccountUtils.getAccountToken(ThreeUOLApplication.context));
		params.put("appId", "1");
		params.put("version", Env.versionName);
		params.put("systemType", "2");
		params.put("cityId", cityId);
        // Both callbacks only call super, so the reply and any failure are ignored.
        AsyncDownloadUtils.getJsonByPost(UserInterface.STATISTICS, params, null, new StringHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				//成功返回

			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				//请求失败了

			}
        });
	}
	/**
	 * 添加宝贝
	 * @param babyIcon
	 * @param babyName
	 * @param sex
	 * @param birthday
	 * @param handler
	 */
	public static void submitBaby(String babyIcon, String babyName, int sex, String birthday, StringHttpResponseHandler handler){

		RequestParams params = new RequestParams();
		// babyIcon is treated as a local image reference. It is loaded into a bitmap and sent as
		// Base64 text, not as a path.
		params.put("babyIcon", EndecodeUtil.bitmapToBase64(UniversalImageLoadTool.localImg(babyIcon)));
		params.put("babyName", babyName);
		params.put("gender", sex);
		params.put("birthday", birthday);
		AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_BABY, params,null, handler );

	}

	/**
	 * 删除宝贝
	 * @param babyId
	 * @param handler
	 */
	public static void delBaby(int babyId, StringHttpResponseHandler handler){
		// Only the numeric baby id is needed to delete.
		RequestParams params = new RequestParams();
		params.put("babyId", babyId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.DELETE_BABY, params,null, handler );
	}
	/**
	 * 更新宝贝
	 * @param baby
	 * @param handler
	 */
	public static void updateBaby(Baby baby, StringHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("babyId", baby.getBabyId());
		// Unlike submitBaby, the icon is sent exactly as stored in the Baby object, with no image
		// loading or Base64 step.
		params.put("babyIcon", baby.getBabyIcon());
		params.put("babyName", baby.getBabyName());
		params.put("gender", baby.getGender());
		params.put("birthday", baby.getBirthday());
        AsyncDownloadUtils.getJsonByPost(UserInterface.EDIT_BABY, params,null, handler );
	}
	/**
	 * 提交课程订单
	 * @param activity
	 */
	public static void submitCourseOrder(final Activity activity, int courseId, int payState){
		//未登录，到登录界面
		if (!AccountUtils.isLogin(activity)) {
			// Logged-out users are sent to login, and no request is made. The caller must start
			// the order again after logging in.
			IntentUtils.startActivity(activity, LoginActivity.class, null);
			return;
		}

		RequestParams papameter = new RequestParams();
		papameter.put("courseId", courseId);
		papameter.put("type", payState);
		// The dialog is built before the request so both callbacks can dismiss it. It is shown
		// only at the end.
		final AppProgressDialog waitPayProgressDialog = new AppProgressDialog(activity);
		waitPayProgressDialog.setMessage("正在提交中...");
		waitPayProgressDialog.setCancelable(true);
		// The handle is kept so the dialog's cancel listener, registered below, can abort this
		// request.
		final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_ORDER, papameter, null, new StringHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				waitPayProgressDialog.dismiss();
				// The reply is parsed into an OrderByNoPay wrapper. Payment starts only when
				// parsing gives a result with status 1 and non-null data.
				Json4Object<OrderByNoPay> jsonResult = Json4Object.fromJson(content, OrderByNoPay.class);
				if(null!=jsonResult && 1==jsonResult.getStatus() && null!=jsonResult.getData()) {
					Bundle bundle = new Bundle();
					// CommonPayActivity receives only the new order id.
					bundle.putInt("orderId", jsonResult.getData().getOrderId());
					IntentUtils.startActivity(activity, CommonPayActivity.class, bundle);
				}else {
					// A prompt is shown when parsing failed or when EnvUtil.tokenError returns
					// false for this status and message. When tokenError returns true, no prompt
					// is shown here.
					if (null == jsonResult || !EnvUtil.tokenError(activity, jsonResult.getStatus(), jsonResult.getMsg())) {
						String msg = "提交预约订单失败,稍候重试！";
						// The server's message replaces the default text unless it is the empty
						// string.
						if (null != jsonResult && !"".equals(jsonResult.getMsg())) {
							msg = jsonResult.getMsg();
						}
						NiftyDialogUtil.showPromptNiftyDialog(activity, msg, "我知道了", null);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network failures always show the fixed retry message as a long toast, using the
				// application context instead of the activity.
				waitPayProgressDialog.dismiss();
				ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
			}
		});

		// Because the dialog is cancelable, backing out of it cancels the in-flight request. The
		// handle is only available after the post call has returned, which is why the listener is
		// attached here.
		waitPayProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				requestHandle.cancel(true);
			}
		});

		// Shown last, after the request is sent and the cancel hook is in place.
		waitPayProgressDialog.show();
	}


}

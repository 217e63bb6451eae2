/*
 * Shares content to WeChat chat, WeChat Moments, QQ or Qzone through the Tencent SDKs, or hands
 * Weibo shares to an activity after single sign-on. Callers get the single instance from
 * getSnsShare and call share or share2, which store the context, content and listener in fields
 * and then route by share type to one platform method. Replies from the QQ and Qzone SDKs go
 * straight to the stored listener. WeChat replies arrive later through wxShareCallback, which
 * reads the same listener plus the scene saved in wechatType, so the most recent share call
 * decides who hears the result. The QQ, Qzone and Weibo paths cast the context to Activity, so
 * they need an Activity there.
 */
package com.android.extras.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.android.extras.sns.activity.SnsShareActivity;
import com.android.extras.sns.config.SnsConfig;
import com.android.extras.sns.listener.SnsAuthListener;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.model.SnsUser;
import com.android.extras.sns.service.SnsShareService;
import com.android.extras.sns.util.SnsUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class SnsShare {
	protected Tencent mTencent;
	protected IWXAPI mIWXAPI;
	protected SnsShareContent mSnsShareContent;
	protected Context mContext;
	protected SnsShareListener mSnsShareListener;
	protected SnsSSOLogin mSnsSSOLogin;
	/**
	 * These values match the case labels in share and share2, which compare against plain numbers.
	 */
	public static int SHARE_WECHAT = 1;
	public static int SHARE_WECHAT_MOMENTS = 2;
	public static int SHARE_QQ = 3;
	public static int SHARE_QQ_ZONE = 4;
	public static int SHARE_SINA_WEIBO = 5;
	public static int SHARE_TENCENT_WEIBO = 6;
	/**
	 * Created once by getSnsShare and reused by every caller, so the instance fields hold whatever
	 * the most recent share call stored.
	 */
	private static SnsShare mSnsShare;
	/**
	 * Scene of the last WeChat send (0 for chat, 1 for Moments); wxShareCallback reads it to
	 * choose which success callback to fire.
	 */
	protected int wechatType;
	
	/**
	 * Nothing in this class sets these flags. It only reads them: when isHttpImage is true,
	 * shareToWeChat waits for imageDownDone and then takes the thumbnail from the cache file.
	 */
	public static boolean isHttpImage = false;
	public static boolean imageDownDone = false;
	
	/**
	 * share2 checks imageWXDownDone for scene 1 (Moments) and imageWMDownDone for scene 0 (chat)
	 * before sending.
	 */
	public static boolean imageWXDownDone = false;
	public static boolean imageWMDownDone = false;
	
	/**
	 * 获取分享对象
	 */
	public static SnsShare getSnsShare(){
		// The null check runs a second time inside the lock, so two threads that both saw null
		// still create only one instance.
		if(mSnsShare==null){
			synchronized(SnsShare.class){
				if(mSnsShare==null){
					mSnsShare = new SnsShare();
				}
			}
		}
		return mSnsShare;
	}
	
	/**
	 * 分享入口
	 */
	public void share(Context context,int shareType,SnsShareContent snsShareContent,Class<?> clas,SnsShareListener snsShareListener){
		mContext = context;
		mSnsShareContent = snsShareContent;
		mSnsShareListener = snsShareListener;
		// 1 and 2 become WeChat scenes 0 and 1, and 5 and 6 become Weibo platforms 1 and 2. Any
		// other value does nothing and fires no listener callback.
		switch(shareType){
		case 1 :
			shareToWeChat(0);break;
		case 2 :
			shareToWeChat(1);break;
		case 3 :
			shareToQQ();break;
		case 4 :
			shareToQzone();break;
		case 5 :
			shareToWeibo(1,clas);break;
		case 6 :
			shareToWeibo(2,clas);break;
		}
	}
	
	
	/**
	 * 分享微信朋友，微信朋友圈，qq分享
	 */
	public void share2(Context context,int shareType,SnsShareContent snsShareContent,Class<?> clas,SnsShareListener snsShareListener){
		mContext = context;
		mSnsShareContent = snsShareContent;
		mSnsShareListener = snsShareListener;
		
		// Unlike share, the WeChat and QQ cases here read the platform-specific fields of the
		// content. Qzone and Weibo take the same path as in share.
		switch(shareType){
		case 1 :
			shareToWeChat2(0);break;
		case 2 :
			shareToWeChat2(1);break;
		case 3 :
			shareToQQ2();break;
		case 4 :
			shareToQzone();break;
		case 5:shareToWeibo(1, clas); break;
		case 6:shareToWeibo(2, clas); break;
		}
	}
	
	/**
	 * 微博分享入口
	 */
	protected void shareToWeibo(int type,final Class<?> cls){
		// The listener goes through a static setter because the Intent carries only the content
		// and the platform number.
		if(SnsUtil.isAuthorized(mContext, type)){
			Intent intent=new Intent(mContext, cls);
			intent.putExtra("content", mSnsShareContent);
			intent.putExtra("platform", type);
			SnsShareActivity.setSnsShareListener(mSnsShareListener);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(SnsUtil.getIdByReflection(mContext, "anim", "sns_fade_in"), SnsUtil.getIdByReflection(mContext, "anim", "sns_fade_out"));
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. The caller's Activity is finished 500 ms after the new activity
			// starts.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((Activity)mContext).finish();
				}
			}, 500);
		}else {
			// These final copies let the login callback use the values from this moment, even if
			// another call on the singleton later replaces the fields.
			final int platf=type;
			final SnsShareContent cont=mSnsShareContent;
			final SnsShareListener listener=mSnsShareListener;
			SnsAuthListener authListener=new SnsAuthListener() {
				
				@Override
				public void onSucceeded(Context context, SnsUser openUser) {
					((Activity)context).finish();
					Intent intent=new Intent(context, cls);
					intent.putExtra("platform", platf);
					intent.putExtra("content", cont);
					SnsShareActivity.setSnsShareListener(listener);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(SnsUtil.getIdByReflection(context, "anim", "sns_fade_in"), SnsUtil.getIdByReflection(context, "anim", "sns_fade_out"));
				}
				
				// A failed login is not passed on, so the share listener gets no callback in that
				// case.
				@Override
				public void onFail(Context context, String errMessage) {
					
				}
			};
			mSnsSSOLogin=SnsShareService.getSSOLogin();
			mSnsSSOLogin.SSOLogin(mContext, type, authListener);
		}
	}
	
	/**
	 * 分享到QQ空间
	 */
	protected void shareToQzone(){
		mTencent = Tencent.createInstance(SnsConfig.CONSUMER_KEY_TECENT, mContext);
		String url=mSnsShareContent.getImage();
		String wapUrl=mSnsShareContent.getWapUrl();
		// With neither an image nor a wap URL, this only shows a warning and carries on to the
		// checks below.
		if(!(url!=null&&url.length()>0||wapUrl!=null&&wapUrl.length()>0)){
			showToast("qq空间暂不支持纯文本格式");
		}
		
		// An image that does not start with "http", such as "/sdcard/a.jpg", stops the Qzone share
		// with a toast and no listener callback.
		if(url!=null&&url.length()>0&&!url.startsWith("http")){
			showToast("qq空间暂不支持本地图片分享");
		}else {
			Bundle params = new Bundle();
		    params.putInt("req_type", 1);
		    params.putString("title", mSnsShareContent.getTitle());
		    if(mSnsShareContent.getDescription()!=null&&!mSnsShareContent.getDescription().equals("")){
		    	params.putString("summary",mSnsShareContent.getDescription());
		    }
		    params.putString("targetUrl", mSnsShareContent.getUrl());
		    if(mSnsShareContent.getImage()!=null&&!mSnsShareContent.getImage().equals("")){
		    	ArrayList<String> imgs = new ArrayList<String>();
		    	imgs.add(mSnsShareContent.getImage());
		    	params.putStringArrayList("imageUrl", imgs);
		    }else {
		    	// This put uses the same key as the one above, so the earlier req_type 1 is
		    	// replaced whenever there is no image.
		    	params.putInt("req_type", 0);
		    }
		    // The listener gets onFailed for both error and cancel, told apart by the message key.
		    mTencent.shareToQzone((Activity)mContext, params, new IUiListener() {
				
				@Override
				public void onError(UiError e) {
					if(mSnsShareListener!=null){
						mSnsShareListener.onFailed(mContext, "sns_share_failed");
					}
				}
				
				@Override
				public void onComplete(Object response) {
					if(mSnsShareListener!=null){
						mSnsShareListener.onQQZoneSucceeded(mContext);
					}
				}
				
				@Override
				public void onCancel() {
					if(mSnsShareListener!=null){
						mSnsShareListener.onFailed(mContext, "sns_share_cancel");
					}
				}
			});
		}
		
	}
	
	/**
	 * 分享到qq好友
	 */
	protected void shareToQQ(){
		mTencent = Tencent.createInstance(SnsConfig.CONSUMER_KEY_TECENT, mContext);
		
		String url=mSnsShareContent.getImage();
		String wapUrl=mSnsShareContent.getWapUrl();
		if(!(url!=null&&url.length()>0||wapUrl!=null&&wapUrl.length()>0)){
			showToast("qq分享好友暂不支持纯文本格式");
		}
		
		// Routing: a non-empty image without the "http" prefix goes to the local-file share and
		// returns. An http image, or no image at all, goes to the URL-based share.
		if(url!=null&&url.length()>0){
			if (!url.startsWith("http")) {
				shareToQQByLocalImg();
				return;
			}
			shareToQQByHttpImg();
		}else {
			shareToQQByHttpImg();
		}
	}
	
	/**
	 * 分享到qq好友
	 */
	protected void shareToQQ2(){
		// No plain-text check is made here, and req_type stays 1 whether or not getQqIcon returns
		// a value.
		mTencent = Tencent.createInstance(SnsConfig.CONSUMER_KEY_TECENT, mContext);
		
		Bundle params = new Bundle();
        params.putInt("req_type", 1);
		params.putString("imageUrl", mSnsShareContent.getQqIcon());
		params.putString("title", mSnsShareContent.getQqTilte());
		params.putString("summary", mSnsShareContent.getQqContent());
		params.putString("targetUrl", mSnsShareContent.getQqUrl());
		mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_failed");
				}
			}
			
			@Override
			public void onComplete(Object response) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onQQSucceeded(mContext);
				}
			}
			
			@Override
			public void onCancel() {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_cancel");
				}
			}
        });
	}
	
	/**
	 * 本地图片分享到qq
	 */
	protected void shareToQQByLocalImg(){
		Bundle params = new Bundle();
		// The image is passed as a local file path instead of a URL list, with no title, summary
		// or target URL.
		params.putString("imageLocalUrl",mSnsShareContent.getImage());
		params.putString("appName","");
		params.putInt("req_type", 5);
		params.putInt("cflag", 2);
		mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_failed");
				}
			}
			
			@Override
			public void onComplete(Object response) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onQQSucceeded(mContext);
				}
			}
			
			@Override
			public void onCancel() {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_cancel");
				}
				
			}
        });
	}
	
	/**
	 * http图片或者纯网页形式分享到qq
	 */
	protected void shareToQQByHttpImg(){
		Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", mSnsShareContent.getTitle());
	    // With an image, req_type stays 1 and the image is added. Without one, req_type is set to
	    // 0.
	    if(mSnsShareContent.getImage()!=null&&!mSnsShareContent.getImage().equals("")){
	    	ArrayList<String> imgs = new ArrayList<String>();
		    imgs.add(mSnsShareContent.getImage());	
		    params.putStringArrayList("imageUrl", imgs);
	    	params.putString("imageUrl", mSnsShareContent.getImage());
	    }else {
	    	params.putInt("req_type", 0);
		}
	    params.putString("targetUrl", mSnsShareContent.getUrl());
	    if(mSnsShareContent.getDescription()!=null&&!mSnsShareContent.getDescription().equals("")){
	    	params.putString("summary",mSnsShareContent.getDescription());
	    }
	    
	    mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_failed");
				}
			}
			
			@Override
			public void onComplete(Object response) {
				if(mSnsShareListener!=null){
					mSnsShareListener.onQQSucceeded(mContext);
				}
			}
			
			@Override
			public void onCancel() {
				if(mSnsShareListener!=null){
					mSnsShareListener.onFailed(mContext, "sns_share_cancel");
				}
			}
        });
	}
	
	
	
	/**
	 * 分享到微信
	 */
	protected void shareToWeChat(int type){
    	// A new API object is created and registered on every call. If WeChat is not installed,
    	// the listener gets onWeChatNoSupport with false and nothing is sent.
    	mIWXAPI = WXAPIFactory.createWXAPI(mContext,SnsConfig.CONSUMER_WEIXIN_APPID, true);
    	mIWXAPI.registerApp(SnsConfig.CONSUMER_WEIXIN_APPID);
		boolean isInstalledAndSupported=mIWXAPI.isWXAppInstalled();
		if (!isInstalledAndSupported) {
			// The listener is only told when one was given.
			if(mSnsShareListener!=null){
				mSnsShareListener.onWeChatNoSupport(mContext, isInstalledAndSupported);
			}
		}else{
			// If the cached image is not ready, the share stops with only a toast, and the
			// listener is not called.
			if (isHttpImage) {
				if (!imageDownDone) {
					showToast("图片尚未下载完成，请稍等");
					return;
				}
			}
			File first_img=null;
			WXMediaMessage.IMediaObject mediaObject=null;
			String transaction = null;
			// Media choice: an image with isHttpImage true sends a webpage for the wap URL, with a
			// thumbnail from the cache file. A local image sends the file itself. A wap URL with
			// no image sends a webpage with no thumbnail. Otherwise the content is sent as text.
			if (mSnsShareContent.getImage()!=null) {
				if (isHttpImage) {
					first_img=new File(SnsUtil.getCachUrl(mContext));
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl=mSnsShareContent.getWapUrl();
					mediaObject=webpage;
					transaction=buildTransaction("webpage");
				}else {
					first_img=new File(mSnsShareContent.getImage());
					WXImageObject imageObject = new WXImageObject();
					imageObject.imagePath=mSnsShareContent.getImage();
					mediaObject=imageObject;
					transaction=buildTransaction("imgshareappdata");
				}
			}else if(mSnsShareContent.getWapUrl()!=null){
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl=mSnsShareContent.getWapUrl();
				mediaObject=webpage;
				transaction=buildTransaction("webpage");
			}else {
				WXTextObject textObject = new WXTextObject();
				textObject.text=mSnsShareContent.getContent();
				mediaObject=textObject;
				transaction=buildTransaction("textshare");
			}
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject=mediaObject;
			if (first_img!=null) {
				Bitmap tmp=BitmapFactory.decodeFile(first_img.getPath());
				// The decoded file is cut down to a 150 by 150 thumbnail for the message preview.
				Bitmap thumb=ThumbnailUtils.extractThumbnail(tmp, 150, 150);
				msg.setThumbImage(thumb);
			}
			msg.title=mSnsShareContent.getTitle();
			if (mSnsShareContent.getDescription()!=null) {
				msg.description=mSnsShareContent.getDescription();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction=transaction;
			req.message=msg;
			// Saving the scene is needed because wxShareCallback arrives later with no scene of
			// its own to tell chat from Moments.
			req.scene=type;
			wechatType=type;
			// A true result only means the request was handed to WeChat. The real outcome comes
			// through wxShareCallback, and only a false result fails straight away.
			boolean isSuccess=mIWXAPI.sendReq(req);
			if(!isSuccess&&mSnsShareListener!=null){
				mSnsShareListener.onFailed(mContext, "sns_share_failed");
			}
		}
	}
    
    /**
     * 分享到微信，type为1时分享到朋友圈
     */
	protected void shareToWeChat2(int type){
    	mIWXAPI = WXAPIFactory.createWXAPI(mContext,SnsConfig.CONSUMER_WEIXIN_APPID, true);
    	mIWXAPI.registerApp(SnsConfig.CONSUMER_WEIXIN_APPID);
		boolean isInstalledAndSupported=mIWXAPI.isWXAppInstalled();
		if (!isInstalledAndSupported) {
			if(mSnsShareListener!=null){
				mSnsShareListener.onWeChatNoSupport(mContext, isInstalledAndSupported);
			}
		}else{
			
			File first_img=null;
			WXMediaMessage.IMediaObject mediaObject=null;
			String transaction = null;
			String shareImage = null;
			String shaerTilte = null;
			String shaerContent = null;
			String shaerLink = null;
			// Scene 1 reads the Moments fields and getCachUrl(context, false). Scene 0 reads the
			// WeChat fields and getCachUrl(context, true). Either way first_img is set, so a
			// thumbnail is always decoded below.
			if(1 == type){
				if (!imageWXDownDone) {
					showToast("图片尚未下载完成，请稍等");
					return;
				}
				shareImage = mSnsShareContent.getMomentsIcon();
				shaerTilte = mSnsShareContent.getMomentsTilte();
				shaerContent = mSnsShareContent.getMomentsContent();
				shaerLink = mSnsShareContent.getMomentsUrl();
				first_img = new File(SnsUtil.getCachUrl(mContext,false));
				
			}else{
				if (!imageWMDownDone) {
					showToast("图片尚未下载完成，请稍等");
					return;
				}
				shareImage = mSnsShareContent.getWechatIcon();
				shaerTilte = mSnsShareContent.getWechatTilte();
				shaerContent = mSnsShareContent.getWechatContent();
				shaerLink = mSnsShareContent.getWechatUrl();
				first_img = new File(SnsUtil.getCachUrl(mContext,true));
			}
			// Both branches here build the same webpage object. Text is sent only when both the
			// icon and the link are null.
			if (shareImage!=null) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl=shaerLink;
				mediaObject=webpage;
				transaction=buildTransaction("webpage");
			}else if(shaerLink!=null){
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl=shaerLink;
				mediaObject=webpage;
				transaction=buildTransaction("webpage");
			}else {
				WXTextObject textObject = new WXTextObject();
				textObject.text=shaerContent;
				mediaObject=textObject;
				transaction=buildTransaction("textshare");
			}
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject=mediaObject;
			if (first_img!=null) {
				Bitmap tmp=BitmapFactory.decodeFile(first_img.getPath());
				Bitmap thumb=ThumbnailUtils.extractThumbnail(tmp, 150, 150);
				msg.setThumbImage(thumb);
			}
			msg.title=shaerTilte;
			if (shaerContent!=null) {
				msg.description=shaerContent;
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction=transaction;
			req.message=msg;
			req.scene=type;
			wechatType=type;
			boolean isSuccess=mIWXAPI.sendReq(req);
			if(!isSuccess&&mSnsShareListener!=null){
				mSnsShareListener.onFailed(mContext, "sns_share_failed");
			}
		}
	}
	
	/**
	 * 微信分享回调
	 */
	public void wxShareCallback(BaseResp resp){
	    // The cast expects a send-message response; any other response type would throw
	    // ClassCastException here.
	    SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) resp;

	    if(sendResp.errCode == BaseResp.ErrCode.ERR_OK){ 
	         if(mSnsShareListener!=null){ 
	        	 // On success, a wechatType outside 0 and 1 fires no callback. Cancel and other
	        	 // errors map to the two onFailed message keys.
	        	 if (wechatType == 1) {
	        		 mSnsShareListener.onWeChatMomentsSucceeded(mContext);
				}else if (wechatType  == 0) {
					mSnsShareListener.onWeChatSucceeded(mContext);
				} 
	         } 
	    }else if(sendResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
	    	if(mSnsShareListener!=null){ 
	            mSnsShareListener.onFailed(mContext, "sns_share_cancel");
	         } 
	    }else { 
	        if(mSnsShareListener!=null){
	             mSnsShareListener.onFailed(mContext, "sns_share_failed");
	        }
	    } 
	}
	
	/**
	 * 构建微信唯一标示
	 */
	protected String buildTransaction(final String type) {
		 // The tag is the type followed by the current milliseconds, for example "webpage" at
		 // 123456 ms gives "webpage123456". A null type gives the number alone. Two calls of the
		 // same type in the same millisecond get the same tag.
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	/**
	 * This uses the stored context, so it only works after share or share2 has set mContext.
	 */
	protected void showToast(String message){
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Static helpers that send comment actions. Each one puts its ids as strings into RequestParams
 * and posts them to a UserInterface endpoint through AsyncDownloadUtils.getJsonByPost, so results
 * arrive only through the caller's handler. getTextDrawable prepares a drawable for use beside
 * text.
 */
package com.obnelia.yuerdashi.messege;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

public class CommentService {

	public static final int TYPE_SEND_COMMENT = 0;
	public static final int TYPE_REPLY_COMMENT = 1;

	public static void sendComment(int videoId, String content, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("videoId", String.valueOf(videoId));
		params.put("commentContent", content);
		AsyncDownloadUtils.getJsonByPost(UserInterface.SEND_COMMENT, params, null, responseHandler);
	}

	/**
	 * Like sendComment, but it adds the commentId being answered and posts to the reply endpoint.
	 */
	public static void sendReply(int videoId, int commentId, String content, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("videoId", String.valueOf(videoId));
		params.put("commentId", String.valueOf(commentId));
		params.put("commentContent", content);
		AsyncDownloadUtils.getJsonByPost(UserInterface.SEND_REPLY, params, null, responseHandler);
	}

	public static void reportComment(int commentId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("commentId", String.valueOf(commentId));
		AsyncDownloadUtils.getJsonByPost(UserInterface.REPORT_COMMENT, params, null, responseHandler);
	}

	public static void praiseComment(int commentId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("commentId", String.valueOf(commentId));
		AsyncDownloadUtils.getJsonByPost(UserInterface.PRAISE_COMMENT, params, null, responseHandler);
	}

	/**
	 * Bounds are set to the drawable's minimum size because TextView.setCompoundDrawables draws
	 * nothing for a drawable whose bounds are unset.
	 */
	public static Drawable getTextDrawable(Context mContext, int drawableId) {
		Drawable drawable = mContext.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
}

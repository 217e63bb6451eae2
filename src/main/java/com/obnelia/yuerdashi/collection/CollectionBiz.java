/*
 * Fetches the collected-video list by posting two fixed form parameters through
 * AsyncDownloadUtils.getJsonByPost, and passes the caller's handler on to receive the reply.
 */
package com.obnelia.yuerdashi.collection;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

public class CollectionBiz {
    /**
     * 获取收藏的视频列表
     *
     * @param handler
     */
    public static void fetchCollectionVideoList(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("放你要放你key", "放你要放的value");
        params.put("随便放", "继续放");
        AsyncDownloadUtils.getJsonByPost("http://www.baidu.com", params, null, handler);
    }

}

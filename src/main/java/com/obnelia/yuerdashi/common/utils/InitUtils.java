/*
 * Startup helpers. A static map queues preload tasks from URL to file name, and startPreload turns
 * each entry's query string into request parameters and hands it to InternalConfigUtil, which
 * fetches it and stores the response under that file name; startPreload does not remove entries,
 * so a later call fetches them all again. initService sets up push for this launch and logs push
 * statistics, and startAutoUpdate requests version information.
 */
package com.obnelia.yuerdashi.common.utils;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.common.config.Config;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.config.RequestBiz;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 初始化服务配置类
 * 
 */
public class InitUtils {

	/**
	 * Keyed by URL, so adding the same URL twice keeps only the last file name; HashMap iteration
	 * gives no fixed fetch order.
	 */
	public static HashMap<String, String> maps = new HashMap<String, String>();
	/**
	 * 预加载各配置项
	 */
	public static void initPreloadConfig() {
		if(null==maps){
			maps = new HashMap<String, String>();
		}
		if(null!=maps){
		
		}
	}
	
	/**
	 * 添加预加载任务
	 * @param keyUrl url地址
	 * @param fileName key存储文件名称
	 */
	public static void addPreloadTask(String keyUrl, String fileName) {
		if(null==maps){
			maps = new HashMap<String, String>();
		}
		if(null!=maps){
			maps.put(keyUrl, fileName);
		}
	}
	
	/**
	 * 启动预加载
	 * @param context
	 */
	public static void startPreload(Context context) {
		if(null!=maps){
			Set<?> set = maps.entrySet();
			for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
				Map.Entry<String,String> entry = (Map.Entry<String, String>)iterator.next();
				String url=entry.getKey();
				String fileName=entry.getValue();
				
				RequestParams params=null;
				// Every key=value pair is parsed from the query, and the URL itself is passed
				// on unchanged.
				if(url.indexOf("?")>-1){
					String query=url.substring(url.indexOf("?")+1, url.length());
					// The query "a=1&b=2" gives a=1 and b=2; a parameter without "=" gets an
					// empty value.
					params = new RequestParams();
					for (String pair : query.split("&")) {
						if (pair.length() == 0) {
							continue;
						}
						// Splits at the first "=" only, so "a=1=2" gives a with value "1=2"; empty
						// pieces such as the one in "a=1&&b=2" are skipped.
						int eq = pair.indexOf("=");
						if (eq > -1) {
							params.put(pair.substring(0, eq), pair.substring(eq + 1));
						} else {
							params.put(pair, "");
						}
					}
				}
				InternalConfigUtil.loadDataSaveToLocal(context,url,params,fileName);
			}
		}
	}
	/**
	 * 初始化服务
	 * @param activity
	 */
	public static void initService(Activity activity){
		// The first launch goes to initJPush; later launches reapply the stored push switch, and
		// pushCounter runs in both cases.
		if (Env.isFirstIn) {
			
			initJPush(activity);
		} else {
			
			resumeJPush(activity);
		}
		List<String> lists = Config.filtMarkets;
		if(null != lists){
			if(!lists.isEmpty() && !lists.contains(Env.INSTALLATION_SOURCE)){
			}
		}

		PushStatusUtils.pushCounter(activity);
	}

	private static void initJPush(Activity activity) {
		
	}
	/**
	 * 恢复(开启)推送
	 * 
	 * @param activity
	 */
	private static void resumeJPush(Activity activity) {
		if (null != activity) {
			// true resumes the JPush service and false stops it, so the saved switch takes effect
			// on every launch after the first.
			boolean flag = PushStatusUtils.getPushStatus(activity);
			if (flag) {
				JPushInterface.resumePush(activity);// 重新开始 JPush 服务。
			} else {
				JPushInterface.stopPush(activity);
			}
		}

	}
	/**
	 * 自动更新
	 * @param context
	 */
	public static void startAutoUpdate(Context context){
		RequestBiz.getVersionInfo(context);
	}
}

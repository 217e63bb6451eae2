/*
 * Fetches JSON configuration over HTTP, caches it as files in the app's files directory, and reads
 * those files back with the assets folder as fallback. loadDataSaveToLocal posts the request; on
 * success the body is classified by its first non-blank character, parsed as an object or array
 * and written. A transport failure, an unparsable body or a non-JSON body goes to saveFailure,
 * which keeps earlier content. Readers prefer the saved file and fall back to the asset of the
 * same name when it is missing, empty or, for objects, unparsable.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.android.framework.uitl.FileUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些本地静态配置管理
 * 
 */
public class InternalConfigUtil {

	/**
	 * 请求数据保存到本地
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param fileName 保存文件名称
	 */
	public static void loadDataSaveToLocal(final Context mcontext,String url,RequestParams params,final String fileName){
		AsyncDownloadUtils.getJsonByPostNoToken(url,params,null, new  StringHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                // statusCode is ignored; any body delivered to onSuccess is classified and saved.
                onSuccessed(mcontext, content, fileName);
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
            	saveFailure(mcontext,fileName);
            }
        });
	}

	/**
	 * 处理返回数据
	 * @param mcontext
	 * @param content
	 * @param fileName
	 */
	private static void onSuccessed(final Context mcontext, String content,
			String fileName) {
		
		// Only the first non-blank character chooses the branch; a body that starts like JSON but
		// does not parse takes the JSONException path to saveFailure.
		JSON_TYPE type=getJsonType(content);
		switch (type) {
		case JSON_ARRAY:
			try {
				JSONArray jsonArray=new JSONArray(content);
				if(null!=jsonArray){
					try {
						// A write failure is only logged and, unlike a parse error, does not reach
						// saveFailure.
						saveJsonArrayToLocal(mcontext,jsonArray,fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext,fileName);
			}
			break;
		case JSON_OBJECT:
			try {
				JSONObject jsonObject =new JSONObject(content);
				if(null!=jsonObject){
					try {
						saveJsonObjectToLocal(mcontext,jsonObject,fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext,fileName);
			}
			break;
		case JSON_ERROR:
			saveFailure(mcontext,fileName);
			break;

		default:
			break;
		}
	}
	/**
	 * 保存失败或者解析失败的情况
	 * @param mcontext
	 * @param fileName 
	 */
	private static void saveFailure(Context mcontext, String fileName) {
		try {
			JSONObject obj=null;
			// With a null object saveJsonObjectToLocal creates the file if missing and writes
			// nothing, so a failure leaves the last saved response in place, or an empty file on
			// the first run.
			saveJsonObjectToLocal(mcontext,obj,fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存Json对象
	 * @param jsonObject
	 * @param fileName 
	 */
	public static void saveJsonObjectToLocal(Context mcontext,JSONObject jsonObject,String fileName) throws IOException{
		// A null context does nothing. The file is created before the null check, so it exists
		// even when nothing is written; a write replaces the whole file with UTF-8 text, since
		// append is false.
		if(null!=mcontext){
			File file=new File(mcontext.getFilesDir().getPath().toString()+File.separator+fileName);
			
			if(!file.exists()){
				file.createNewFile();
			}
			if(jsonObject!=null){
				FileOutputStream out = new FileOutputStream(file, false);
				out.write(("" + jsonObject.toString()).getBytes("UTF-8"));
				out.close();
			}
		}
		
	}
	/**
	 * 保存String对象
	 * @param str
	 * @param fileName 
	 */
	public static void saveStringToLocal(Context mcontext,String str,String fileName) throws IOException{
		// Same file handling as saveJsonObjectToLocal, for plain text; a null str only ensures the
		// file exists.
		if(null!=mcontext){
			File file=new File(mcontext.getFilesDir().getPath().toString()+File.separator+fileName);
			
			if(!file.exists()){
				file.createNewFile();
			}
			if(str!=null){
				FileOutputStream out = new FileOutputStream(file, false);
				out.write(("" + str).getBytes("UTF-8"));
				out.close();
			}
		}
		
	}
	/**
	 * 保存JsonArray数组
	 * @param jsonArray
	 * @throws IOException 
	 */
	public static void saveJsonArrayToLocal(Context mcontext,JSONArray jsonArray,String fileName) throws IOException{
		// Same file handling again, for a JSON array.
		if(null!=mcontext){
			File file=new File(mcontext.getFilesDir().getPath().toString()+File.separator+fileName);
			
			if(!file.exists()){
				file.createNewFile();
			}
			if(jsonArray!=null){
				FileOutputStream out = new FileOutputStream(file, false);
				out.write(("" + jsonArray.toString()).getBytes("UTF-8"));
				out.close();
			}
		}
		
	}
	/**
	 * 读取本地文件
	 * @param mcontext
	 * @param fileName
	 */
	public static JSONObject getJsonObjectByFile(Context mcontext,String fileName) throws IOException{
		JSONObject jsonObject=null;
		// Returns null for a null context or fileName, for empty text, or when neither the saved
		// text nor the asset parses; a missing asset makes open throw IOException to the caller.
		if(null!=mcontext&&null!=fileName){
			String jsonStr=getStringByFile(mcontext,fileName);
			if(null!=jsonStr){
				try {
					if(!"".equals(jsonStr)){
						jsonObject= new JSONObject(jsonStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A saved file that does not parse is replaced, for this read only, by the
					// asset of the same name.
					String jsonStrLocal=FileUtils.readTextInputStream(mcontext.getResources().getAssets().open(fileName));
					try {
						jsonObject = new JSONObject(jsonStrLocal);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * 读取本地文件
	 * @param mcontext
	 * @param fileName
	 */
	public static String getStringByFile(Context mcontext,String fileName) throws IOException{
		String jsonStr=null;
		if(null!=mcontext&&null!=fileName){
			File file=new File(mcontext.getFilesDir().getPath().toString()+File.separator+fileName);
			if(null!=file&&file.isFile()){
				jsonStr=FileUtils.readTextFile(file);
			}
			//本地获取不到，则从assets中获取
			if(null==jsonStr||"".equals(jsonStr)){
				jsonStr=FileUtils.readTextInputStream(mcontext.getResources().getAssets().open(fileName));
			}
		}
		return jsonStr;
	}
	
	/**
	 * Examples: "  [1,2]" gives JSON_ARRAY after trimming, "{x" gives JSON_OBJECT and fails later
	 * in parsing, and null, blank or "ok" give JSON_ERROR.
	 */
	public static JSON_TYPE getJsonType(String str){
		JSON_TYPE type=null;
		if(null==str||str.trim().length()==0){
			type=JSON_TYPE.JSON_ERROR;
		}else{
			 char[] strChar=str.trim().substring(0, 1).toCharArray();  
			 char firstChar=strChar[0];
			 if(firstChar=='{'){  
			       type=JSON_TYPE.JSON_OBJECT;  
			 }else if(firstChar=='['){  
			       type=JSON_TYPE.JSON_ARRAY;  
			 }else{  
			       type=JSON_TYPE.JSON_ERROR;  
			 }  
		}
		return type;
	}
	public static enum JSON_TYPE{
		/**json对象*/
		JSON_OBJECT, //JSONObject对象
		/**json数组*/
		JSON_ARRAY, //JSONArray 对象集合
		/**解析错误*/
		JSON_ERROR
	}
}

/*
 * Turns custom-scheme URLs, typically intercepted from a WebView, into Activity launches. init
 * fills the static uriMap with URL prefixes and their target Activity classes. dispatchProtocol
 * handles the VIP-service and contact prefixes itself and otherwise falls back to dispatchByUrl.
 * dispatchByUrl looks the prefix up through hasURI and parseURIKey, and getIntent builds the
 * Intent from the mapped class, the numeric id after the last slash (parseURIID) and the query
 * pairs (parseUriParam). The map starts empty, so until init has run no URL is recognised and
 * dispatchByUrl returns false.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.home.VipServiceDetailsActivity;
import com.obnelia.yuerdashi.igs.IGSExpertDetailsActivity;
import com.obnelia.yuerdashi.igs.IGSIntroDetailsActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.topic.TopicDetailsActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.wecourse.CourseDetailsActivity;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URI转换工具类
 */
public class URIUtils {
    /**
     * Log tag used when getIntent cannot read the id.
     */
    private static final String TAG = "URIUtils";
    /**
     * Extra key under which getIntent stores the integer id taken from the last path segment.
     */
    public static final String URI_ID = "id";
    /**
     * Extra key under which getIntent stores the parsed query pairs as a Parcelable.
     */
    public static final String URI_JSON = "jsonobject";
    /**
     * Keys are the URL up to and including its last '/', exactly as parseURIKey cuts them; values
     * name the Activity to open.
     */
    static private Map<String, URIInfo> uriMap = new HashMap<String, URIInfo>();

    /**
     * Known URL prefixes; the ones registered in init appear there as identical literals, while
     * VIP_SERVICE and CONTACT_CS are recognised by startsWith in dispatchProtocol rather than
     * through uriMap.
     */
    public static final String WEBVIEW_TOPIC_DETAILS = "parentingmaster4user://topicDetails/";
    public static final String WEBVIEW_CONTACT_CS = "parentingmaster4user://contactCS/";
    public static final String WEBVIEW_VIP_SERVICE = "parentingmaster4user://vipList/";
    public static final String WEBVIEW_SHARE_WEICHAT = "parentingmaster4user://shareToWeChat";
    public static final String WEBVIEW_SHARE_PYQ = "parentingmaster4user://shareToMonments";
    public static final String WEBVIEW_SHARE_QQ = "parentingmaster4user://shareToQQ";
    public static final String WEBVIEW_SHARE_SINA= "parentingmaster4user://shareToSina";
    public static final String WEBVIEW_ARTICLE_DETAILS = "parentingmaster4user://articleDetails/";
    public static final String WEBVIEW_ADMIRE_EXPERT = "parentingmaster4user://admireExpert/";
    public static final String WEBVIEW_LOGIN = "parentingmaster4user://login/";
    public static final String WEBVIEW_EXPERT_LIST = "parentingmaster4user://expertList/";
    public static final String WEBVIEW_EXPERT_DETAILS = "parentingmaster4user://expertDetails/";
    public static final String WEBVIEW_EXPERT_NO_DETAILS = "parentingmaster4user://noExpertDetails/";
    public static final String WEBVIEW_IGS_EXPERT_DETAILS = "parentingmaster4user://IGSExpertDetails/";
    public static final String WEBVIEW_IGS_PROJECT_DETAILS = "parentingmaster4user://IGSProjectDetails/";
    public static final String WEBVIEW_SEE_COURSE = "parentingmaster4user://seeCourse/";
    public static final String WEBVIEW_TRY_SEE_COURSE = "parentingmaster4user://trySeeCourse/";

    /**
     * Request code used when the login URL is opened for a result, so the calling Activity can
     * match it in onActivityResult.
     */
    public static int REQUEST_CODE = 200;

    /**
     * Replaces the map with a new one holding nine prefixes, so calling it again rebuilds the same
     * contents rather than adding to them.
     */
    public static void init() {
        uriMap = new HashMap<String, URIInfo>();
        uriMap.put("parentingmaster4user://login/",
                new URIInfo("登录页", LoginActivity.class));
        uriMap.put("parentingmaster4user://articleDetails/",
                new URIInfo("微课详情页", WeCourseDetailActivity.class));
        uriMap.put("parentingmaster4user://expertList/",
                new URIInfo("专家列表页", ConsultListActivity.class));
        uriMap.put("parentingmaster4user://expertDetails/",
                new URIInfo("专家详情页", ExpertDetailActivity.class));
        uriMap.put("parentingmaster4user://noExpertDetails/",
                new URIInfo("非专家详情页", NonExpertDetailActivity.class));
        uriMap.put("parentingmaster4user://topicDetails/",
                new URIInfo("话题详情页", TopicDetailsActivity.class));
        uriMap.put("parentingmaster4user://IGSExpertDetails/",
                new URIInfo("IGS专家详情页", IGSExpertDetailsActivity.class));
        uriMap.put("parentingmaster4user://IGSProjectDetails/",
                new URIInfo("IGS介绍详情页", IGSIntroDetailsActivity.class));
        uriMap.put("parentingmaster4user://seeCourse/",
                new URIInfo("大讲堂课程详情页", CourseDetailsActivity.class));
    }



    /**
     * 页面跳转分发
     */
    public static boolean dispatchProtocol(Activity mActivity, WebView webview, String url){
        // VIP URLs are expected as the prefix, a numeric id, '?', then four pairs, e.g. prefix +
        // "12?a=1&b=2&c=3&u=x%2Fy"; anything that does not fit drops through to dispatchByUrl.
        if (url.startsWith(WEBVIEW_VIP_SERVICE)){
            Logs.v("wztest ", "url=" + url);
            //私教副本
            String temp = url.substring(url.indexOf("?") + 1, url.length());
            int id;
            try {
                // 8 is the length of "vipList/", so the id is the text between that segment and
                // the first '?'; with no '?' or a non-numeric id this throws and the URL goes to
                // dispatchByUrl instead.
                id = Integer.parseInt(url.substring(url.indexOf("vipList/") + 8, url.indexOf("?")));
            } catch (RuntimeException e) {
                return dispatchByUrl(mActivity, webview, url);
            }
            if (!TextUtils.isEmpty(temp) && (-1 < temp.indexOf("&"))) {
                String[] pram = temp.split("&");
                // Only exactly four pairs open the detail page; the first three are not read, and
                // any other count leaves this branch and ends at dispatchByUrl below.
                if (pram != null && 4 == pram.length) {

                    String cpmbox = "";
                    try {
                        // Takes the fourth pair's value and URL-decodes it as UTF-8; a pair that
                        // does not split into exactly two parts on '=' gives an empty string,
                        // while "u=x%2Fy" gives "x/y".
                        cpmbox = pram[3].split("=").length == 2 ? URLDecoder.decode(pram[3].split("=")[1],"UTF-8") : "";

                        Bundle bundle = new Bundle();
                        bundle.putInt("id",id);
                        bundle.putString("url",cpmbox);
                        IntentUtils.startActivity(mActivity,VipServiceDetailsActivity.class,bundle);
                        // Returning true tells the caller the URL was handled here.
                        return  true;
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
            }

        }else if (url.startsWith(WEBVIEW_CONTACT_CS)){
            //预约专家
            if (url.contains("?workTime=")) {
                // The phone is the text between the last '/' before '?' and that '?', and the work
                // time is everything after "?workTime=" (10 characters); e.g. prefix +
                // "123?workTime=9-18" gives "123" and "9-18".
                final String phone = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
                final String workTime = url.substring(url.indexOf("?workTime=") + 10, url.length());

                // An empty phone still returns true, so the URL counts as handled without showing
                // anything.
                if (TextUtils.isEmpty(phone)) {
                    return true;
                }

                // The cancel button has no listener and only closes the dialog; the call button
                // opens the dialer with the number filled in, since ACTION_DIAL does not place the
                // call itself.
                AppDialogBuilder.showConfirmDialog2(mActivity, "预约专家", phone + "\n（上班时间：" + workTime + "）", "取消", "呼叫", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        IntentUtils.startActivity(mActivity, intent);
                    }
                });
                return true;
            }
        }
        // Reached by every URL not consumed above, including contact URLs without a work time and
        // VIP URLs with the wrong query shape.
        return dispatchByUrl(mActivity, webview, url);
    }


    /**
     * 功能描述：URI转发
     *
     * @return boolean 是否调用内部转发
     */
    public static boolean dispatchByUrl(Activity context, WebView webView, String url) {
        Logs.v("wztest", "UriUtils url=" + url);
        // Null or empty URLs are reported as not handled.
        if (url == null || url.equals("")) {
            return false;
        }
        // Stays true unless the prefix is unknown.
        boolean isDispatch = true;

        // A known prefix with a query is launched with both id and query pairs; a known prefix
        // without one is launched with the id only, except the bare login URL, which is opened for
        // a result with REQUEST_CODE. A login URL carrying a query takes the first path and is not
        // opened for a result.
        if (hasURI(url) && url.indexOf("?") > -1) {
            gotoURI(url, context, parseUriParam(url));
        } else if (!hasURI(url)) {
            isDispatch = false;
        } else {
            if (url.equals("parentingmaster4user://login/")) {
                IntentUtils.startActivityForResult(context, LoginActivity.class, null, REQUEST_CODE);
            } else {
                gotoURI(url, context);
            }

        }
        return isDispatch;
    }

    /**
     * 功能描述：是否支持URI跳转
     */
    public static boolean hasURI(String uri) {
        // The match uses only the part up to the last '/', so prefix + "42?x=1" matches the
        // expertDetails entry; that cut is made at the last '/' anywhere in the string, including
        // one inside the query.
        if (uriMap != null) {
            return uriMap.containsKey(parseURIKey(uri));
        } else
            return false;
    }

    /**
     * 功能描述：转换URI地址
     */
    private static String parseURIKey(String uri) {
        // Null or empty input gives "", which init never registers; a string without '/' also
        // gives "" because lastIndexOf returns -1.
        if (uri == null || "".equals(uri))
            return "";
        else
            return uri.substring(0, uri.lastIndexOf("/") + 1);
    }

    /**
     * 功能描述：id参数
     */
    private static String parseURIID(String uri) {
        // E.g. ".../expertDetails/42?x=1" and ".../expertDetails/42" both give "42"; a URL ending
        // in '/' gives "", which getIntent skips.
        if (uri.indexOf("?") > -1) {
            return uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf("?"));
        } else {
            return uri.substring(uri.lastIndexOf("/") + 1);
        }
    }

    /**
     * 功能描述：其他参数
     *
     * @return MJsonObject
     */
    private static MJsonObject parseUriParam(String url) {
        // Returns null when nothing follows '?', otherwise an object with one entry per usable
        // pair.
        MJsonObject jsonObject = null;
        String[] params;
        try {
            String temp = url.substring(url.indexOf("?") + 1, url.length());
            if (temp == null || "".equals(temp)) {
                return null;
            } else {
                if (temp.indexOf("&") > -1) {
                    //1.获得参数分割
                    params = temp.split("&");
                    //2.参数值
                    if (params != null && params.length > 0) {
                        jsonObject = new MJsonObject();
                        String[] obj;
                        for (int i = 0; i < params.length; i++) {
                            // Pairs without a value, such as "c" or "c=", split into one part and
                            // are skipped; values are URL-decoded but keys are not, so
                            // "a=1&b=x%20y&c" gives a="1" and b="x y".
                            obj = params[i].split("=");
                            if (obj.length > 1)
                                jsonObject.put(obj[0], URLDecoder.decode(obj[1], "UTF-8"));
                        }
                    }
                } else {
                    // A single pair is handled without splitting on '&'; a query containing no '='
                    // at all returns null.
                    if (temp.indexOf("=") > -1){
                        jsonObject = new MJsonObject();
                        String[] obj = temp.split("=");
                        jsonObject.put(obj[0], URLDecoder.decode(obj[1], "UTF-8"));
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 封装URI信息类
     */
    public static class URIInfo {
        /**
         * Page label stored next to the target; getIntent reads only targetActivity.
         */
        private String name;
        private Class targetActivity;

        public URIInfo(String name, Class targetActivity) {
            this.name = name;
            this.targetActivity = targetActivity;
        }

        public String getName() {
            return name;
        }

        public Class getTargetActivity() {
            return targetActivity;
        }
    }

    /**
     * 功能描述：获取意图Intent
     *
     * @return Intent
     */
    public static Intent getIntent(String uri, Context context, MJsonObject jsonObject) {
        Intent intent = new Intent();
        // Callers check hasURI first: for an unknown prefix get returns null and this line throws.
        intent.setClass(context, uriMap.get(parseURIKey(uri)).getTargetActivity());
        Bundle b = new Bundle();

        //ID参数
        try {
            // A non-numeric or out-of-range id throws inside Integer.valueOf; it is logged and the
            // Intent goes out without "id", while an empty id is skipped silently.
            if (parseURIID(uri) != null && !"".equals(parseURIID(uri)))
                b.putInt(URI_ID, Integer.valueOf(parseURIID(uri)));
        } catch (Exception e) {
            Log.i(TAG, "id:数据异常！");
        }


        //其他参数
        if (jsonObject != null) {
            // Stored under URI_JSON only when the query produced at least one pair.
            b.putParcelable(URI_JSON, jsonObject);
        }

        // The Bundle is attached even when it is empty.
        intent.putExtras(b);
        return intent;
    }

    /**
     * 功能描述：跳转
     */
    private static void gotoURI(String uri, Activity activity, MJsonObject jsonObject) {
        // Builds through getIntent, so the same hasURI precondition applies.
        Intent intent = getIntent(uri, activity, jsonObject);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 功能描述：跳转
     */
    private static void gotoURI(String uri, Activity activity) {
        // Passes null, so the Intent carries at most the id.
        Intent intent = getIntent(uri, activity, null);
        IntentUtils.startActivity(activity, intent);
    }
}

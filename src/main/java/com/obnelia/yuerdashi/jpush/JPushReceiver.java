package com.obnelia.yuerdashi.jpush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.config.IGSType;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.List;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up once and kept for later broadcasts to this same receiver instance.
        if (nm == null) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        Log.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i(TAG, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The return value is ignored; the call is made only for the broadcast it sends when
            // the chat screen is on top.
            Log.i(TAG, "接受到推送下来的通知");
            //如果P2PMessageActivity在栈顶，则广播这条消息
            topActivityIsP2PActivity(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "用户点击打开了通知");
            // When the chat screen is on top, opening a notification only broadcasts NIM_ACTION
            // and navigates nowhere; otherwise the extras JSON is routed by its "url" field.
            if (!topActivityIsP2PActivity(context)) {
                String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Any exception from parsing the extras or starting an activity is caught and only
                // printed, so a bad payload ends with no navigation.
                try {
                    // 根据url跳转
                    JSONObject jsonObject = new JSONObject(extrasStr);
                    // optString gives "" and optInt gives 0 for missing keys, so url.equals cannot
                    // throw, and an unknown or missing url starts nothing.
                    String url = jsonObject.optString("url");
                    String msg = jsonObject.optString("msg");
                    int orderId = jsonObject.optInt("orderId");
                    int consultType = jsonObject.optInt("type");
                    int consultingId = jsonObject.optInt("consultingId");
                    String imToken = jsonObject.optString("imToken");
                    String imId = jsonObject.optString("imId");
                    String id = jsonObject.optString("id");
                    String title = jsonObject.optString("title");
                    Log.i(TAG, jsonObject.toString());
                    if (url.equals("3uol://orderDetail")) {
                        // Targets are started by action string with FLAG_ACTIVITY_NEW_TASK,
                        // because a receiver context is not an activity; each action must match an
                        // intent-filter.
                        Intent goToDetails = new Intent("com.obnelia.yuerdashi.order.CommonOrderDetailsActivity");
                        goToDetails.putExtra("orderId", orderId);
                        goToDetails.putExtra("ConsultType", consultType);
                        goToDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goToDetails);
                    } else if (url.equals("3uol://tmrHome")) {
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.ear.EarHomeActivity");
                        try {
                            // A non-numeric or empty id leaves the "id" extra out, but the
                            // activity still starts.
                            intent1.putExtra("id", Integer.parseInt(id));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://friendRegister")) {
                        // MainActivity is started by class and gets id as a string, together with
                        // url and msg.
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.putExtra("id", id);
                        intent1.putExtra("url", url);
                        intent1.putExtra("msg", msg);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://miniCourseDetail")) {
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity");
                        // Unlike tmrHome, a non-numeric or empty id throws here and the outer
                        // catch skips this navigation.
                        intent1.putExtra("id", Integer.valueOf(id));
                        intent1.putExtra("title", title);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }  else if (url.equals("3uol://receiveNetIM")) {
                        // 保存到本地
                        Account account = AccountUtils.getLoginAccount(context);
                        // Saves the IM id and token from the payload onto the logged-in account
                        // before opening order details.
                        account.setImId(imId);
                        account.setImToken(imToken);
                        AccountUtils.saveAccount(context, account);
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.order.CommonOrderDetailsActivity");
                        intent1.putExtra("orderId", orderId);
                        // ConsultType comes from "consultingId" here, from "type" for orderDetail
                        // and from "consultType" for IGSExpertChanged.
                        intent1.putExtra("ConsultType", consultingId);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://liveDetail")) { //直播详情
                        String title1 = jsonObject.optString("title");
                        String liveUrl = jsonObject.optString("liveUrl");
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.master.activity.MasterArticleDetailsActivity");
                        intent1.putExtra("title", title1);
                        intent1.putExtra("url", liveUrl);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://meetConsultationInvition")) {
                        int expertId = jsonObject.optInt("expertId");
                        //专家:MeetExpertActivity, 非专家:MeetNoExpertActivity
                        boolean isExpert = jsonObject.optBoolean("isExpert");
                        // optBoolean defaults to false, so a payload without isExpert opens the
                        // non-expert screen.
                        String activityName = isExpert ? "com.obnelia.yuerdashi.home.MeetExpertActivity" :
                                "com.obnelia.yuerdashi.home.MeetNoExpertActivity";
                        Intent intent1 = new Intent(activityName);
                        intent1.putExtra("id", expertId);
                        intent1.putExtra("jump_flag", 4);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://consultationInvition")) {
                        int expertId = jsonObject.optInt("expertId");
                        //专家:ExpertDetailActivity, 非专家:NonExpertDetailActivity
                        boolean isExpert = jsonObject.optBoolean("isExpert");
                        String activityName = isExpert ? "com.obnelia.yuerdashi.home.ExpertDetailActivity" :
                                "com.obnelia.yuerdashi.home.NonExpertDetailActivity";
                        Intent intent1 = new Intent(activityName);
                        intent1.putExtra("id", expertId);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://IGSFreeReport")) {
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.igs.IGSReportActivity");
                        intent1.putExtra("orderId", jsonObject.optInt("orderId"));
                        // The free report always uses the talent-test type, whereas IGSReport
                        // takes detectionIGSType from the payload.
                        intent1.putExtra("detectionIGSType", IGSType.TALENT_TEST.getType());
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://IGSReport")) {
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.igs.ReportDownloadActivity");
                        intent1.putExtra("orderId", jsonObject.optInt("orderId"));
                        intent1.putExtra("detectionIGSType", jsonObject.optInt("detectionIGSType"));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://IGSExpertChanged")) {
                        Intent intent1 = new Intent("com.obnelia.yuerdashi.order.CommonOrderDetailsActivity");
                        intent1.putExtra("orderId", jsonObject.optInt("orderId"));
                        intent1.putExtra("ConsultType", jsonObject.optInt("consultType"));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (url.equals("3uol://courseOrderDetail")) {
                        Intent goToDetails = new Intent("com.obnelia.yuerdashi.order.CommonOrderDetailsActivity");
                        goToDetails.putExtra("orderId", jsonObject.optInt("orderId"));
                        // Only orderId is passed; no ConsultType extra is set on this route.
                        goToDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goToDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            Log.i(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    //以Toast显示通知的标题、内容和附加数据
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle
                .getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);


        Toast.makeText(context, "title:" + title + "message:" + message + "extras" + extras, Toast.LENGTH_LONG).show();

    }

    //判断栈顶是否为P2PMessageActivity，是则发送广播
    public boolean topActivityIsP2PActivity(Context context) {

        // Returns true only when the top activity of the frontmost task is P2PMessageActivity, and
        // in that case also broadcasts NIM_ACTION.
        String P2PMessageActivityClass = P2PMessageActivity.class.getName();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the frontmost; an empty list yields false.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

        boolean isOpenNimService = false;

        if (tasksInfo.size() > 0) {
            if (P2PMessageActivityClass.equals(tasksInfo.get(0).topActivity
                    .getClassName())) {

                Intent intent = new Intent();
                intent.setAction(P2PMessageActivity.NIM_ACTION);
                context.sendBroadcast(intent);

                isOpenNimService = true;
            }
        }

        return isOpenNimService;
    }
}

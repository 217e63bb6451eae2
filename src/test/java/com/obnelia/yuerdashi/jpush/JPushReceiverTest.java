/*
 * Drives the app's push receiver the way the push service would: each test broadcasts a
 * notification intent whose JSON extras name a screen, then checks which activity the application
 * was asked to start next. open wraps the extras in a notification-opened intent, and send adds
 * the package-name category, broadcasts and idles. intentOf and screenFor turn the next started
 * intent into an activity class name, resolving implicit intents through the package manager. One
 * test broadcasts an IM custom-notification intent instead and checks NIMClient's total unread
 * count.
 */
package com.obnelia.yuerdashi.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.jpush.android.api.JPushInterface;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.ear.EarHomeActivity;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.MeetNoExpertActivity;
import com.obnelia.yuerdashi.igs.ReportDownloadActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.master.activity.MasterArticleDetailsActivity;
import com.obnelia.yuerdashi.order.CommonOrderDetailsActivity;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification opens the screen it names; an IM notice clears that chat's unread count. */
public class JPushReceiverTest extends AppTest {

    /**
     * Request path the order screen uses; the first test reads the orderId parameter sent on it.
     */
    private static final String ORDER_DETAILS = "/v3/ChildCareUser/GetTradeDetail";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before every test because imNoticeClearsTheUnreadCountOfItsChat seeds unread
        // counts on NIMClient.
        NIMClient.reset();
    }

    @Test
    public void tappedOrderNotificationOpensThatOrder() {
        open("{\"url\":\"3uol://orderDetail\",\"orderId\":88,\"type\":1}");

        // The receiver only produces the intent, so the test starts CommonOrderDetailsActivity
        // with it to see the orderId extra reach the server request.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonOrderDetailsActivity.class.getName(), screenFor(intent));
        start(CommonOrderDetailsActivity.class, intent);
        idleUntil(() -> !server.requests(ORDER_DETAILS).isEmpty());
        // The JSON number 88 is sent as the string "88", so the id survives from push extras
        // through the intent into the request.
        assertEquals("88", server.requests(ORDER_DETAILS).get(0).params.get("orderId"));
    }

    @Test
    public void eachNotificationKindReachesItsScreen() {
        // Each row pairs a notification's extras JSON with the activity class expected to open;
        // the two consultation rows differ in both url and isExpert.
        String[][] cases = {
                {"{\"url\":\"3uol://tmrHome\",\"id\":\"12\"}", EarHomeActivity.class.getName()},
                {"{\"url\":\"3uol://friendRegister\",\"id\":\"3\",\"msg\":\"好友已注册\"}", MainActivity.class.getName()},
                {"{\"url\":\"3uol://miniCourseDetail\",\"id\":\"7\",\"title\":\"睡眠\"}", WeCourseDetailActivity.class.getName()},
                {"{\"url\":\"3uol://liveDetail\",\"title\":\"直播\",\"liveUrl\":\"http://h5.parenting.example/live\"}",
                        MasterArticleDetailsActivity.class.getName()},
                {"{\"url\":\"3uol://meetConsultationInvition\",\"expertId\":5,\"isExpert\":false}",
                        MeetNoExpertActivity.class.getName()},
                {"{\"url\":\"3uol://consultationInvition\",\"expertId\":5,\"isExpert\":true}",
                        ExpertDetailActivity.class.getName()},
                {"{\"url\":\"3uol://IGSReport\",\"orderId\":9,\"detectionIGSType\":1}", ReportDownloadActivity.class.getName()},
        };
        for (String[] c : cases) {
            open(c[0]);
            // The extras string is the assertion message, so a failing row names the notification
            // that went astray. getNextStartedActivity also removes the intent it returns, so each
            // row starts from an empty queue.
            assertEquals(c[0], c[1], screenFor(shadowOf(app).getNextStartedActivity()));
        }
        Intent expert = intentOf("{\"url\":\"3uol://consultationInvition\",\"expertId\":5,\"isExpert\":true}");
        // expertId arrives as the JSON number 5 and tmrHome's id as the string "12"; the test
        // requires both to come out as int extras named id.
        assertEquals(5, expert.getIntExtra("id", 0));
        Intent ear = intentOf("{\"url\":\"3uol://tmrHome\",\"id\":\"12\"}");
        assertEquals(12, ear.getIntExtra("id", 0));
    }

    @Test
    public void nothingOpensWhileAChatIsOnTop() {
        // Fakes a running task whose top activity is the one-to-one chat screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, P2PMessageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // A received, not opened, notification while the chat is on top must be rebroadcast
        // exactly once under P2PMessageActivity.NIM_ACTION; an empty JSON object is enough.
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        assertEquals(1, broadcastsOf(P2PMessageActivity.NIM_ACTION));
        open("{\"url\":\"3uol://orderDetail\",\"orderId\":88}");
        // Even a valid order notification starts no activity while the chat is on top.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imNoticeClearsTheUnreadCountOfItsChat() {
        // Two chats with 3 and 2 unread make a total of 5; a notice for im9 must clear only its 3,
        // leaving 2.
        NIMClient.setUnreadCount("im9", SessionTypeEnum.P2P, 3);
        NIMClient.setUnreadCount("im5", SessionTypeEnum.P2P, 2);

        // The action is the package name plus a fixed suffix, and the notification rides under the
        // SDK's broadcast-message extra key.
        Intent notice = new Intent(app.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
        notice.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", new CustomNotification("im9", SessionTypeEnum.P2P));
        app.sendBroadcast(notice);
        idle(100);

        assertEquals(2, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    /** Broadcasts "the user opened a notification" as the push service does, with these custom fields. */
    private void open(String extras) {
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    private void send(Intent intent) {
        // Every push broadcast carries the app's package name as its category, as the push
        // service's own broadcasts do.
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        // idle(100) lets the receiver handle the broadcast before the caller inspects started
        // activities.
        idle(100);
    }

    private Intent intentOf(String extras) {
        open(extras);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The activity the system would start for this intent. */
    private String screenFor(Intent intent) {
        assertNotNull("no screen started", intent);
        // Explicit intents name their class directly. Implicit ones are resolved with
        // MATCH_DEFAULT_ONLY, which returns only activities accepting the DEFAULT category, the
        // ones startActivity could launch.
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen answers " + intent.getAction(), info);
        return info.activityInfo.name;
    }

    private int broadcastsOf(String action) {
        int n = 0;
        // Counts every recorded broadcast with this action, including ones the test sent itself;
        // here the test never sends NIM_ACTION, so the count is the receiver's.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }
}

/*
 * Walks the thermometer set-up path. EarHomeActivity's add button opens WifiSelectActivity;
 * picking a network and entering its password opens the AddMachineActivity guide; the guide opens
 * the FindMachineActivity search, which finishes with a toast. Setup clears the SDK fake and
 * GizManager's static Wi-Fi name and password, logs in user 7, answers the home path and fakes
 * three Wi-Fi scan results. The search screen is built through nextSearch, which keeps its
 * controller so closeSearch can destroy it after each test. Other tests cover a failed connection,
 * which leads back to Wi-Fi choice, and the customer-service call.
 */
package com.obnelia.yuerdashi.ear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** Adding a thermometer: pick the Wi-Fi, follow the guide, and the device joins the network. */
public class EarHomeAddThermometerTest extends AppTest {

    /**
     * The guide requests this path to get the service phone number and hours.
     */
    private static final String SERVICE_INFO = "/v3/ChildCareUser/GetServiceInfo";

    /**
     * Set only by nextSearch; it stays null in tests that never reach the search screen, which
     * closeSearch checks.
     */
    private ActivityController<FindMachineActivity> finding;

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        GizWifiSDK.testReset();
        // GizManager keeps the chosen network in static fields, which outlive a test, so they are
        // cleared here to stop one test's choice from reaching the next.
        GizManager.WIFI_NAME = "";
        GizManager.WIFI_PWD = "";
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "gizinfo", "selectdid", "");
        logIn(7);
        server.answer(EarHomeActivityTest.HOME, EarHomeActivityTest.TWO_MEMBERS);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three results but only two distinct names: "office" appears twice, and the selection
        // list is expected to show it once, with home-2.4G first.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("office", "00:11:22:33:44:01", "[WPA2]", -70, 2412),
                ShadowScanResult.newInstance("home-2.4G", "00:11:22:33:44:02", "[WPA2]", -40, 2437),
                ShadowScanResult.newInstance("office", "00:11:22:33:44:03", "[WPA2]", -80, 2462)));
    }

    @After
    public void closeSearch() {
        // The system destroys a finished screen; this stops the search screen's timer.
        if (finding != null) {
            finding.pause().stop().destroy();
        }
    }

    @Test
    public void aThermometerIsPutOnTheChosenWifiAndShowsUp() {
        EarHomeActivity ear = start(EarHomeActivity.class, new Intent());
        idleUntil(() -> "38.6℃".equals(text(ear, R.id.tv_dergee)));
        // With no device in the SDK fake and none selected, the device line is hidden.
        assertEquals(View.GONE, ear.findViewById(R.id.tv_machine).getVisibility());
        ear.findViewById(R.id.img_add_machine).performClick();
        WifiSelectActivity select = next(ear, WifiSelectActivity.class);

        ListView networks = (ListView) select.findViewById(R.id.lv_wifi);
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("home-2.4G", networks.getAdapter().getItem(0));
        networks.performItemClick(null, 0, 0);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password dialog names the chosen network.
        assertEquals("请输入WiFi“home-2.4G”的密码", ((TextView) password.findViewById(R.id.message)).getText().toString());
        ((EditText) password.findViewById(R.id.et_input)).setText("pw123456");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm click start the guide before it is looked up.
        idle(100);

        AddMachineActivity guide = next(select, AddMachineActivity.class);
        assertEquals("确认设备处于等待连接状态", text(guide, R.id.tv_title));
        // This text is the home answer's find_device_first_des.
        assertEquals("长按开关3秒", text(guide, R.id.tv_gif_des));
        assertEquals("下一步", text(guide, R.id.tv_next));
        GizWifiDevice found = new GizWifiDevice("AC:CF:23:00:00:21", GizWifiDeviceNetStatus.GizDeviceOnline, false);
        // The onboarding fake reports this device as joined once the search runs.
        GizWifiSDK.testSetOnboardingDevice(found);
        guide.findViewById(R.id.llNext).performClick();
        FindMachineActivity search = nextSearch(guide);
        assertEquals("搜索并连接设备", text(search, R.id.tv_title));

        // The search finishes by itself when onboarding completes, so the test waits on
        // isFinishing.
        idleUntil(search::isFinishing);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        // The onboarded device becomes the only device GizManager lists.
        assertEquals(Arrays.asList(found), GizManager.getInstance().getDevices());
        idleUntil(() -> ear.findViewById(R.id.tv_machine).getVisibility() == View.VISIBLE);
        // Back on the home screen the device line appears, asking for a choice because none is
        // selected yet.
        assertEquals("未选择使用设备，请选择", text(ear, R.id.tv_machine));
    }

    @Test
    public void aFailedConnectionLeadsBackToTheWifiChoice() {
        GizManager.WIFI_NAME = "home-2.4G";
        GizManager.WIFI_PWD = "wrong";
        // The network is preset with a wrong password, and the guide is started directly with type
        // 1.
        AddMachineActivity guide = start(AddMachineActivity.class, new Intent().putExtra("type", 1));
        guide.findViewById(R.id.llNext).performClick();
        FindMachineActivity search = nextSearch(guide);
        // With no onboarding device set, the search fails and finishes.
        idleUntil(search::isFinishing);
        assertEquals("连接失败，请确认账号密码与手机连接的WiFi一致", ShadowToast.getTextOfLatestToast());
        // A failure reopens the guide as a retry screen, whose button leads back to Wi-Fi
        // selection.
        AddMachineActivity retry = next(search, AddMachineActivity.class);
        assertEquals("连接失败", text(retry, R.id.tv_title));
        assertEquals("重新连接", text(retry, R.id.tv_next));
        retry.findViewById(R.id.llNext).performClick();
        next(retry, WifiSelectActivity.class);
    }

    @Test
    public void theServiceLinkDialsTheNumberTheServerGives() {
        server.answer(SERVICE_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"phone\":\"4008001234\",\"workTime\":\"9:00-18:00\"}}");
        // Earlier requests to this path may already be recorded, so the wait below looks for a
        // rise over this count, proving that this guide made its own request.
        int before = server.requests(SERVICE_INFO).size();
        AddMachineActivity guide = start(AddMachineActivity.class, new Intent().putExtra("type", 1));
        idleUntil(() -> server.requests(SERVICE_INFO).size() > before);
        // Gives the answer time to be applied before the call link is clicked.
        idle(200);
        guide.findViewById(R.id.tv_call_user).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog joins the answer's phone and workTime, with a newline between them.
        assertEquals("确定要拨打电话4008001234\n客服服务时间:9:00-18:00",
                ((TextView) call.findViewById(R.id.message)).getText().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent dial = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Confirming opens the dialer with the number; it does not place the call.
        assertEquals("tel:4008001234", dial.getDataString());
    }

    /** Starts the search screen the guide asked for, keeping its controller so it can be destroyed. */
    private FindMachineActivity nextSearch(Activity guide) {
        // setup() below runs the search screen to resumed; the assertion fails the test if the
        // guide started any other screen.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(FindMachineActivity.class.getName(), intent.getComponent().getClassName());
        finding = Robolectric.buildActivity(FindMachineActivity.class, intent).setup();
        return finding.get();
    }
}
